package com.pritaren.stressdetective.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Rebuilds the alarms after boot, since scheduled alarms do not survive a restart.
 */
public class OnBootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Utils.log("onBoot Receiver");
		// One alarm per pulse timer, ids 1, 2 and 3, matching AppService.
		WakefulIntentService.scheduleAlarms(new AppListener(), context, true,1);
		
		WakefulIntentService.scheduleAlarms(new AppListener(), context, true,2);
		
		WakefulIntentService.scheduleAlarms(new AppListener(), context, true,3);
	}
}
