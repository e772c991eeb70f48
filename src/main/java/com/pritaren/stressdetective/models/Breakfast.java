/*
 * Serializable record of one breakfast pulse reading. It ties a breakfast id to a pulse id and
 * keeps the reading's time and date as strings. It has only plain getters and setters.
 */
package com.pritaren.stressdetective.models;

import java.io.Serializable;

public class Breakfast implements Serializable {

	/**
	 * Fixed version number for Java serialization; changing it makes previously serialized
	 * instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	private int breakfast_id;
	
	/**
	 * Refers to a pulse entry by id; nothing in this class checks that the link is valid.
	 */
	private int pulse_id;
	
	private String pulse_taken_time;
	
	private String pulse_taken_date;
	
	private int breakfast_pulse_reading;
	

	public String getPulse_taken_date() {
		return pulse_taken_date;
	}

	public void setPulse_taken_date(String pulse_taken_date) {
		this.pulse_taken_date = pulse_taken_date;
	}

	public int getBreakfast_id() {
		return breakfast_id;
	}

	public void setBreakfast_id(int breakfast_id) {
		this.breakfast_id = breakfast_id;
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

	public int getBreakfast_pulse_reading() {
		return breakfast_pulse_reading;
	}

	public void setBreakfast_pulse_reading(int breakfast_pulse_reading) {
		this.breakfast_pulse_reading = breakfast_pulse_reading;
	}
	
	
}
