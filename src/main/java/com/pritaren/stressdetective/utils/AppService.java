package com.pritaren.stressdetective.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.pritaren.stressdetective.HomeScreenActivity;
import com.pritaren.stressdetective.R;
import com.pritaren.stressdetective.db.FoodDetectiveDatabase;
import com.pritaren.stressdetective.fragments.CurrentMealPulseReadingFragment;
import com.pritaren.stressdetective.models.Lunch;
import com.pritaren.stressdetective.utils.CountDownTimerService.Intervals;

/**
 * Handles alarm wakeups for the 30, 60 and 90 minute pulse timers, keyed by alarm id 1, 2 and 3.
 */
public class AppService extends WakefulIntentService {
	public Intervals interval=null;
	private Lunch currentMeals;
	private FoodDetectiveDatabase database;
	private int alarmId;
	
	public AppService() {
	super("AppService");
	database=FoodDetectiveDatabase.shareInstance(this);
}

/**
 * Maps alarm id 1, 2, 3 to THIRTY, SIXTY, NINTY; any other id gives null.
 */
private Intervals  getCurrentlyRunningInterval(int alarmId){
	Intervals currentInterval = null;
	switch (alarmId) {
	case 1:
		currentInterval=Intervals.THIRTY;
		break;
	case 2:
		currentInterval=Intervals.SIXTY;
		break;
	case 3:
		currentInterval=Intervals.NINTY;
		break;

	}
	return currentInterval;
}



@Override
protected void doWakefulWork(Intent intent) {
	
	// Intents without "alarm_id" are ignored, so a stray start does nothing.
	if(intent==null || !intent.hasExtra(EXTRA_ALARM_ID))
		return;
	String endTimerKey = null;
	alarmId=intent.getIntExtra(EXTRA_ALARM_ID,0);
		if(alarmId==1){
			Preferences.saveCurrentAlarmId(this, alarmId);
			// The interval name doubles as the preference key for that timer's end time.
			endTimerKey=Intervals.THIRTY.toString();
		}else if(alarmId==2){
			interval=Intervals.SIXTY;
			endTimerKey=Intervals.SIXTY.toString();
		}else if(alarmId==3)
		{interval=Intervals.NINTY;
		endTimerKey=Intervals.NINTY.toString();
		}
		
	// -1 means no end time is stored for this interval, and nothing is sent.
	long endTime=Preferences.getEndTimer(this,endTimerKey);
	
	
	if(endTime!=-1){
		// An end time already in the past counts as finished; clearing it afterwards keeps the
		// finish from repeating on the next wakeup.
		if(endTime<=System.currentTimeMillis()){
			notifyTimerFinished(alarmId);
			Preferences.clearEndTimer(this,endTimerKey);
			
		}else {
			
			// Remaining milliseconds until the end time.
			sendUpdateTimer(endTime-System.currentTimeMillis(),alarmId);
		}
	}
	
}



private void sendUpdateTimer(long millisRemaining,int alarmId){
	// Only the timer that is currently active reports to the screen; others wake silently.
	if(alarmId==Preferences.getCurrentAlarmId(this)){
	Intent intent=new Intent(CurrentMealPulseReadingFragment.CUSTOM_TIMER_NOTIFY_INTENT);
	intent.putExtra("key_timer", millisRemaining);
	intent.putExtra("alarmid",alarmId);
	intent.putExtra("interval", getCurrentlyRunningInterval(alarmId).toString());
	sendBroadcast(intent);
	}
}

public void notifyTimerFinished(int alarmId) {
	Utils.log("Notifying the Alarm Id::"+alarmId);
	if(alarmId==Preferences.getCurrentAlarmId(this))
	{Intervals currentInterval=null;
	  Intent  intent=new Intent(CurrentMealPulseReadingFragment.CUSTOM_TIMER_NOTIFY_INTENT);
	  intent.putExtra("key_timer_completed", true);
	  intent.putExtra("alarmid",alarmId);
	  currentInterval=getCurrentlyRunningInterval(alarmId);
	 // getCurrentlyRunningInterval returns null for ids outside 1 to 3, which would throw here.
	 intent.putExtra("interval", currentInterval.toString());
	 
	 // This also advances or clears the stored current alarm id, so it must run after the id check
	 // above.
	 sendNotificationToUser(alarmId);
	
	sendBroadcast(intent);
	// Stops the repeating alarm for this id once its timer has finished.
	WakefulIntentService.cancelAlarms(AppService.this,alarmId);
	
	// Hands the active timer on to the next one: 1 to 2, 2 to 3.
	if(alarmId==1){
		Preferences.saveCurrentAlarmId(this,2);
	}else if(alarmId==2){
		Preferences.saveCurrentAlarmId(this,3);
	}
	
	// Missed readings are marked only when the reading screen is not open; otherwise the screen
	// handles them.
	if(!Utils.isUserInCurrentMealsFragment){
		currentMeals=database.getCurrentMeals(database.getTodayPulseId());
		if(currentMeals!=null){
			if(currentInterval==Intervals.THIRTY){
				
			}
			// -2 marks a reading the user skipped
			if(currentInterval==Intervals.SIXTY)
			{
				if(currentMeals.getmPulseReadingAfter30Min()==-1){
					Utils.log("User not entered the thirty Min PUlse..so we need to skip");
				currentMeals.setmPulseReadingAfter30Min(-2);
				database.updateThirtyMinReading(currentMeals.getmLunchId(), -2);
				// With the 30 minute reading skipped, its alarm is no longer needed.
				WakefulIntentService.cancelAlarms(AppService.this,1);
				}
				
			}
			if(currentInterval==Intervals.NINTY)
			{
				if(currentMeals.getmPulseReadingAfter30Min()==-1){
					Utils.log("User not entered the thirty Min PUlse..so we need to skip");
				currentMeals.setmPulseReadingAfter30Min(-2);
				database.updateThirtyMinReading(currentMeals.getmLunchId(), -2);
				
				}
				if(currentMeals.getmPulseReadingAfter60Min()==-1){
					Utils.log("User not entered the Sixty Min PUlse..so we need to skip");
				currentMeals.setmPulseReadingAfter60Min(-2);
				database.updateSixtyMinReading(currentMeals.getmLunchId(), -2);
				// Same for the 60 minute alarm once that reading is marked skipped.
				WakefulIntentService.cancelAlarms(AppService.this,2);
				}
				
			}
			
			
		}
	}
	}
	
	
}

private void sendNotificationToUser(int alarmId) {
	String message=null;
	
	if(alarmId==1){
		Preferences.saveCurrentAlarmId(this,2);
		message = "It has been 30 minutes since you finished eating your last meal. It is time to take your pulse";
	}else if(alarmId==2){
		Preferences.saveCurrentAlarmId(this,3);
		message = "It has been 60 minutes since you finished eating your last meal. It is time to take your pulse";
	}else if(alarmId==3){
		Preferences.clearAlarmId(this);
		message = "It has been 90 minutes since you finished eating your last meal. It is time to take your pulse";
	}
	
	NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	Intent intent = new Intent(this, HomeScreenActivity.class);
	// Using the current time as id gives each notification and PendingIntent its own request code,
	// so earlier ones are not replaced.
	int id = (int) System.currentTimeMillis();
	PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent, 0);

	 
	    	NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
	    	.setSmallIcon(R.drawable.ic_launcher)
	    	.setContentTitle(getString(R.string.app_name))
	    	.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
	        .setAutoCancel(true).setContentText(message);
	    	if(pendingIntent!=null)
	    	mBuilder.setContentIntent(pendingIntent);
			mNotificationManager.notify(id, mBuilder.build());
			// Also asks any open screen to show the same message as a dialog.
			sendAlertDialogNotifyBroadcast(message);
}

private void sendAlertDialogNotifyBroadcast(String message) {
	  Intent  intent=new Intent("com.logictreeit.fooddetective.dialog");
	  intent.putExtra("message", message);
	  intent.putExtra("need_to_show", true);
      sendBroadcast(intent);
}


}
