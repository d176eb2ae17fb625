/*
 * Checks ModuleAlarmTimer's wakeSleep against Robolectric's AlarmManager shadow. A start must
 * leave exactly one repeating elapsed-time wake-up alarm aimed at PollingService, and a stop or a
 * time of 0 must leave none. setUp builds a fresh Activity and module for each test, and every
 * page callback appends its ret to answers, so the assertions read the page's replies by position.
 * The first test also starts the service from the alarm's own saved intent to show each firing
 * reaches the page.
 */
package com.dorrobex.moduleAlarmTimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class ModuleAlarmTimerTest {

    private final List<Object> answers = new ArrayList<>();
    private ModuleAlarmTimer timer;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        timer = new ModuleAlarmTimer(new UZWebView(activity));
        // The shadow records alarms set through this Activity's AlarmManager, so the tests read
        // back what the module scheduled.
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * org.json accepts the single-quoted, unquoted-key form the tests pass.
     */
    private void wakeSleep(String params) throws JSONException {
        timer.jsmethod_wakeSleep(new UZModuleContext(new JSONObject(params), (ret, err) -> answers.add(ret)));
    }

    @Test
    public void startRepeatsAWakeUpThatCallsThePageBackEachTime() throws JSONException {
        wakeSleep("{cmd:'start',time:5}");
        // The same start again must not add a second alarm: the size check below expects it to
        // replace the first.
        wakeSleep("{cmd:'start',time:5}");
        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        ScheduledAlarm alarm = scheduled.get(0);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(5000, alarm.getIntervalMs());
        // Robolectric's clock does not move on its own, so this equals the elapsed time at
        // scheduling; time 5 gives 5 × 1000 = 5000 ms.
        assertEquals(SystemClock.elapsedRealtime() + 5000, alarm.getTriggerAtMs());
        assertTrue(shadowOf(alarm.operation).isServiceIntent());
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(PollingService.class.getName(), intent.getComponent().getClassName());

        ServiceController<PollingService> service = Robolectric.buildService(PollingService.class, intent).create();
        // Start ids 1 and 2 stand for two firings; both must answer "true", so the service keeps
        // the callback after the first answer.
        service.startCommand(0, 1).startCommand(0, 2);
        assertEquals(Arrays.asList("true", "true"), answers);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void stopCancelsAndTimeZeroSchedulesNothing() throws JSONException {
        wakeSleep("{cmd:'start',time:5}");
        wakeSleep("{cmd:'stop',time:5}");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // A time of 0 must schedule nothing at all.
        wakeSleep("{cmd:'start',time:0}");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
