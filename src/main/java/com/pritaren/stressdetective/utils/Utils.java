/*
 * Static helpers used across the app: toasts, showing and hiding the soft keyboard, checks for
 * running services and network state, pulse comparison rules, future timestamps, an email format
 * check and an error dialog. It also holds mutable static flags that other code sets and reads.
 * The keyboard helpers cast the Context to Activity, so callers must pass an Activity.
 */
package com.pritaren.stressdetective.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Calendar;
import java.util.regex.Pattern;

public class Utils {
	
	private static final String TAG = "FoodDetective";
	
	public static final String ERR_NO_INTERNET_CONNECTION = "The Internet connection appears to be offline.";
	/**
	 * 30 * 60 * 1000 = 1,800,000 ms, computed in int arithmetic, which it fits within.
	 */
	public static final long THIRTY_MINUTES_PULSE = 30 * 60 * 1000;
	public static final long DEFAULT_PULSE_COUNT_DOWN_UPDATE_TIME = 1000;
	/**
	 * These flags are plain, unsynchronized process-wide state shared by all callers.
	 */
	public static boolean isUserInCurrentMealsFragment = false;	
	public static boolean isAppInForeground = false;
	public static boolean isKeyboardShowing = false;
	
	public static void Toast(Context mContext, String text){
		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	}
	
	public static void log(String text){
	}
	
	/**
	 * method to dismiss keyboard which is opened on Activity
	 */
	public static void dismissKeyboard(Context mContext){
		// Throws ClassCastException if the context is not an Activity.
		Activity mActivity = (Activity)mContext;
		InputMethodManager mInputMethodManager = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// check focus of current active view
		View currentFocussedView = mActivity.getCurrentFocus();
		if(currentFocussedView != null){
			mInputMethodManager.hideSoftInputFromWindow(mActivity
					.getCurrentFocus().getWindowToken(), 0);
		}
	}
	
	public static void showKeyboard(Context mContext, View currentFocussedView){
		Activity mActivity = (Activity)mContext;
		InputMethodManager mInputMethodManager = (InputMethodManager)mActivity.getSystemService(
	      Context.INPUT_METHOD_SERVICE);
		mInputMethodManager.showSoftInput(currentFocussedView, 0);
	}
	
	/**
	 * Util method to check any service is running or not.
	 */
	public static boolean isMyServiceRunning( Context mContext, Class<?> serviceClass ) {
	    ActivityManager manager = 
	    		(ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
	    // Integer.MAX_VALUE asks for every running service, and each entry is matched against the
	    // fully qualified class name.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices( Integer.MAX_VALUE )) {
	        if ( serviceClass.getName().equals(service.service.getClassName()) ) {
	            return true;
	        }
	    }
	    return false;
	}
	
	public static boolean isSensitivityTestPassed(int morningPulse, 
			int currentPulse){
		// Passes when the two pulses differ by less than 16, so 70 and 85 pass and 70 and 86 fail.
		if ( Math.abs(currentPulse - morningPulse) < 16 ) { 
			return true;
		}else{
			return false;	
		}
	}
	
	// a reading of -1 always passes, -2 always fails
	public static boolean isSensitivityTestPassedForMeals(int morningPulse,
			int currentPulse) {
		if ( currentPulse == -1 ){
			return true;
		} else if ( currentPulse == -2 ) {
			return false;
		} else {
			// The same rule as isSensitivityTestPassed: 70 and 86 fail, 70 and 85 pass.
			if ( Math.abs(currentPulse - morningPulse) < 16 ){
				return true;
			}else {
				return false;	
			}
		}
	}
	
	/**
	 * Adding minutes to the current instant is plain millisecond arithmetic, so the result is now
	 * plus 1,800,000 ms; the three methods below do the same with 60, 90 and 120 minutes.
	 */
	public static long addThirtyMinutesToCurrentTime(){
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MINUTE, 30);
		return calendar.getTimeInMillis();
	}

	public static long addSixtyMinutesToCurrentTime(){
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MINUTE, 60);
		return calendar.getTimeInMillis();
	}
	
	public static long addNintyMinutesToCurrentTime(){
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MINUTE, 90);
		return calendar.getTimeInMillis();
	}
	
	public static long addOneTwentyMinutesToCurrentTime(){
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MINUTE, 120);
		return calendar.getTimeInMillis();
	}
	
	private static final Pattern emailPattern = Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}"
					+ "\\@" + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(" + "\\."
					+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");

	public static boolean isValid(String email) {
		// The input is trimmed first, so surrounding spaces are accepted; a null email throws
		// NullPointerException.
		return emailPattern.matcher(email.trim()).matches();
	}
	
	public static boolean isInternetActive(Context mContext){
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
	    // Counts a network that is still connecting as active; with no active network,
	    // getActiveNetworkInfo returns null and the result is false.
	    return activeNetwork != null &&
	                      activeNetwork.isConnectedOrConnecting();
	}
	
	public static void displayNoInternetConenctionAlertToUser(Context mContext, 
			String message) {
		// Both button callbacks only dismiss the dialog, so closing it has no other effect.
		new MaterialDialog.Builder(mContext).positiveText("Ok")
				.title("SweetBeatLife Error").content(message)
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
						dialog.dismiss();
					}
					@Override
					public void onNegative(MaterialDialog dialog) {
						super.onNegative(dialog);
						dialog.dismiss();
					}
				}).show();
	}
}
