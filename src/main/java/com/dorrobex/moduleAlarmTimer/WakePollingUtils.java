package com.dorrobex.moduleAlarmTimer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Schedules PollingService on a repeating wake-up alarm. Every start and stop uses the same
 * PendingIntent, so a second start replaces the first.
 */
public class WakePollingUtils {

	/** time is in seconds: first after time seconds, then every time seconds. */
	public void start(Context context, int time) {
		long interval = time * 1000L;
		getAlarmManager(context).setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + interval, interval, getPendingIntent(context));
	}

	public void stop(Context context) {
		getAlarmManager(context).cancel(getPendingIntent(context));
	}

	private AlarmManager getAlarmManager(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	private PendingIntent getPendingIntent(Context context) {
		Intent intent = new Intent(context, PollingService.class);
		return PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
