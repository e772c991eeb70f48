/*
 * Serializable holder for one summary record: two integer readings, an id and a free-text string,
 * each reached through a getter and setter pair with no checks.
 */
package com.pritaren.stressdetective.models;

import java.io.Serializable;

public class Summary implements Serializable
{
	
	/**
	 * A fixed version id keeps serialized instances readable while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int mBreakfastReading, mDinnerReading, mPulseId;
	private String mItemsHeHad;
	public String getmItemsHeHad() {
		return mItemsHeHad;
	}
	public void setmItemsHeHad(String mItemsHeHad) {
		this.mItemsHeHad = mItemsHeHad;
	}
	public int getmPulseId() {
		return mPulseId;
	}
	public void setmPulseId(int mPulseId) {
		this.mPulseId = mPulseId;
	}
	public int getmBreakfastReading() {
		return mBreakfastReading;
	}
	public void setmBreakfastReading(int mBreakfastReading) {
		this.mBreakfastReading = mBreakfastReading;
	}
	public int getmDinnerReading() {
		return mDinnerReading;
	}
	public void setmDinnerReading(int mDinnerReading) {
		this.mDinnerReading = mDinnerReading;
	}

}
