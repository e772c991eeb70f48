/*
 * Stores a day's pulse readings in a local SQLite database and reads them back for display and for
 * syncing. One pulse row stands for one day, and breakfast, lunch and dinner rows point to it
 * through their pulse_id column. Callers usually get or create today's pulse id with
 * insertPulseData or getTodayPulseId, then write meal readings against that id. A lunch row is
 * filled in over several calls, before the meal and at 30, 60 and 90 minutes, and the 90-minute
 * call marks it complete. Every table has a sync_status flag that starts at 0; the fetchNonSynced
 * methods collect rows still at 0, and the update*SyncStatus methods set the flag once a row is
 * sent.
 */
package com.pritaren.stressdetective.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.pritaren.stressdetective.models.Breakfast;
import com.pritaren.stressdetective.models.Dinner;
import com.pritaren.stressdetective.models.Lunch;
import com.pritaren.stressdetective.models.Pulse;
import com.pritaren.stressdetective.utils.DateFormats;

import java.util.ArrayList;
import java.util.List;

public class FoodDetectiveDatabase {
	
	/**
	 * Shared instance that shareInstance creates lazily on its first call and returns on every
	 * later call.
	 */
	public static FoodDetectiveDatabase foodDetectiveDatabase;
	
	private Context mContext;
	/**
	 * Reassigned at the start of every data method, so it only holds whichever connection the
	 * helper handed out most recently; no method depends on a value left here by an earlier call.
	 */
	private SQLiteDatabase sqLiteDatabase;
	/**
	 * Creates the schema on first open, runs onUpgrade when DB_VERSION changes, and supplies the
	 * connections every method uses.
	 */
	private DBHelper helper;
	
	/**
	 * Passed to the helper. Raising it makes onUpgrade run on devices that already have the
	 * database file.
	 */
	private static int DB_VERSION = 7;
	private static String DB_NAME = "fooddetective.db";
	
	/**
	 * Only the context from the first call is kept, and contexts passed on later calls are
	 * ignored. The constructor is public, so code that calls it directly gets a separate instance
	 * with its own helper.
	 */
	public static FoodDetectiveDatabase shareInstance(Context context) {
		if(foodDetectiveDatabase == null) {
			foodDetectiveDatabase = new FoodDetectiveDatabase(context);
		}
		return foodDetectiveDatabase;
	}
	
	public FoodDetectiveDatabase(Context context) {
		mContext = context;
		helper = new DBHelper(mContext);
	}
	
	/**
	 * Returns an existing pulse id for today if one exists; otherwise it inserts the given pulse
	 * and returns the new row id, which is -1 if the insert fails. The result is narrowed from
	 * long to int.
	 */
	public int insertPulseData(Pulse pulse) {
	    sqLiteDatabase = helper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(PULSE_TABLE_COLUMNS.COL_PULSE_TAKEN_DATE, pulse.getPulse_taken_date());
		// The check compares stored dates against the current date, not against the date held in
		// the pulse argument. A second call on the same day therefore returns the first row's id
		// and leaves the table unchanged.
		int pulseId = getTodayPulseId();
		if(pulseId == -1) {
			pulseId = (int) sqLiteDatabase.insert(PULSE_TABLE_COLUMNS.TABLE_NAME, null, contentValues);
		}
		return pulseId;
	}
	
