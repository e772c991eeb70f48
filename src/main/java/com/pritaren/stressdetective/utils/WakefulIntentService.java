package com.pritaren.stressdetective.utils;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;

/**
 * An IntentService whose work runs under a wake lock taken when the work is sent, so the device
 * stays awake from an alarm until doWakefulWork returns. Alarms are kept apart by their alarm id.
 */
abstract public class WakefulIntentService extends IntentService {

	/**
	 * This is both the preferences file name and the wake lock tag. Changing it loses the stored
	 * time of the last alarm.
	 */
	static final String NAME = "com.commonsware.cwac.wakeful.WakefulIntentService";
	static final String LAST_ALARM = "lastAlarm";
	static final String EXTRA_ALARM_ID = "alarm_id";
	static final String EXTRA_LISTENER = "listener";
	private static PowerManager.WakeLock lockStatic = null;

	/**
	 * Sets the alarms of one id and hands each wakeup of it on as work.
	 */
	public interface AlarmListener {
		void scheduleAlarms(AlarmManager mgr, PendingIntent pi, Context ctxt, int alarmId);

		void sendWakefulWork(Context ctxt, int alarmId);

		long getMaxAge();
	}

	abstract protected void doWakefulWork(Intent intent);

	public WakefulIntentService(String name) {
		super(name);
		// After the process is killed, the system restarts the service with the last intent, so
		// work sent under the lock is not lost.
		setIntentRedelivery(true);
	}

	/**
	 * There is one lock per process. It is created under the class lock so that two threads cannot
	 * make two locks.
	 */
	synchronized private static PowerManager.WakeLock getLock(Context context) {
		if (lockStatic == null) {
			PowerManager mgr = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			lockStatic = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, NAME);
			// The lock is reference counted: each acquire needs its own release, so the device
			// sleeps only after the last queued piece of work ends.
			lockStatic.setReferenceCounted(true);
		}
		return lockStatic;
	}

	public static void sendWakefulWork(Context ctxt, Class<?> clsService, int alarmId) {
		// The lock is taken before startService, so the device cannot sleep between the alarm and
		// the start of the service.
		getLock(ctxt).acquire();
		ctxt.startService(new Intent(ctxt, clsService).putExtra(EXTRA_ALARM_ID, alarmId));
	}

	/**
	 * Sets the alarms of this id unless forced not to: when none has fired yet ("lastAlarm" unset)
	 * or the last one is older than the listener's maximum age.
	 */
	public static void scheduleAlarms(AlarmListener listener, Context ctxt, boolean force, int alarmId) {
		SharedPreferences prefs = ctxt.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		long lastAlarm = prefs.getLong(LAST_ALARM, 0);
		// For example, with a maximum age of 60000 ms and the last alarm 90 s ago, the alarms are
		// set again.
		if (force || lastAlarm == 0 || System.currentTimeMillis() - lastAlarm > listener.getMaxAge()) {
			AlarmManager mgr = (AlarmManager) ctxt.getSystemService(Context.ALARM_SERVICE);
			// Only the listener's class name travels, because AlarmReceiver rebuilds the listener
			// from it.
			Intent intent = new Intent(ctxt, AlarmReceiver.class).putExtra(EXTRA_LISTENER, listener.getClass().getName());
			listener.scheduleAlarms(mgr, alarmIntent(ctxt, intent, alarmId), ctxt, alarmId);
		}
	}

	public static void cancelAlarms(Context ctxt, int alarmId) {
		AlarmManager mgr = (AlarmManager) ctxt.getSystemService(Context.ALARM_SERVICE);
		// PendingIntents match on request code and component, not extras, so a bare intent cancels
		// the alarm that scheduleAlarms set.
		mgr.cancel(alarmIntent(ctxt, new Intent(ctxt, AlarmReceiver.class), alarmId));
	}

	/**
	 * With flags 0, an existing PendingIntent of the same id is returned with the extras it was
	 * made with.
	 */
	private static PendingIntent alarmIntent(Context ctxt, Intent intent, int alarmId) {
		// The alarm id is the request code, so each id has its own alarm.
		return PendingIntent.getBroadcast(ctxt, alarmId, intent.putExtra(EXTRA_ALARM_ID, alarmId), 0);
	}

	@Override
	final protected void onHandleIntent(Intent intent) {
		try {
			// The release is in finally, so a throwing doWakefulWork still lets the device sleep.
			doWakefulWork(intent);
		} finally {
			PowerManager.WakeLock lock = getLock(this);
			// A redelivered intent can arrive with no acquire in this process, and releasing an
			// unheld counted lock throws.
			if (lock.isHeld()) {
				lock.release();
			}
		}
	}
}
