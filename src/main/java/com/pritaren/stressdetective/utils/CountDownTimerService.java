package com.pritaren.stressdetective.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.pritaren.stressdetective.HomeScreenActivity;
import com.pritaren.stressdetective.R;
import com.pritaren.stressdetective.db.FoodDetectiveDatabase;
import com.pritaren.stressdetective.fragments.CurrentMealPulseReadingFragment;
import com.pritaren.stressdetective.models.Lunch;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the 30, 60 and 90 minute countdowns in-process and broadcasts their progress and
 * completion.
 */
public class CountDownTimerService extends Service{
	
	/**
	 * Static so that the current stage is shared; only callbacks for this interval broadcast. null
	 * means no timer is active.
	 */
	public static Intervals intervals=null;
    
    private Lunch currentMeals;
	
	private FoodDetectiveDatabase database;
	
	Runnable runnable=new Runnable() {
		
		@Override
		public void run() {
			
			// CountDownTimer needs a Looper thread, so the executor thread posts a message to the
			// handler created on the main thread.
			Message.obtain(handler).sendToTarget();
		}
	};
	
	Handler handler=new Handler(){
		  public void handleMessage(android.os.Message msg) {
			   super.handleMessage(msg);
			   // All three timers start together and run for 30, 60 and 90 minutes.
			   new Thirty_Min_PulseCountDownTimer(Utils.THIRTY_MINUTES_PULSE,Utils.DEFAULT_PULSE_COUNT_DOWN_UPDATE_TIME).start();
               new Sixty_Min_PulseCountDownTimer((60*60)*1000l,Utils.DEFAULT_PULSE_COUNT_DOWN_UPDATE_TIME).start();
              new Ninty_Min_PulseCountDownTimer((90*60)*1000l,Utils.DEFAULT_PULSE_COUNT_DOWN_UPDATE_TIME).start();
		   };
		};

	public enum Intervals{
		THIRTY,SIXTY,NINTY
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		database=FoodDetectiveDatabase.shareInstance(this);
		intervals=Intervals.THIRTY;
		// One single-use executor per service creation; it only posts to the handler.
		ExecutorService executorService=Executors.newSingleThreadExecutor();
		executorService.execute(runnable);
		executorService.shutdown();
	}
	
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	class Thirty_Min_PulseCountDownTimer extends CountDownTimer {


		public Thirty_Min_PulseCountDownTimer(long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			
			sendUpdateTimer(millisUntilFinished,Intervals.THIRTY);
		}

		@Override
		public void onFinish() {
			notifyTimerFinished(Intervals.THIRTY);
			// Moves the active stage on so the 60 minute timer's ticks start being broadcast.
			intervals=Intervals.SIXTY;
		}

	}

	class Sixty_Min_PulseCountDownTimer extends CountDownTimer {

		public Sixty_Min_PulseCountDownTimer(long millisInFuture,long countDownInterval) {
			super(millisInFuture,countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			
			sendUpdateTimer(millisUntilFinished,Intervals.SIXTY);
		}

		@Override
		public void onFinish() {
			
			notifyTimerFinished(Intervals.SIXTY);
			// Same handover from 60 to 90.
			intervals=Intervals.NINTY;
		}

	}
	
    
    class Ninty_Min_PulseCountDownTimer extends CountDownTimer {

		public Ninty_Min_PulseCountDownTimer(long millisInFuture,long countDownInterval) {
			super(millisInFuture,countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			
			sendUpdateTimer(millisUntilFinished,Intervals.NINTY);
		}

		@Override
		public void onFinish() {
			notifyTimerFinished(Intervals.NINTY);
		}

	}
	

	public void sendUpdateTimer(long millisRemaining,Intervals interval){
		// Ticks from timers that are not the active stage are dropped.
		if(interval==intervals){
		Intent intent=new Intent(CurrentMealPulseReadingFragment.CUSTOM_TIMER_NOTIFY_INTENT);
		intent.putExtra("key_timer", millisRemaining);
		intent.putExtra("interval", interval.toString());
		sendBroadcast(intent);
		}
	}
	
	public void notifyTimerFinished(Intervals interval) {
		
		// The broadcast and notification happen only for the active stage, but the database update
		// below runs for every finish.
		if(interval==intervals){
	  Intent  intent=new Intent(CurrentMealPulseReadingFragment.CUSTOM_TIMER_NOTIFY_INTENT);
	  intent.putExtra("key_timer_completed", true);
	  intent.putExtra("interval", interval.toString());
	  sendBroadcast(intent);
	  sendNotificationToUser(interval);
		}
	  
	// Skipped readings are written only when the user is away from the reading screen.
	if(!Utils.isUserInCurrentMealsFragment){
		Utils.log("User is in background So need to update the database");
		currentMeals=database.getCurrentMeals(database.getTodayPulseId());
		if(currentMeals!=null){
			if(interval==Intervals.THIRTY){
				Preferences.clearSixtyMinPulseTimingTime(this);
			}
			// -2 marks a reading the user skipped
			if(interval==Intervals.SIXTY)
			{
				if(currentMeals.getmPulseReadingAfter30Min()==-1){
					Utils.log("User not entered the thirty Min PUlse..so we need to skip");
				currentMeals.setmPulseReadingAfter30Min(-2);
				database.updateThirtyMinReading(currentMeals.getmLunchId(), -2);
				}
				Preferences.clearSixtyMinPulseTimingTime(this);
				Preferences.clearNintyMinPulseTimingTime(this);
				
			}
			if(interval==Intervals.NINTY)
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
				}
				Preferences.clearNintyMinPulseTimingTime(this);
				
			}
			
			}
		}
	// After the 90 minute timer, the stage is reset and the service stops.
	if(interval==Intervals.NINTY)
	{intervals=null;
	stopSelf();}
      	}


	private void sendNotificationToUser(Intervals interval) {
		String message=null;
		if(interval==Intervals.THIRTY){
		message= "It has been 30 minutes since you finished eating your last meal. It is time to take your pulse";
		}else if(interval==Intervals.SIXTY){
			message= "It has been 60 minutes since you finished eating your last meal. It is time to take your pulse";
		}else if(interval==Intervals.NINTY){
			message= "It has been 90 minutes since you finished eating your last meal. It is time to take your pulse";
		}
		
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(this, HomeScreenActivity.class);
		int id = (int) System.currentTimeMillis();
		PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent, 0);

		 
		    	NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
		    	.setSmallIcon(R.drawable.ic_launcher)
		    	.setContentTitle(getString(R.string.app_name))
		    	.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
		        .setAutoCancel(true).setContentText(message);
		    	if(pendingIntent!=null)
		    	mBuilder.setContentIntent(pendingIntent);
				// A fresh time-based id keeps each notification separate.
				mNotificationManager.notify((int)System.currentTimeMillis(), mBuilder.build());
	    	}

	

}
