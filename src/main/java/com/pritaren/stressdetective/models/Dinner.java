/*
 * Serializable record of one dinner pulse reading, tying a dinner id to a pulse id with a string
 * time and date. The date is held in an m-prefixed field, so its accessors are named
 * getmPulseTakenDate and setmPulseTakenDate.
 */
package com.pritaren.stressdetective.models;

import java.io.Serializable;

public class Dinner implements Serializable {

	/**
	 * Serialization version; changing it breaks reading back Dinner objects that were serialized
	 * earlier.
	 */
	private static final long serialVersionUID = 1L;
	
	private int dinner_id;
	
	private int pulse_id;
	
	private String pulse_taken_time;
	
	private int dinner_pulse_reading;

	private String mPulseTakenDate;
	
	
	public String getmPulseTakenDate() {
		return mPulseTakenDate;
	}

	public void setmPulseTakenDate(String mPulseTakenDate) {
		this.mPulseTakenDate = mPulseTakenDate;
	}

	public int getDinner_id() {
		return dinner_id;
	}

	public void setDinner_id(int dinner_id) {
		this.dinner_id = dinner_id;
	}

	public int getPulse_id() {
		return pulse_id;
	}

	public void setPulse_id(int pulse_id) {
		this.pulse_id = pulse_id;
	}

	public String getPulse_taken_time() {
		return pulse_taken_time;
	}

	public void setPulse_taken_time(String pulse_taken_time) {
		this.pulse_taken_time = pulse_taken_time;
	}

	public int getDinner_pulse_reading() {
		return dinner_pulse_reading;
	}

	public void setDinner_pulse_reading(int dinner_pulse_reading) {
		this.dinner_pulse_reading = dinner_pulse_reading;
	}

	/**
	 * Static accessor that simply returns the serialization version constant, 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
