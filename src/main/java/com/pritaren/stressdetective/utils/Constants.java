package com.pritaren.stressdetective.utils;

/**
 * App-wide enums for screens and dialogs.
 */
public class Constants {
	
	/**
	 * Identifies which fragment to show.
	 */
	public enum Fragments{
		GENERAL,APPLICATION_SETTINGS,ABOUT,ACCOUNT_SETTINGS,SUPPORT,SUPPORT_FOOD_SENSITIVITY,
		SUPPORT_STRESS_MONITOR,ANSWER,HISTORY_DETAILS,PULSE_DETAILS,ADD_MEAL_ITEMS,CURRENT_MEALS_PULSE_READING_FRAGMENT,
		HISTORY,REGISTRATION_SUCCESS
	};
	
	public enum Dialogs{
		FOOD_SENSITIVITY_OPTIONS
	}

}
