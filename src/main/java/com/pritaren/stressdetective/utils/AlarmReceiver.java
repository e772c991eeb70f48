package com.pritaren.stressdetective.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarms that WakefulIntentService sets, notes the time of the last one and hands
 * each on to its listener as wakeful work.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context ctxt, Intent intent) {
		// The time is committed before the listener is built, so scheduleAlarms counts this alarm
		// as fired even when no listener can be made.
		ctxt.getSharedPreferences(WakefulIntentService.NAME, Context.MODE_PRIVATE).edit()
				.putLong(WakefulIntentService.LAST_ALARM, System.currentTimeMillis()).commit();
		try {
			// The listener is rebuilt from its class name, so that class needs a public
			// no-argument constructor.
			WakefulIntentService.AlarmListener listener = (WakefulIntentService.AlarmListener)
					Class.forName(intent.getStringExtra(WakefulIntentService.EXTRA_LISTENER)).newInstance();
			// Without an alarm id extra, the id is 0.
			listener.sendWakefulWork(ctxt, intent.getIntExtra(WakefulIntentService.EXTRA_ALARM_ID, 0));
		} catch (Exception e) {
			// A missing or unknown class name, or one that is not an AlarmListener, is logged and
			// the alarm is dropped.
			Utils.log("No alarm listener: " + e);
		}
	}
}
