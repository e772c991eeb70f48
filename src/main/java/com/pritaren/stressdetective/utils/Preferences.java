/*
 * Static helpers that read and write app state in the default shared preferences: timer end times,
 * a current alarm id, the signed-in user's fields and a short-or-long pulse duration choice. Every
 * save and clear method writes with commit(), which writes synchronously, so the change is stored
 * by the time the call returns. Getters fall back to defaults when a key is absent: null for
 * strings and for the user, and -1 for the stored longs and the alarm id. The one exception is
 * isWakeFulIntentServiceRunning, which reads WakefulIntentService's own private preferences file
 * instead of the default one.
 */
package com.pritaren.stressdetective.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pritaren.stressdetective.models.SweetHealthUser;

public class Preferences {
	
	/**
	 * Stores a boolean: true selects the 15-second pulse duration and false selects the 60-second
	 * one in getPreferenceTime.
	 */
	private static final String KEY_PULSE_DUATION = "pulse_duration";
	private static final String KEY_SIXTY_MIN_TIME = "sixty_min_time";
	/**
	 * This entry holds a long, while the sixty-minute entry holds a String, so each must be read
	 * with its matching getter or SharedPreferences throws ClassCastException.
	 */
	private static final String KEY_NINTY_MIN_TIME = "ninty_min_time";
	private static final String KEY_USER_EMAIL = "user_email";
	private static final String KEY_USER_BIRTH_YEAR = "user_birth_year";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_ALARM_ID = "alarm_id";
	private static final String KEY_USER_PASSWORD = "user_password";
	private static final String KEY_USER_GENDER = "user_gender";
	
	public static void saveSixtyMinPulseTimingTime(Context mContext, String stringTime){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		preferences.edit().putString(KEY_SIXTY_MIN_TIME, stringTime).commit();
	}
	
	public static void clearSixtyMinPulseTimingTime(Context mContext) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		preferences.edit().remove(KEY_SIXTY_MIN_TIME).commit();
	}
	
	public static void saveNintyMinPulseTimingTime(Context mContext, long futureMilliSeconds){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		preferences.edit().putLong(KEY_NINTY_MIN_TIME, futureMilliSeconds).commit();
	}
	
	public static void clearNintyMinPulseTimingTime(Context mContext) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		preferences.edit().remove(KEY_NINTY_MIN_TIME).commit();
	}
	
	public static String getSixtyMinPulseTimingTime(Context mContext) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		return preferences.getString(KEY_SIXTY_MIN_TIME, null);
	}
	
	public static long getNintyMinPulseTimingTime(Context mContext) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		// The -1 default lets callers tell "nothing saved" apart from a real stored time.
		return preferences.getLong(KEY_NINTY_MIN_TIME, -1l);
	}
	
	/**
	 * timeKey is chosen by the caller, so the same key must be passed to getEndTimer and
	 * clearEndTimer to reach this entry.
	 */
	public static void saveEndTimer(Context mContext, String timeKey, long futureMilliSeconds){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		preferences.edit().putLong(timeKey, futureMilliSeconds).commit();
	}

	public static long getEndTimer(Context mContext, String timeKey) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		return preferences.getLong(timeKey, -1);
	}
	
	public static void clearEndTimer(Context mContext, String timeKey) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		preferences.edit().remove(timeKey).commit();
	}
	
	/**
	 * Any stored LAST_ALARM above 0 counts as running; a missing entry reads as 0 and so as not
	 * running.
	 */
	public static boolean isWakeFulIntentServiceRunning(Context mContext) {
		SharedPreferences preferences = mContext
				.getSharedPreferences(
						WakefulIntentService.NAME, Context.MODE_PRIVATE);
		long lastAlarm = preferences.getLong(WakefulIntentService.LAST_ALARM, 0);
		return  lastAlarm > 0;
	}
	
	public static void saveCurrentAlarmId(Context mContext, int alarmId){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		preferences.edit().putInt(KEY_ALARM_ID, alarmId).commit();
	}

	public static int getCurrentAlarmId(Context mContext) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		return preferences.getInt(KEY_ALARM_ID, -1);
	}
	
	public static void clearAlarmId(Context mContext) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		preferences.edit().remove(KEY_ALARM_ID).commit();
	}
	
	/**
	 * The five fields are written in one editor and committed together; a getter that returns null
	 * makes putString drop that key, just as remove would.
	 */
	public static void saveUser(Context mContext, SweetHealthUser user){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		preferences.edit().putString(KEY_USER_ID, user.getmUserId())
			.putString(KEY_USER_BIRTH_YEAR, user.getmUserBirthYear())
			.putString(KEY_USER_EMAIL, user.getmUserEmail())
			.putString(KEY_USER_GENDER, user.getmUserGender())
			.putString(KEY_USER_PASSWORD, user.getmUserPassword())
			.commit();
	}

	public static SweetHealthUser getSweetHealthUser(Context mContext){
		SweetHealthUser user = null;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		// The user id acts as the presence flag: if it is missing, null is returned even when the
		// other user fields are still stored.
		if(preferences.getString(KEY_USER_ID, null) != null){
			user = new SweetHealthUser();
			user.setmUserId(preferences.getString(KEY_USER_ID, null));
			user.setmUserEmail(preferences.getString(KEY_USER_EMAIL, null));
			user.setmUserBirthYear(preferences.getString(KEY_USER_BIRTH_YEAR, null));
			user.setmUserGender(preferences.getString(KEY_USER_GENDER, null));
			user.setmUserPassword(preferences.getString(KEY_USER_PASSWORD, null));
		}
		return user;
	}
	
	/**
	 * Returns commit's result, which is true when the removals were written to storage.
	 */
	public static boolean clearUserDetails(Context mContext){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		return preferences.edit().remove(KEY_USER_BIRTH_YEAR)
			.remove(KEY_USER_EMAIL)
			.remove(KEY_USER_GENDER)
			.remove(KEY_USER_ID)
			.remove(KEY_USER_PASSWORD)
			.commit();
	}
    
	public static boolean saveShortPreference(Context mContext, boolean isShortPrference){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    	return preferences.edit().putBoolean(KEY_PULSE_DUATION, isShortPrference).commit();
    }
    
	/**
	 * With nothing saved the result is 60 * 1000 = 60000 ms; a stored true gives 15 * 1000 = 15000
	 * ms and a stored false gives 60000 ms.
	 */
	public static long getPreferenceTime( Context mContext ){
		long duration = 60l * 1000l;
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences( mContext );
		if( preferences.contains(KEY_PULSE_DUATION) ){
			boolean isShortDuration = preferences.getBoolean(KEY_PULSE_DUATION, false);
			if( isShortDuration ){
				duration = 15l * 1000l;
			}else{
				duration = 60l * 1000l;
			}
		}
		return duration;
	}
}
