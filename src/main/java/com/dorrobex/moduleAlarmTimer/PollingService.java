package com.dorrobex.moduleAlarmTimer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * Started by the wake-up alarm: calls the page back through the last wakeSleep call's context,
 * keeping the callback for the next wake-up, and stops itself.
 */
public class PollingService extends Service {

	public static UZModuleContext context;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (context != null) {
			context.success("true", false, false);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