	public List<Pulse> getPulseHistory() {
		sqLiteDatabase = helper.getReadableDatabase();
		// Passing null for the columns selects all of them. Rows are ordered by the stored date
		// text, descending.
		Cursor cursor = sqLiteDatabase.query(PULSE_TABLE_COLUMNS.TABLE_NAME, null, null, null, null, null, PULSE_TABLE_COLUMNS.COL_PULSE_TAKEN_DATE + " desc");
		// The method returns null rather than an empty list when the table has no rows, so callers
		// must check for null. The other list fetches in this class follow the same rule.
		List<Pulse> pulseList = null;
		if(cursor != null && cursor.getCount() > 0) {
			pulseList = new ArrayList<Pulse>();
			while(cursor.moveToNext()) {
				Pulse pulse = new Pulse();
				pulse.setPulse_id(cursor.getInt(cursor.getColumnIndex(PULSE_TABLE_COLUMNS.COL_PULSE_ID)));
				pulse.setPulse_taken_date(cursor.getString(cursor.getColumnIndex(PULSE_TABLE_COLUMNS.COL_PULSE_TAKEN_DATE)));
				pulseList.add(pulse);
			}
		}
		if(cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return pulseList;
	}

	/**
	 * Each call adds a new row, with no check for an existing breakfast under the same pulse id.
	 * It returns the new _id, or -1 on failure, narrowed to int.
	 */
	public int insertBreakfastReading(Breakfast breakfast) {
		sqLiteDatabase = helper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(BREAKFAST_TABLE_COLUMNS.COL_PULSE_ID, breakfast.getPulse_id());
		contentValues.put(BREAKFAST_TABLE_COLUMNS.COL_PULSE_TAKEN_TIME, breakfast.getPulse_taken_time());
		contentValues.put(BREAKFAST_TABLE_COLUMNS.COL_PULSE_VALUE, breakfast.getBreakfast_pulse_reading());
		int lastRowInserted = (int) sqLiteDatabase.insert(BREAKFAST_TABLE_COLUMNS.TABLE_NAME, null, contentValues);
		return lastRowInserted;
	}
	
	/**
	 * Overwrites the row whose _id matches the breakfast id. It returns true only when at least
	 * one row changed, so an id with no row gives false.
	 */
	public boolean updateBreakfastReading(Breakfast breakfast) {
		boolean result;
		sqLiteDatabase = helper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		// Writing _id into the values sets it to the same id used in the WHERE clause, so the
		// primary key does not change.
		contentValues.put(BREAKFAST_TABLE_COLUMNS.COL_BREAKFAST_ID, breakfast.getBreakfast_id());
		contentValues.put(BREAKFAST_TABLE_COLUMNS.COL_PULSE_ID, breakfast.getPulse_id());
		contentValues.put(BREAKFAST_TABLE_COLUMNS.COL_PULSE_TAKEN_TIME, breakfast.getPulse_taken_time());
		contentValues.put(BREAKFAST_TABLE_COLUMNS.COL_PULSE_VALUE, breakfast.getBreakfast_pulse_reading());
		
		String whereCondition = BREAKFAST_TABLE_COLUMNS.COL_BREAKFAST_ID + "=?";
		String[] args = new String[] { String.valueOf(breakfast.getBreakfast_id()) };
		
		int noOfRowsAffected = sqLiteDatabase.update(BREAKFAST_TABLE_COLUMNS.TABLE_NAME, contentValues, whereCondition, args);
		if(noOfRowsAffected > 0) {
			result = true;
		} else {
			result = false;
		}
		
		return result;
	}
	
	// Returns the new row id, or the number of updated rows when the dinner row already exists.
	public int insertDinnerPulseReading(Dinner dinner) {
		sqLiteDatabase = helper.getWritableDatabase();
		boolean isUpdate = false;
		// Looks for a dinner row matching both the dinner id and the pulse id. A new Dinner whose
		// id is still at its default will normally match nothing and fall through to insert.
		Cursor cursor = sqLiteDatabase.query(DINNER_PULSE_COLUMNS.TABLE_NAME, null, DINNER_PULSE_COLUMNS.COL_DINNER_ID + "=? and " + DINNER_PULSE_COLUMNS.COL_PULSE_ID + "=?", new String[] { String.valueOf(dinner.getDinner_id()), String.valueOf(dinner.getPulse_id()) }, null, null, null);
		if(cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			// Column 0 is _id, because SELECT * returns columns in table order and _id is declared
			// first. Any positive id marks the call as an update.
			int result = cursor.getInt(0);
			if(result > 0) {
				isUpdate = true;
			} else {
				isUpdate = false;
			}
		}
		if(cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		
		ContentValues contentValues = new ContentValues();
		contentValues.put(DINNER_PULSE_COLUMNS.COL_PULSE_ID, dinner.getPulse_id());
		contentValues.put(DINNER_PULSE_COLUMNS.COL_PULSE_TAKEN_TIME, dinner.getPulse_taken_time());
		contentValues.put(DINNER_PULSE_COLUMNS.COL_PULSE_VALUE, dinner.getDinner_pulse_reading());
		long lastRowInserted;
		// On update, the WHERE clause matches by dinner id alone. The returned value is then the
		// changed-row count, for example 1, rather than a row id.
		if(!isUpdate) {
			lastRowInserted = sqLiteDatabase.insert(DINNER_PULSE_COLUMNS.TABLE_NAME, null, contentValues);
		} else {
			lastRowInserted = sqLiteDatabase.update(DINNER_PULSE_COLUMNS.TABLE_NAME, contentValues, DINNER_PULSE_COLUMNS.COL_DINNER_ID + "=?", new String[] { String.valueOf(dinner.getDinner_id()) });
		}
		return (int) lastRowInserted;
	}
	
	/**
	 * Same pattern as updateBreakfastReading, applied to the dinner table: it matches on _id and
	 * returns true only when at least one row changed.
	 */
	public boolean updateDinnerPulseReading(Dinner dinner) {
		boolean result;
		sqLiteDatabase = helper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(DINNER_PULSE_COLUMNS.COL_DINNER_ID, dinner.getDinner_id());
		contentValues.put(DINNER_PULSE_COLUMNS.COL_PULSE_ID, dinner.getPulse_id());
		contentValues.put(DINNER_PULSE_COLUMNS.COL_PULSE_TAKEN_TIME, dinner.getPulse_taken_time());
		contentValues.put(DINNER_PULSE_COLUMNS.COL_PULSE_VALUE, dinner.getDinner_pulse_reading());
		
		String whereCondition = DINNER_PULSE_COLUMNS.COL_DINNER_ID + "=?";
		String[] args = new String[] { String.valueOf(dinner.getDinner_id()) };
		
		int noOfRowsAffected = sqLiteDatabase.update(DINNER_PULSE_COLUMNS.TABLE_NAME, contentValues, whereCondition, args);
		if(noOfRowsAffected > 0) {
			result = true;
		} else {
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Returns the first dinner row for the pulse id, or null if there is none. If several rows
	 * share the pulse id, only the first row from the cursor is used.
	 */
	public Dinner fetchDinnerPulseReadings(int pulseId) {
		sqLiteDatabase = helper.getReadableDatabase();
		String lastDinnerPulse ="SELECT * from "+DINNER_PULSE_COLUMNS.TABLE_NAME+" WHERE "+DINNER_PULSE_COLUMNS.TABLE_NAME+"."+DINNER_PULSE_COLUMNS.COL_PULSE_ID+"=?";
		Cursor cursor = sqLiteDatabase.rawQuery(lastDinnerPulse, new String[]{String.valueOf(pulseId)});
		Dinner dinner = null;
		
		if(cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			dinner = new Dinner();
			dinner.setDinner_id(cursor.getInt(cursor.getColumnIndex(DINNER_PULSE_COLUMNS.COL_DINNER_ID)));
			dinner.setDinner_pulse_reading(cursor.getInt(cursor.getColumnIndex(DINNER_PULSE_COLUMNS.COL_PULSE_VALUE)));
			dinner.setPulse_taken_time(cursor.getString(cursor.getColumnIndex(DINNER_PULSE_COLUMNS.COL_PULSE_TAKEN_TIME)));
			dinner.setPulse_id(cursor.getInt(cursor.getColumnIndex(DINNER_PULSE_COLUMNS.COL_PULSE_ID)));
		}
		if(cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		
		return dinner;
	}
	
	/**
	 * Returns the _id of the first pulse row dated today, or -1 when none exists. insertPulseData
	 * relies on this -1 to decide whether to insert.
	 */
	public int getTodayPulseId() {
		sqLiteDatabase = helper.getReadableDatabase();
		String todaysDate = DateFormats.getCurrentDateIntoSqliteDateFormat();
		// SQLite's date() reduces both sides to year-month-day. A stored value with a time part,
		// such as a timestamp later today, still matches today's date.
		String todaysPulseAvailable = "SELECT "+PULSE_TABLE_COLUMNS.TABLE_NAME+"."+PULSE_TABLE_COLUMNS.COL_PULSE_ID+" from "+PULSE_TABLE_COLUMNS.TABLE_NAME+" WHERE date("+PULSE_TABLE_COLUMNS.COL_PULSE_TAKEN_DATE+")=date(?)";
		Cursor cursor = sqLiteDatabase.rawQuery(todaysPulseAvailable, new String[]{todaysDate});
		int lastInsertedPulseId = -1;
		if(cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			lastInsertedPulseId = cursor.getInt(cursor.getColumnIndex(PULSE_TABLE_COLUMNS.COL_PULSE_ID));
		}
		if(cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return lastInsertedPulseId;
	}
	
	/**
	 * Same as fetchDinnerPulseReadings, for breakfast: the first matching row or null.
	 */
	public Breakfast fetchBreakfastPulseReadings(int pulseId) {
		sqLiteDatabase = helper.getReadableDatabase();
		String lastBreakfastPulse ="SELECT * from "+BREAKFAST_TABLE_COLUMNS.TABLE_NAME+" WHERE "+BREAKFAST_TABLE_COLUMNS.TABLE_NAME+"."+BREAKFAST_TABLE_COLUMNS.COL_PULSE_ID+"=?";
		Cursor cursor = sqLiteDatabase.rawQuery(lastBreakfastPulse, new String[]{String.valueOf(pulseId)});
		Breakfast breakfast = null;
		
		if(cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			breakfast = new Breakfast();
			breakfast.setBreakfast_id(cursor.getInt(cursor.getColumnIndex(BREAKFAST_TABLE_COLUMNS.COL_BREAKFAST_ID)));
			breakfast.setBreakfast_pulse_reading(cursor.getInt(cursor.getColumnIndex(BREAKFAST_TABLE_COLUMNS.COL_PULSE_VALUE)));
			breakfast.setPulse_taken_time(cursor.getString(cursor.getColumnIndex(BREAKFAST_TABLE_COLUMNS.COL_PULSE_TAKEN_TIME)));
			// DINNER_PULSE_COLUMNS.COL_PULSE_ID has the same value, pulse_id, as the breakfast
			// constant, so this reads the breakfast row's own pulse_id column.
			breakfast.setPulse_id(cursor.getInt(cursor.getColumnIndex(DINNER_PULSE_COLUMNS.COL_PULSE_ID)));
		}
		if(cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		
		return breakfast;
	}

	/**
	 * Inserts a complete lunch row in one step and returns the new _id, or -1 on failure. Readings
	 * not yet taken are later filled in by the update*Reading methods, using this id.
	 */
	public long insertMeal(Lunch lunch) {
		
		sqLiteDatabase = helper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(LUNCH_TABLE_COLUMNS.COL_BEFORE_MEALS_READING, lunch.getmPulseReadingBeforeLunch());
		contentValues.put(LUNCH_TABLE_COLUMNS.COL_ITEMS_HE_HAD, lunch.getmItemsHeHad());
		contentValues.put(LUNCH_TABLE_COLUMNS.COL_NINTY_MINUTE_READING, lunch.getmPulseReadingAfter90Min());
		contentValues.put(LUNCH_TABLE_COLUMNS.COL_PULSE_ID, lunch.getmPulseId());
		contentValues.put(LUNCH_TABLE_COLUMNS.COL_PULSE_TAKEN_TIME, lunch.getmPulseTakenTime());
		contentValues.put(LUNCH_TABLE_COLUMNS.COL_SIXTY_MIN_READING, lunch.getmPulseReadingAfter60Min());
		contentValues.put(LUNCH_TABLE_COLUMNS.COL_THRITY_MIN_READING, lunch.getmPulseReadingAfter30Min());
		// The stored completion flag controls whether getCurrentMeals can find the row: only rows
		// with 0 are returned there.
		contentValues.put(LUNCH_TABLE_COLUMNS.COL_IS_MEALS_COMPLETED, lunch.getmMeals_reading_completed());
		
		long lastRowId = sqLiteDatabase.insert(LUNCH_TABLE_COLUMNS.TABLE_NAME, null, contentValues);
		
		return lastRowId;
	}

	/**
	 * Looks up the pulse_taken_date of one pulse row. The fetchNonSynced methods call it once per
	 * row to attach a date to each breakfast, lunch or dinner reading.
	 */
	public String getDateFromPulseId(int pulseId) {
		String dateOfPulseAssigned = null; 
		sqLiteDatabase = helper.getWritableDatabase();
		// The query runs while the caller's own cursor on another table may still be open. Each
		// call opens and closes its own cursor.
		Cursor cursor = sqLiteDatabase.query(PULSE_TABLE_COLUMNS.TABLE_NAME, null, PULSE_TABLE_COLUMNS.COL_PULSE_ID + "=?", new String[]{String.valueOf(pulseId)}, null, null, null);
		if(cursor != null) {
			cursor.moveToFirst();
			dateOfPulseAssigned = cursor.getString(cursor.getColumnIndex(PULSE_TABLE_COLUMNS.COL_PULSE_TAKEN_DATE));
		}
		if(cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return dateOfPulseAssigned;
	}

	/**
	 * ContentValues stores the boolean as 1 or 0, which is the value the fetchNonSynced queries
	 * compare with "0". It returns true only when the lunch _id matched a row.
	 */
	public boolean updateLunchSyncStatus(int lasRowId, boolean status) {
		boolean isUpdated = false;
		sqLiteDatabase = helper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(LUNCH_TABLE_COLUMNS.COL_IS_SYNCED, status);
		
		String whereCondition = LUNCH_TABLE_COLUMNS.COL_LUNCH_ID + "=?";
		String[] args = new String[] { String.valueOf(lasRowId) };
		
		int noOfRowsAffected = sqLiteDatabase.update(LUNCH_TABLE_COLUMNS.TABLE_NAME, contentValues, whereCondition, args);
		if(noOfRowsAffected > 0) {
			isUpdated = true;
		}
		return isUpdated;
	}

	/**
	 * Same pattern as updateLunchSyncStatus, keyed on the breakfast _id.
	 */
	public boolean updateBreakfastSyncStatus(int lasRowId, boolean status) {
		boolean isUpdated = false;
		sqLiteDatabase = helper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(BREAKFAST_TABLE_COLUMNS.COL_IS_SYNCED, status);
		
		String whereCondition = BREAKFAST_TABLE_COLUMNS.COL_BREAKFAST_ID + "=?";
		String[] args = new String[] { String.valueOf(lasRowId) };
		
		int noOfRowsAffected = sqLiteDatabase.update(BREAKFAST_TABLE_COLUMNS.TABLE_NAME, contentValues, whereCondition, args);
		if(noOfRowsAffected > 0) {
			isUpdated = true;
		}
		return isUpdated;
	}
	
	/**
	 * Same pattern as updateLunchSyncStatus, keyed on the dinner _id.
	 */
	public boolean updateDinnerSyncStatus(int lasRowId, boolean status) {
		boolean isUpdated = false;
		sqLiteDatabase = helper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(DINNER_PULSE_COLUMNS.COL_IS_SYNCED, status);
		
		String whereCondition = DINNER_PULSE_COLUMNS.COL_DINNER_ID + "=?";
		String[] args = new String[] { String.valueOf(lasRowId) };
		
		int noOfRowsAffected = sqLiteDatabase.update(DINNER_PULSE_COLUMNS.TABLE_NAME, contentValues, whereCondition, args);
		if(noOfRowsAffected > 0) {
			isUpdated = true;
		}
		return isUpdated;
	}

	/**
	 * Same pattern as updateLunchSyncStatus, keyed on the pulse _id. isAnyNonSyncedData does not
	 * check pulse rows.
	 */
	public boolean updatePulseSyncStatus(int lasRowId, boolean status) {
		boolean isUpdated = false;
		sqLiteDatabase = helper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(PULSE_TABLE_COLUMNS.COL_IS_SYNCED, status);
		
		String whereCondition = PULSE_TABLE_COLUMNS.COL_PULSE_ID + "=?";
		String[] args = new String[] { String.valueOf(lasRowId) };
		
		int noOfRowsAffected = sqLiteDatabase.update(PULSE_TABLE_COLUMNS.TABLE_NAME, contentValues, whereCondition, args);
		if(noOfRowsAffected > 0) {
			isUpdated = true;
		}
		return isUpdated;
	}
	
	/**
	 * Opens the fooddetective.db file at DB_VERSION through the platform helper. The helper calls
	 * onCreate for a new file and onUpgrade when the stored version differs.
	 */
	private static class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Every statement uses CREATE TABLE IF NOT EXISTS, so running them against a database
			// that already has some of these tables leaves those tables and their rows unchanged.
			db.execSQL(PULSE_TABLE_COLUMNS.CREATE_TABLE);
			db.execSQL(BREAKFAST_TABLE_COLUMNS.CREATE_TABLE);
			db.execSQL(LUNCH_TABLE_COLUMNS.CREATE_TABLE);
			db.execSQL(DINNER_PULSE_COLUMNS.CREATE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newversion) {
			if(oldVersion != newversion) {
				db.execSQL(DINNER_PULSE_COLUMNS.CREATE_TABLE);
			}
		}
		
	}

	/**
	 * Column names and the create statement for lunch rows. One row holds a meal's items, a
	 * reading taken before the meal, readings at 30, 60 and 90 minutes, a completion flag and a
	 * sync flag.
	 */
	public static final class LUNCH_TABLE_COLUMNS implements BaseColumns{
		public static final String TABLE_NAME = "lunch";
		public static final String COL_BEFORE_MEALS_READING = "before_meals_reading";
		public static final String COL_ITEMS_HE_HAD = "items_he_had";
		public static final String COL_NINTY_MINUTE_READING = "ninty_min_pulse_reading";
		public static final String COL_PULSE_ID = "pulse_id";
		public static final String COL_PULSE_TAKEN_TIME = "pulse_taken_time";
		public static final String COL_SIXTY_MIN_READING= "sixty_min_pulse_reading";
		public static final String COL_THRITY_MIN_READING = "thirty_min_pulse_reading";
		public static final String COL_IS_SYNCED = "sync_status";
		public static final String COL_LUNCH_ID = "_id";
		public static final String COL_IS_MEALS_COMPLETED = "meals_completed";
		
		/**
		 * _id is AUTOINCREMENT, so ids from deleted rows are not handed out again. sync_status
		 * defaults to 0, so every new row counts as not yet synced.
		 */
		public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
				+ COL_LUNCH_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COL_PULSE_ID + " INTEGER , "
				+ COL_PULSE_TAKEN_TIME + " DATETIME, "
				+ COL_BEFORE_MEALS_READING + " INTEGER, "
				+ COL_ITEMS_HE_HAD + " TEXT, "
				+ COL_THRITY_MIN_READING + " INTEGER, "
				+ COL_SIXTY_MIN_READING + " INTEGER, "
				+ COL_NINTY_MINUTE_READING + " INTEGER, "
				+ COL_IS_MEALS_COMPLETED + " INTEGER, "
				+ COL_IS_SYNCED + " INTEGER DEFAULT ( 0 )"
				+ ");";

	}
	
	/**
	 * Sets only the before-meal reading on one lunch row. It returns true when the _id matched.
	 */
	public boolean updateBeforeMealsReading(int lastInsertedRowId, int pulseValue) {
		boolean isUpdated = false;
		sqLiteDatabase = helper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(LUNCH_TABLE_COLUMNS.COL_BEFORE_MEALS_READING, pulseValue);
		String whereCondition = LUNCH_TABLE_COLUMNS.COL_LUNCH_ID + "=?";
		String[] args = new String[] { String.valueOf(lastInsertedRowId) };
		
		int noOfRowsAffected = sqLiteDatabase.update(LUNCH_TABLE_COLUMNS.TABLE_NAME, contentValues, whereCondition, args);
		if(noOfRowsAffected > 0) {
			isUpdated = true;
		}
		return isUpdated;
	}

	/**
	 * Sets only the 30-minute reading, in the same way as updateBeforeMealsReading.
	 */
	public boolean updateThirtyMinReading(int lastInsertedRowId, int pulseValue) {
		boolean isUpdated = false;
		sqLiteDatabase = helper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(LUNCH_TABLE_COLUMNS.COL_THRITY_MIN_READING, pulseValue);
		String whereCondition = LUNCH_TABLE_COLUMNS.COL_LUNCH_ID + "=?";
		String[] args = new String[] { String.valueOf(lastInsertedRowId) };
		
		int noOfRowsAffected = sqLiteDatabase.update(LUNCH_TABLE_COLUMNS.TABLE_NAME, contentValues, whereCondition, args);
		if(noOfRowsAffected > 0) {
			isUpdated = true;
		}
		return isUpdated;
	}
	
	/**
	 * Sets only the 60-minute reading, in the same way as updateBeforeMealsReading.
	 */
	public boolean updateSixtyMinReading(int lastInsertedRowId, int pulseValue) {
		boolean isUpdated = false;
		sqLiteDatabase = helper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(LUNCH_TABLE_COLUMNS.COL_SIXTY_MIN_READING, pulseValue);
		String whereCondition = LUNCH_TABLE_COLUMNS.COL_LUNCH_ID + "=?";
		String[] args = new String[] { String.valueOf(lastInsertedRowId) };
		
		int noOfRowsAffected = sqLiteDatabase.update(LUNCH_TABLE_COLUMNS.TABLE_NAME, contentValues, whereCondition, args);
		if(noOfRowsAffected > 0) {
			isUpdated = true;
		}
		return isUpdated;
	}
	
	/**
	 * Writes the last reading and also sets meals_completed to 1. After this call, getCurrentMeals
	 * stops returning the row.
	 */
	public boolean updateNintyMinuteReading(int lastInsertedRowId, int pulseValue) {
		boolean isUpdated = false;
		sqLiteDatabase = helper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(LUNCH_TABLE_COLUMNS.COL_NINTY_MINUTE_READING, pulseValue);
		contentValues.put(LUNCH_TABLE_COLUMNS.COL_IS_MEALS_COMPLETED, 1);
		String whereCondition = LUNCH_TABLE_COLUMNS.COL_LUNCH_ID + "=?";
		String[] args = new String[] { String.valueOf(lastInsertedRowId) };
		
		int noOfRowsAffected = sqLiteDatabase.update(LUNCH_TABLE_COLUMNS.TABLE_NAME, contentValues, whereCondition, args);
		if(noOfRowsAffected > 0) {
			isUpdated = true;
		}
		return isUpdated;
	}
	
	/**
	 * Finds the meal still in progress for a day: a lunch row with meals_completed 0 under the
	 * pulse id. It returns the first such row, or null. Items and taken time are not filled in
	 * here.
	 */
	public Lunch getCurrentMeals(int pulseId) {
		Lunch foundMeal = null;
		sqLiteDatabase = helper.getReadableDatabase();
		String findMeals = "select * from " + LUNCH_TABLE_COLUMNS.TABLE_NAME
				+ " where " + LUNCH_TABLE_COLUMNS.COL_IS_MEALS_COMPLETED + "=?"
				+ " and " + LUNCH_TABLE_COLUMNS.COL_PULSE_ID
				+ "=?";
		
		// The string "0" matches the integer flag because the column has INTEGER affinity, so
		// SQLite converts the text before comparing.
		Cursor cursor = sqLiteDatabase.rawQuery(findMeals, new String[] { "0", String.valueOf(pulseId) });
		if(cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			foundMeal = new Lunch();
			foundMeal.setmLunchId(cursor.getInt(cursor.getColumnIndex(LUNCH_TABLE_COLUMNS.COL_LUNCH_ID)));
			foundMeal.setmPulseId(cursor.getInt(cursor.getColumnIndex(LUNCH_TABLE_COLUMNS.COL_PULSE_ID)));
			foundMeal.setmPulseReadingAfter30Min(cursor.getInt(cursor.getColumnIndex(LUNCH_TABLE_COLUMNS.COL_THRITY_MIN_READING)));
			foundMeal.setmPulseReadingAfter60Min(cursor.getInt(cursor.getColumnIndex(LUNCH_TABLE_COLUMNS.COL_SIXTY_MIN_READING)));
			foundMeal.setmPulseReadingAfter90Min(cursor.getInt(cursor.getColumnIndex(LUNCH_TABLE_COLUMNS.COL_NINTY_MINUTE_READING)));
			foundMeal.setmPulseReadingBeforeLunch(cursor.getInt(cursor.getColumnIndex(LUNCH_TABLE_COLUMNS.COL_BEFORE_MEALS_READING)));
			foundMeal.setmMeals_reading_completed(cursor.getInt(cursor.getColumnIndex(LUNCH_TABLE_COLUMNS.COL_IS_MEALS_COMPLETED)));
		}
		if(cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return foundMeal;
	}
	
	/**
	 * Returns every lunch row for the pulse id, completed or not, or null when there are none. The
	 * taken time and date fields are left unset.
	 */
	public List<Lunch> getAllMealsForThisDay(int pulseId) {
		List<Lunch> mealsList = null;
		sqLiteDatabase = helper.getReadableDatabase();
		String findMeals = "select * from "
				+ LUNCH_TABLE_COLUMNS.TABLE_NAME + " where " + LUNCH_TABLE_COLUMNS.COL_PULSE_ID + "=?";

		Cursor cursor = sqLiteDatabase.rawQuery(findMeals,new String[]{String.valueOf(pulseId)});
		if(cursor != null && cursor.getCount() > 0) {
			mealsList = new ArrayList<Lunch>();
			while(cursor.moveToNext()) {
				Lunch lunch = new Lunch();
				lunch.setmLunchId(cursor.getInt(cursor.getColumnIndex(LUNCH_TABLE_COLUMNS.COL_LUNCH_ID)));
				lunch.setmPulseId(cursor.getInt(cursor.getColumnIndex(LUNCH_TABLE_COLUMNS.COL_PULSE_ID)));
				lunch.setmItemsHeHad(cursor.getString(cursor.getColumnIndex(LUNCH_TABLE_COLUMNS.COL_ITEMS_HE_HAD)));
				lunch.setmPulseReadingAfter30Min(cursor.getInt(cursor.getColumnIndex(LUNCH_TABLE_COLUMNS.COL_THRITY_MIN_READING)));
				lunch.setmPulseReadingAfter60Min(cursor.getInt(cursor.getColumnIndex(LUNCH_TABLE_COLUMNS.COL_SIXTY_MIN_READING)));
				lunch.setmPulseReadingAfter90Min(cursor.getInt(cursor.getColumnIndex(LUNCH_TABLE_COLUMNS.COL_NINTY_MINUTE_READING)));
				lunch.setmPulseReadingBeforeLunch(cursor.getInt(cursor.getColumnIndex(LUNCH_TABLE_COLUMNS.COL_BEFORE_MEALS_READING)));
				lunch.setmMeals_reading_completed(cursor.getInt(cursor.getColumnIndex(LUNCH_TABLE_COLUMNS.COL_IS_MEALS_COMPLETED)));
				mealsList.add(lunch);
			}
		}
		
		if(cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return mealsList;
	}
	
	/**
	 * Removes one lunch row by _id and returns true if a row was deleted.
	 */
	public boolean deleteCurrentMeals(int lastInsertedMealId) {
		sqLiteDatabase = helper.getReadableDatabase();
		int noOfRowsDeleted = sqLiteDatabase.delete(LUNCH_TABLE_COLUMNS.TABLE_NAME, LUNCH_TABLE_COLUMNS.COL_LUNCH_ID + "=?", new String[]{String.valueOf(lastInsertedMealId)});
		if(noOfRowsDeleted > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the lowest reading recorded for the day across breakfast, dinner and every lunch
	 * reading. The result is 0 when no values exist, because a NULL result is read as 0 here.
	 */
	public int getMinimumPulseValueMethod2(int pulseId) {
		sqLiteDatabase = helper.getReadableDatabase();
		
		// Scalar min() over four lunch columns gives each row's lowest reading, and the aggregate
		// MIN takes the lowest across rows. Each branch yields one value, and the outer min picks
		// the smallest. Example: breakfast 72, dinner 80, one lunch row with 70, 88, 90, 85 gives
		// 70. Scalar min() returns NULL if any of its four arguments is NULL, so a lunch row with
		// a reading still missing adds nothing.
		String minimumValueOfPulse = "select min(minValue) from (" +
				"select MIN(" + BREAKFAST_TABLE_COLUMNS.TABLE_NAME + "." + BREAKFAST_TABLE_COLUMNS.COL_PULSE_VALUE + ") as \"minValue\" " +
				" FROM breakfast where breakfast.pulse_id=? UNION select MIN(" + DINNER_PULSE_COLUMNS.TABLE_NAME + "." + DINNER_PULSE_COLUMNS.COL_PULSE_VALUE + ") as \"minValue\"  " + 
				" FROM DINNER where dinner.pulse_id=? UNION select  min(min(" + LUNCH_TABLE_COLUMNS.TABLE_NAME + "." + LUNCH_TABLE_COLUMNS.COL_BEFORE_MEALS_READING + "," + LUNCH_TABLE_COLUMNS.TABLE_NAME+"."+ LUNCH_TABLE_COLUMNS.COL_NINTY_MINUTE_READING +"," + LUNCH_TABLE_COLUMNS.TABLE_NAME +"."+ LUNCH_TABLE_COLUMNS.COL_SIXTY_MIN_READING + "," + LUNCH_TABLE_COLUMNS.TABLE_NAME + "." + LUNCH_TABLE_COLUMNS.COL_THRITY_MIN_READING + ")) as \"minValue\"  from " + LUNCH_TABLE_COLUMNS.TABLE_NAME + " where "+ LUNCH_TABLE_COLUMNS.TABLE_NAME + "." + LUNCH_TABLE_COLUMNS.COL_PULSE_ID + "=?);";
		
		// The same pulse id is bound three times, once for each branch of the UNION.
		Cursor cursor = sqLiteDatabase.rawQuery(minimumValueOfPulse, new String[]{String.valueOf(pulseId), String.valueOf(pulseId), String.valueOf(pulseId)});
		
		int minPulse = getValueFromCursor(cursor);
		return minPulse;
	}
	
	/**
	 * Mirror of getMinimumPulseValueMethod2 using MAX. Example: breakfast 72, dinner 80, one lunch
	 * row with 70, 88, 90, 85 gives 90. A lunch row with any NULL reading adds nothing, and no
	 * values at all gives 0.
	 */
	public int getMaximuPulseValue(int pulseId) {
		sqLiteDatabase = helper.getReadableDatabase();
		
		String maxPulseValueQuery = "select MAX(maxValue)" + 
				" from (select MAX(breakfast.pulse_value) as \"maxValue\"" + 
				" FROM breakfast where breakfast.pulse_id=?" +
				" UNION " +
				"select MAX(dinner.pulse_value) as \"maxValue\" FROM DINNER where dinner.pulse_id=?" +
				" UNION " + 
				" select  MAX(MAX(lunch.before_meals_reading,lunch.ninty_min_pulse_reading,lunch.sixty_min_pulse_reading,lunch.thirty_min_pulse_reading)) as \"maxValue\"" + 
				" from lunch where lunch.pulse_id=?); ";
		
		Cursor cursor = sqLiteDatabase.rawQuery(maxPulseValueQuery, new String[] { String.valueOf(pulseId), String.valueOf(pulseId), String.valueOf(pulseId) });
		
		int maxPulse = getValueFromCursor(cursor);
		return maxPulse;
	}
	
	/**
	 * Reads column 0 of the first row as an int, or returns 0 when the cursor is null or empty,
	 * and always closes a non-null cursor. Callers must not use the cursor afterwards.
	 */
	private int getValueFromCursor(Cursor cursor) {
		int value = 0;
		
		if(cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			value = cursor.getInt(0);
		}
		
		if(cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		
		return value;
	}

	/**
	 * Lists pulse rows whose sync_status is still 0, or returns null when there are none.
	 */
	public List<Pulse> fetchNonSyncedPulseData() {
		List<Pulse> nonSyncedPulseDataList = null;
		sqLiteDatabase = helper.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.query(PULSE_TABLE_COLUMNS.TABLE_NAME, null, PULSE_TABLE_COLUMNS.COL_IS_SYNCED + "=?", new String[]{String.valueOf(0)}, null, null, null);
		if(cursor != null && cursor.getCount() > 0) {
			nonSyncedPulseDataList = new ArrayList<Pulse>();
			while(cursor.moveToNext()) {
				Pulse pulse = new Pulse();
				pulse.setPulse_id(cursor.getInt(cursor.getColumnIndex(PULSE_TABLE_COLUMNS.COL_PULSE_ID)));
				pulse.setPulse_taken_date(cursor.getString(cursor.getColumnIndex(PULSE_TABLE_COLUMNS.COL_PULSE_TAKEN_DATE)));
				nonSyncedPulseDataList.add(pulse);
			}
		}
		if(cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		
		return nonSyncedPulseDataList;
	}

	/**
	 * Lists unsynced breakfast rows. For each row it runs a second query through
	 * getDateFromPulseId to fill in the day's date from the parent pulse row.
	 */
	public List<Breakfast> fetchNonSyncedBreakfastPulseData() {
		List<Breakfast> breakfastList = null;
		sqLiteDatabase = helper.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.query(BREAKFAST_TABLE_COLUMNS.TABLE_NAME, null, BREAKFAST_TABLE_COLUMNS.COL_IS_SYNCED + "=?", new String[]{String.valueOf(0)}, null, null, null);
		if(cursor != null && cursor.getCount() > 0) {
			breakfastList = new ArrayList<Breakfast>();
			while(cursor.moveToNext()) {
				Breakfast breakfast = new Breakfast();
				breakfast.setBreakfast_id(cursor.getInt(cursor.getColumnIndex(BREAKFAST_TABLE_COLUMNS.COL_BREAKFAST_ID)));
				breakfast.setBreakfast_pulse_reading(cursor.getInt(cursor.getColumnIndex(BREAKFAST_TABLE_COLUMNS.COL_PULSE_VALUE)));
				breakfast.setPulse_id(cursor.getInt(cursor.getColumnIndex(BREAKFAST_TABLE_COLUMNS.COL_PULSE_ID)));
				breakfast.setPulse_taken_date(getDateFromPulseId(breakfast.getPulse_id()));
				breakfast.setPulse_taken_time(cursor.getString(cursor.getColumnIndex(BREAKFAST_TABLE_COLUMNS.COL_PULSE_TAKEN_TIME)));
				breakfastList.add(breakfast);
			}
		}
		if(cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return breakfastList;
	}

	/**
	 * Lists unsynced lunch rows with all readings, items, time and the parent pulse's date. It
	 * returns null when there are none.
	 */
	public List<Lunch> fetchNonSyncedMealsData() {
		List<Lunch> nonSyncedLunchdata = null;
		
		sqLiteDatabase = helper.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.query(LUNCH_TABLE_COLUMNS.TABLE_NAME, null, LUNCH_TABLE_COLUMNS.COL_IS_SYNCED + "=?", new String[]{String.valueOf(0)}, null, null, null);
		
		if(cursor != null && cursor.getCount() > 0) {
			nonSyncedLunchdata = new ArrayList<Lunch>();
			while(cursor.moveToNext()) {
				Lunch lunch = new Lunch();
				lunch.setmLunchId(cursor.getInt(cursor.getColumnIndex(LUNCH_TABLE_COLUMNS.COL_LUNCH_ID)));
				lunch.setmPulseId(cursor.getInt(cursor.getColumnIndex(LUNCH_TABLE_COLUMNS.COL_PULSE_ID)));
				lunch.setmPulseReadingAfter30Min(cursor.getInt(cursor.getColumnIndex(LUNCH_TABLE_COLUMNS.COL_THRITY_MIN_READING)));
				lunch.setmPulseReadingAfter60Min(cursor.getInt(cursor.getColumnIndex(LUNCH_TABLE_COLUMNS.COL_SIXTY_MIN_READING)));
				lunch.setmPulseReadingAfter90Min(cursor.getInt(cursor.getColumnIndex(LUNCH_TABLE_COLUMNS.COL_NINTY_MINUTE_READING)));
				lunch.setmPulseReadingBeforeLunch(cursor.getInt(cursor.getColumnIndex(LUNCH_TABLE_COLUMNS.COL_BEFORE_MEALS_READING)));
				lunch.setmPulseTakenDate(getDateFromPulseId(lunch.getmPulseId()));
				lunch.setmItemsHeHad(cursor.getString(cursor.getColumnIndex(LUNCH_TABLE_COLUMNS.COL_ITEMS_HE_HAD)));
				lunch.setmPulseTakenTime(cursor.getString(cursor.getColumnIndex(LUNCH_TABLE_COLUMNS.COL_PULSE_TAKEN_TIME)));
				lunch.setmMeals_reading_completed(cursor.getInt(cursor.getColumnIndex(LUNCH_TABLE_COLUMNS.COL_IS_MEALS_COMPLETED)));
				nonSyncedLunchdata.add(lunch);
			}
		}
		if(cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return nonSyncedLunchdata;
	}

	/**
	 * The pulse table has one row per day, holding its date and sync flag. Its _id is the pulse_id
	 * that the other three tables store.
	 */
	public static final class PULSE_TABLE_COLUMNS implements BaseColumns {
		public static final String TABLE_NAME = "pulse";
		public static final String COL_PULSE_ID = "_id";
		public static final String COL_PULSE_TAKEN_DATE = "pulse_taken_date";
		public static final String COL_IS_SYNCED = "sync_status";
		
		public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
				+ COL_PULSE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COL_IS_SYNCED + " INTEGER DEFAULT ( 0 ), "
				+ COL_PULSE_TAKEN_DATE + " DATETIME "
				+ ");";
	}
	
	/**
	 * Breakfast holds a single reading per row, linked to a day by pulse_id. Dinner uses the same
	 * layout.
	 */
	public static final class BREAKFAST_TABLE_COLUMNS implements BaseColumns {
		public static final String TABLE_NAME = "breakfast";
		public static final String COL_BREAKFAST_ID = "_id";
		public static final String COL_PULSE_VALUE = "pulse_value";
		public static final String COL_PULSE_ID = "pulse_id";
		public static final String COL_IS_SYNCED = "sync_status";
		public static final String COL_PULSE_TAKEN_TIME = "pulse_taken_time";
		
		public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
				+ COL_BREAKFAST_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COL_PULSE_ID + " INTEGER, "
				+ COL_IS_SYNCED + " INTEGER DEFAULT ( 0 ), "
				+ COL_PULSE_VALUE + " INTEGER, "
				+ COL_PULSE_TAKEN_TIME + " DATETIME "
				+ ");";
	}
	
	/**
	 * Same layout as breakfast. This create statement is also the one onUpgrade runs.
	 */
	public static final class DINNER_PULSE_COLUMNS implements BaseColumns {
		public static final String TABLE_NAME = "dinner";
		public static final String COL_PULSE_VALUE = "pulse_value";
		public static final String COL_IS_SYNCED = "sync_status";
		public static final String COL_PULSE_ID= "pulse_id";
		public static final String COL_PULSE_TAKEN_TIME = "pulse_taken_time";
		public static final String COL_DINNER_ID = "_id";
		
		public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
				+ COL_DINNER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COL_PULSE_ID + " INTEGER, "
				+ COL_IS_SYNCED + " INTEGER DEFAULT ( 0 ), "
				+ COL_PULSE_VALUE + " INTEGER, "
				+ COL_PULSE_TAKEN_TIME + " DATETIME "
				+ ");";
	}
	
	/**
	 * Lists unsynced dinner rows, filling in each row's date from its pulse row through
	 * getDateFromPulseId. It returns null when there are none.
	 */
	public List<Dinner> fetchNonSyncedDinnerPulseData() {
		List<Dinner> dinnerList = null;
		sqLiteDatabase = helper.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.query(DINNER_PULSE_COLUMNS.TABLE_NAME, null, DINNER_PULSE_COLUMNS.COL_IS_SYNCED + "=?", new String[]{String.valueOf(0)}, null, null, null);
		if(cursor != null && cursor.getCount() > 0) {
			dinnerList = new ArrayList<Dinner>();
			while(cursor.moveToNext()) {
				Dinner dinner = new Dinner();
				dinner.setDinner_id(cursor.getInt(cursor.getColumnIndex(DINNER_PULSE_COLUMNS.COL_DINNER_ID)));
				dinner.setDinner_pulse_reading(cursor.getInt(cursor.getColumnIndex(DINNER_PULSE_COLUMNS.COL_PULSE_VALUE)));
				dinner.setPulse_id(cursor.getInt(cursor.getColumnIndex(DINNER_PULSE_COLUMNS.COL_PULSE_ID)));
				dinner.setmPulseTakenDate(getDateFromPulseId(dinner.getPulse_id()));
				dinner.setPulse_taken_time(cursor.getString(cursor.getColumnIndex(DINNER_PULSE_COLUMNS.COL_PULSE_TAKEN_TIME)));
				dinnerList.add(dinner);
			}
		}
		if(cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return dinnerList;
	}

	/**
	 * Checks breakfast, then lunch, then dinner for rows with sync_status 0, and stops at the
	 * first table with a nonzero count. count(*) always returns one row, so getValueFromCursor
	 * reads the real count, and each cursor is closed before the next query.
	 */
	public boolean isAnyNonSyncedData() {
		boolean isAnyNonSyncedData = false;
		sqLiteDatabase = helper.getReadableDatabase();
		String breakfastRawQuery = "select count(*) from " + BREAKFAST_TABLE_COLUMNS.TABLE_NAME + " WHERE "+BREAKFAST_TABLE_COLUMNS.COL_IS_SYNCED+"=?";
		String lunchRawQuery = "select count(*) from " + LUNCH_TABLE_COLUMNS.TABLE_NAME + " WHERE "+LUNCH_TABLE_COLUMNS.COL_IS_SYNCED+"=?";
		String dinnerRawQuery = "select count(*) from " + DINNER_PULSE_COLUMNS.TABLE_NAME + " WHERE "+DINNER_PULSE_COLUMNS.COL_IS_SYNCED+"=?";
		
		Cursor cursor = sqLiteDatabase.rawQuery(breakfastRawQuery, new String[]{"0"});
		int count = getValueFromCursor(cursor);
		if(count > 0) {
			isAnyNonSyncedData = true;
		} else {
			cursor = sqLiteDatabase.rawQuery(lunchRawQuery, new String[]{"0"});
			count = getValueFromCursor(cursor);
			if(count > 0) {
				isAnyNonSyncedData = true;
			} else {
				cursor = sqLiteDatabase.rawQuery(dinnerRawQuery, new String[]{"0"});
				count = getValueFromCursor(cursor);
				if(count > 0) {
					isAnyNonSyncedData = true;
				}
			}
		}
		return isAnyNonSyncedData;
	}
	
}
