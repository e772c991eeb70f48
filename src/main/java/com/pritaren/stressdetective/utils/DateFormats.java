package com.pritaren.stressdetective.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and times as the food tables store them: SQLite's own text formats, so date() and time()
 * read them back.
 */
public class DateFormats {

	/**
	 * Local time, for example 14:30:00 on a day written as yyyy-MM-dd. Text in this shape sorts in
	 * time order.
	 */
	public static String getCurrentDateTimeIntoSqliteDateFormat() {
		return format("yyyy-MM-dd HH:mm:ss", new Date());
	}

	public static String getCurrentDateIntoSqliteDateFormat() {
		return format("yyyy-MM-dd", new Date());
	}

	public static String getCurrentTimeIntoSqliteDateFormat() {
		return format("HH:mm:ss", new Date());
	}

	/**
	 * The clock time of a timer's end, as the meal screen shows it.
	 */
	public static String getExactTime(long milliSeconds) {
		// 12-hour clock: 14:05 becomes 02:05 PM.
		return format("hh:mm a", new Date(milliSeconds));
	}

	private static String format(String pattern, Date date) {
		// Locale.US keeps ASCII digits and English AM/PM whatever the device locale. A new format
		// is made on each call because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}
}
