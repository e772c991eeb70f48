/*
 * Serializable record of a lunch entry. It holds a lunch id and a pulse id, the taken time and
 * date as strings, a text of items, four integer pulse-reading fields, an integer completion
 * field, a status text, and a history flag. It has plain accessors only, mostly with m-prefixed
 * names, and applies no checks.
 */
package com.pritaren.stressdetective.models;

import java.io.Serializable;

public class Lunch implements Serializable {

	/**
	 * Serialization version; changing it breaks reading back Lunch objects that were serialized
	 * earlier.
	 */
	private static final long serialVersionUID = 1L;
	
	private int mLunchId;
	
	private int mPulseId;
	
	private String mPulseTakenTime;
	
	private String mItemsHeHad;
	
	private String mPulseTakenDate;

	private int mPulseReadingBeforeLunch;
	
	private int mPulseReadingAfter30Min;
	
	private int mPulseReadingAfter60Min;
	
	private int mPulseReadingAfter90Min;
	
	/**
	 * Integer with no range enforced here. Like the four reading fields it is 0 until set, so a
	 * stored 0 cannot be told apart from never set.
	 */
	private int mMeals_reading_completed;
	
	/**
	 * Free text that is null until setLunchStatusText is called.
	 */
	private String lunchStatusText;

	/**
	 * Defaults to false and changes only through setFromHistory.
	 */
	private boolean isFromHistory = false;
	
	public String getLunchStatusText() {
		return lunchStatusText;
	}

	public void setLunchStatusText(String lunchStatusText) {
		this.lunchStatusText = lunchStatusText;
	}

	public String getmPulseTakenDate() {
		return mPulseTakenDate;
	}

	public void setmPulseTakenDate(String mPulseTakenDate) {
		this.mPulseTakenDate = mPulseTakenDate;
	}

	public boolean isFromHistory() { return isFromHistory; }

	public void setFromHistory(boolean isFromHistory ) { this.isFromHistory = isFromHistory; }

	public int getmMeals_reading_completed() {
		return mMeals_reading_completed;
	}

	public void setmMeals_reading_completed(int mMeals_reading_completed) {
		this.mMeals_reading_completed = mMeals_reading_completed;
	}
	
	public int getmLunchId() {
		return mLunchId;
	}

	public void setmLunchId(int mLunchId) {
		this.mLunchId = mLunchId;
	}

	public int getmPulseId() {
		return mPulseId;
	}

	public void setmPulseId(int mPulseId) {
		this.mPulseId = mPulseId;
	}

	public String getmPulseTakenTime() {
		return mPulseTakenTime;
	}

	public void setmPulseTakenTime(String mPulseTakenTime) {
		this.mPulseTakenTime = mPulseTakenTime;
	}

	public String getmItemsHeHad() {
		return mItemsHeHad;
	}

	public void setmItemsHeHad(String mItemsHeHad) {
		this.mItemsHeHad = mItemsHeHad;
	}

	public int getmPulseReadingBeforeLunch() {
		return mPulseReadingBeforeLunch;
	}

	public void setmPulseReadingBeforeLunch(int mPulseReadingBeforeLunch) {
		this.mPulseReadingBeforeLunch = mPulseReadingBeforeLunch;
	}

	public int getmPulseReadingAfter30Min() {
		return mPulseReadingAfter30Min;
	}

	public void setmPulseReadingAfter30Min(int mPulseReadingAfter30Min) {
		this.mPulseReadingAfter30Min = mPulseReadingAfter30Min;
	}

	public int getmPulseReadingAfter60Min() {
		return mPulseReadingAfter60Min;
	}

	public void setmPulseReadingAfter60Min(int mPulseReadingAfter60Min) {
		this.mPulseReadingAfter60Min = mPulseReadingAfter60Min;
	}

	public int getmPulseReadingAfter90Min() {
		return mPulseReadingAfter90Min;
	}

	public void setmPulseReadingAfter90Min(int mPulseReadingAfter90Min) {
		this.mPulseReadingAfter90Min = mPulseReadingAfter90Min;
	}
}
