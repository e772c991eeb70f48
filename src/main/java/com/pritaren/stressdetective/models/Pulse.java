/*
 * Minimal pulse entry pairing an int id with a date string. toString returns only the date, so
 * printing an instance shows the date alone, or "null" if the date is unset.
 */
package com.pritaren.stressdetective.models;

public class Pulse {

	private int pulse_id;

	private String pulse_taken_date;

	public int getPulse_id() {
		return pulse_id;
	}

	public void setPulse_id(int pulse_id) {
		this.pulse_id = pulse_id;
	}

	public String getPulse_taken_date() {
		return pulse_taken_date;
	}

	public void setPulse_taken_date(String pulse_taken_date) {
		this.pulse_taken_date = pulse_taken_date;
	}

	@Override
	public String toString() {
		return pulse_taken_date;
	}
	
}
