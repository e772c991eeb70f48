package com.pritaren.stressdetective.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

/**
 * Alarm callbacks for the pulse timers; every alarm id hands its work to AppService, which decides
 * what the id means.
 */
public class AppListener implements WakefulIntentService.AlarmListener {
	
	@Override
	public void scheduleAlarms(AlarmManager mgr, PendingIntent pi, Context ctxt,int alarmId) {
		// Fires right away and then about every second; the interval is inexact, so the system may
		// batch or delay the wakeups.
		mgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
	                SystemClock.elapsedRealtime(),1000L, pi);
	}
	
	@Override
	public void sendWakefulWork(Context ctxt,int  alarmId) {
		WakefulIntentService.sendWakefulWork(ctxt, AppService.class,alarmId);
	}
	
	@Override
	public long getMaxAge() {
		// Ninety minutes: one hour plus half an hour.
		return(AlarmManager.INTERVAL_HOUR+AlarmManager.INTERVAL_HALF_HOUR);
	}
}
