/*
 * Stores and reads stress-measurement sessions and their per-sample RR-interval and HRV rows in
 * the app's SQLite database. The constructor only fetches the shared DatabaseHelper. open() must
 * run before any insert, update, delete or query method, because they all use mDatabase, which
 * stays null until then. Writes copy a model object's getters into ContentValues whose keys repeat
 * the column names in DatabaseContract. Reads return Cursors built from the nested constant
 * classes, and the caller must close them. Deleting a session removes nothing else: its rrs and
 * hrvs rows need their own delete calls.
 */
package com.pritaren.stressdetective.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.pritaren.stressdetective.models.HrvRecord;
import com.pritaren.stressdetective.models.RrRecord;
import com.pritaren.stressdetective.models.SessionRecord;

public class DatabaseAccessObject {

    // Database variables
    private SQLiteDatabase mDatabase;
    /**
     * mDbHelper is the process-wide singleton from DatabaseHelper.getInstance, so every instance
     * of this class shares it and the connection it hands out.
     */
    private DatabaseHelper mDbHelper;

    /**
     * Table and sort for getAllHrvs; "_id DESC" returns the highest row id first, which is the
     * newest row under SQLite's usual rowid assignment.
     */
    public static final class AllHrvsQuery {
        public static final String TABLE = "hrvs";
        public static final String SORT_ORDER = "_id DESC";

    }

    public static final class AllRrsQuery {
        public static final String TABLE = "rrs";
        public static final String SORT_ORDER = "_id DESC";

    }

    public static final class AllSessionsQuery {
        public static final String TABLE = "session";
        public static final String SORT_ORDER = "_id DESC";
        /**
         * getAllSessions returns only these columns, so a caller needing any other session value
         * must use getSession, whose projection is every column.
         */
        public static final String[] PROJECTION = {
                "_id",
                "start_date",
                "start_time",
                "tag"
        };
    }

    public static final class SessionQuery {
        public static final String TABLE = "session";

        // null selects every column
        public static final String[] PROJECTION = null;
        /**
         * LIKE compares the integer _id as text, so an argument such as "12" matches only the row
         * whose _id is 12.
         */
        public static final String SELECTION = "_id LIKE ?";
        public static final String SORT_ORDER = "_id DESC";
    }

    public static final class AllRrsInASession {
        public static final String TABLE = "rrs";
        /**
         * This projection has no _id, so a cursor from getAllRrsInASession carries no row id
         * column.
         */
        public static final String[] PROJECTION = {
                "session_id",
                "label",
                "rr_interval"
        };
        public static final String SORT_ORDER = "_id DESC";
        public static final String selection = " ? LIKE ?";
    }

    public static final class AllHrvsInASessionQuery {
        public static final String TABLE = "hrvs";

        /**
         * The same columns insertHrvRecord writes, in the same order, without _id.
         */
        public static final String[] PROJECTION = {
                "session_id",
                "age_range",
                "expected_stress",
                "heart_rate",
                "hf",
                "hrv",
                "input_state",
                "lf",
                "predicted_stress",
                "rmssd",
                "stress_sensitivity",
                "time_index"
        };

        public static final String SORT_ORDER = "_id DESC";
        public static final String selection = " ? LIKE ?";
    }

    public DatabaseAccessObject(Context context) {
        // No connection is opened here; that waits for open().
        mDbHelper = DatabaseHelper.getInstance(context);
    }

    // open db
    public void open() throws SQLException {
        // On first use this creates or upgrades the file through DatabaseHelper's callbacks; later
        // calls return the helper's cached connection.
        mDatabase = mDbHelper.getWritableDatabase();
    }

    // close db
    public void close() {
        // Closing the shared helper closes the connection for every instance of this class.
        // mDatabase keeps its old reference, so open() must run again before further calls.
        mDbHelper.close();
    }

    public SQLiteDatabase getWritableDatabase() {
        // Calls open() every time, so this works even if the object was never opened.
        open();
        return mDatabase;
    }


    public long insertRrRecord(RrRecord rrRecord) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("rr_interval", rrRecord.getRrInterval()); // rr_interval column
        contentValues.put("label", rrRecord.getLabel()); // label column
        contentValues.put("session_id", rrRecord.getSessionId());

        // Returns the new row id, or -1 if SQLite rejects the row; _id is left out so SQLite
        // assigns it.
        return mDatabase.insert("rrs", null, contentValues);

    }

    public void deleteSessionRecord(String sessionId){
        String[] selectionArgs = { sessionId };
        // Only the session row goes, because the schema has no foreign keys or cascades. "_ID"
        // matches the _id column because SQLite column names are case-insensitive.
        mDatabase.delete("session","_ID = ?", selectionArgs);
    }

    public void deleteSessionRrs(String sessionId){
        String[] selectionArgs = { sessionId };
        // session_id has INTEGER affinity, so a numeric string such as "7" is converted to 7
        // before the comparison and matches rows stored as integers.
        mDatabase.delete("rrs","session_id = ?", selectionArgs);
    }

    public void deleteSessionHrvs(String sessionId){
        String[] selectionArgs = { sessionId };
        mDatabase.delete("hrvs","session_id = ?", selectionArgs);
    }

    public long insertSessionRecord(SessionRecord sessionRecord) {
        // Neither _id nor user_id is set here, so SQLite assigns _id and user_id is stored as
        // null.
        ContentValues contentValues = new ContentValues();
        contentValues.put("accessory", sessionRecord.getAccessory()); // accessory name column
        contentValues.put("duration", sessionRecord.getDuration());
        contentValues.put("start_time", sessionRecord.getStartTime()); // start time column
        contentValues.put("end_time", sessionRecord.getEndTime()); // end time column
        contentValues.put("start_date", sessionRecord.getStartDate()); // start date column
        contentValues.put("end_date", sessionRecord.getEndDate()); // end date column
        contentValues.put("heart_rate_baseline_avg", sessionRecord.getHrBaselineAvg()); // Baseline avg hr
        contentValues.put("is_baseline", sessionRecord.getIsBaseline());// Is baseline
        contentValues.put("hr_avg", sessionRecord.getHrAvg()); // Heart rate average
        contentValues.put("hr_max", sessionRecord.getHrMax()); // Heart rate max column
        contentValues.put("hr_min", sessionRecord.getHrMin()); // Heart rate min column
        contentValues.put("hrr", sessionRecord.getHrr());
        contentValues.put("hrv_avg", sessionRecord.getHrvAvg());
        contentValues.put("hrv_max", sessionRecord.getHrvMax());
        contentValues.put("hrv_min", sessionRecord.getHrvMin());
        contentValues.put("lf_nu_min", sessionRecord.getLfNuMin());
        contentValues.put("location" , sessionRecord.getLocation());
        contentValues.put("resilience" , sessionRecord.getResilience());
        contentValues.put("stamina", sessionRecord.getStamina());
        contentValues.put("willpower", sessionRecord.getWillpower());
        contentValues.put("stress_avg", sessionRecord.getStressAvg());
        contentValues.put("stress_max", sessionRecord.getStressMax());
        contentValues.put("stress_min" , sessionRecord.getStressMin());
        contentValues.put("is_synced", sessionRecord.getSyncedStatus());
        contentValues.put("upload_status" , sessionRecord.getUploadStatus());
        contentValues.put("tag", sessionRecord.getTag());
        contentValues.put("type", sessionRecord.getType());
        contentValues.put("rmssd_avg", sessionRecord.getRmssdAvg());
        contentValues.put("rmssd_max", sessionRecord.getRmssdMax());
        contentValues.put("rmssd_min", sessionRecord.getRmssdMin());
        contentValues.put("lf_avg", sessionRecord.getLfAvg());
        contentValues.put("lf_max", sessionRecord.getLfMax());
        contentValues.put("lf_min", sessionRecord.getLfMin());
        contentValues.put("hf_avg", sessionRecord.getHfAvg());
        contentValues.put("hf_max", sessionRecord.getHfMax());
        contentValues.put("hf_min", sessionRecord.getHfMin());
        // The key "lfoverhr_avg" is the same string as DatabaseContract's COL_LFOVERHF_AVG, so it
        // names an existing column.
        contentValues.put("lfoverhr_avg", sessionRecord.getLfOverHfAvg());
        contentValues.put("lfoverhf_max", sessionRecord.getLfOverHfMax());
        contentValues.put("lfoverhf_min", sessionRecord.getLfOverHfMin());
        contentValues.put("rr_avg", sessionRecord.getRrAvg());
        contentValues.put("rr_max", sessionRecord.getRrMax());
        contentValues.put("rr_min", sessionRecord.getRrMin());

        return mDatabase.insert("session", null, contentValues);
    }

    public long updateSessionRecord(SessionRecord sessionRecord) {
        ContentValues contentValues = new ContentValues();
        // The target row is chosen by the record's session id, and every column below is
        // overwritten with the record's current value.
        String sessionId = sessionRecord.getSessionId();
        String[] selectionArgs = { sessionId };
        // This column list matches insertSessionRecord one for one; a column added to only one of
        // them is never written by the other.
        contentValues.put("accessory", sessionRecord.getAccessory()); // accessory name column
        contentValues.put("duration", sessionRecord.getDuration());
        contentValues.put("start_time", sessionRecord.getStartTime()); // start time column
        contentValues.put("end_time", sessionRecord.getEndTime()); // end time column
        contentValues.put("start_date", sessionRecord.getStartDate()); // start date column
        contentValues.put("end_date", sessionRecord.getEndDate()); // end date column
        contentValues.put("heart_rate_baseline_avg", sessionRecord.getHrBaselineAvg()); // Baseline avg hr
        contentValues.put("is_baseline", sessionRecord.getIsBaseline());// Is baseline
        contentValues.put("hr_avg", sessionRecord.getHrAvg()); // Heart rate average
        contentValues.put("hr_max", sessionRecord.getHrMax()); // Heart rate max column
        contentValues.put("hr_min", sessionRecord.getHrMin()); // Heart rate min column
        contentValues.put("hrr", sessionRecord.getHrr());
        contentValues.put("hrv_avg", sessionRecord.getHrvAvg());
        contentValues.put("hrv_max", sessionRecord.getHrvMax());
        contentValues.put("hrv_min", sessionRecord.getHrvMin());
        contentValues.put("lf_nu_min", sessionRecord.getLfNuMin());
        contentValues.put("location" , sessionRecord.getLocation());
        contentValues.put("resilience" , sessionRecord.getResilience());
        contentValues.put("stamina", sessionRecord.getStamina());
        contentValues.put("willpower", sessionRecord.getWillpower());
        contentValues.put("stress_avg", sessionRecord.getStressAvg());
        contentValues.put("stress_max", sessionRecord.getStressMax());
        contentValues.put("stress_min" , sessionRecord.getStressMin());
        contentValues.put("is_synced", sessionRecord.getSyncedStatus());
        contentValues.put("upload_status" , sessionRecord.getUploadStatus());
        contentValues.put("tag", sessionRecord.getTag());
        contentValues.put("type", sessionRecord.getType());
        contentValues.put("rmssd_avg", sessionRecord.getRmssdAvg());
        contentValues.put("rmssd_max", sessionRecord.getRmssdMax());
        contentValues.put("rmssd_min", sessionRecord.getRmssdMin());
        contentValues.put("lf_avg", sessionRecord.getLfAvg());
        contentValues.put("lf_max", sessionRecord.getLfMax());
        contentValues.put("lf_min", sessionRecord.getLfMin());
        contentValues.put("hf_avg", sessionRecord.getHfAvg());
        contentValues.put("hf_max", sessionRecord.getHfMax());
        contentValues.put("hf_min", sessionRecord.getHfMin());
        contentValues.put("lfoverhr_avg", sessionRecord.getLfOverHfAvg());
        contentValues.put("lfoverhf_max", sessionRecord.getLfOverHfMax());
        contentValues.put("lfoverhf_min", sessionRecord.getLfOverHfMin());
        contentValues.put("rr_avg", sessionRecord.getRrAvg());
        contentValues.put("rr_max", sessionRecord.getRrMax());
        contentValues.put("rr_min", sessionRecord.getRrMin());

        // Returns the number of rows changed: 1 when a session with that id exists, 0 when none
        // does.
        return mDatabase.update(
                "session",
                contentValues,
                "_ID = ?",
                selectionArgs);
    }

    public long insertHrvRecord(HrvRecord hrvRecord) {

        ContentValues contentValues = new ContentValues();
        // Every column except session_id is declared TEXT, so numeric getter values are stored as
        // their text form.
        contentValues.put("session_id", hrvRecord.getSessionId());
        contentValues.put("age_range", hrvRecord.getAgeRange());
        contentValues.put("expected_stress", hrvRecord.getExpectedStress());
        contentValues.put("heart_rate", hrvRecord.getHeartRate());
        contentValues.put("hf", hrvRecord.getHf());
        contentValues.put("hrv", hrvRecord.getHrv());
        contentValues.put("input_state", hrvRecord.getInputState());
        contentValues.put("lf", hrvRecord.getLf());
        contentValues.put("predicted_stress", hrvRecord.getPredictedStress());
        contentValues.put("rmssd", hrvRecord.getRmssd());
        contentValues.put("stress_sensitivity", hrvRecord.getStressSensitivity());
        contentValues.put("time_index", hrvRecord.getTimeIndex());

        return mDatabase.insert("hrvs", null, contentValues);

    }

    // Query methods returning cursors
    public Cursor getAllSessions() {
        // Returns an open cursor the caller must close; it fails if open() has not run.
        Cursor cursor = mDatabase.query(AllSessionsQuery.TABLE, AllSessionsQuery.PROJECTION, null, null, null, null, AllSessionsQuery.SORT_ORDER);
        return cursor;
    }

    public Cursor getAllRrs() {
        Cursor cursor = mDatabase.query(AllRrsQuery.TABLE, null, null, null, null, null, AllRrsQuery.SORT_ORDER);
        return cursor;
    }
    public Cursor getAllHrvs() {
        Cursor cursor = mDatabase.query(AllHrvsQuery.TABLE, null, null, null, null, null, AllHrvsQuery.SORT_ORDER);
        return cursor;
    }
    public Cursor getSession(String rowId) {
        String[] selectionArgs = {rowId};

        // A null rowId becomes a null bind argument, which Android rejects with an
        // IllegalArgumentException before the query runs.
        Cursor cursor = mDatabase.query(SessionQuery.TABLE, SessionQuery.PROJECTION, SessionQuery.SELECTION, selectionArgs, null, null, SessionQuery.SORT_ORDER);
        return cursor;
    }

    public Cursor getAllRrsInASession(String rowId) {
        String selection = "session_id = ?";
        // String.valueOf turns a null rowId into the text "null" rather than failing.
        String[] selectionArgs = { String.valueOf(rowId) };

        Cursor cursor = mDatabase.query(AllRrsInASession.TABLE, AllRrsInASession.PROJECTION, selection, selectionArgs, null, null, AllRrsInASession.SORT_ORDER);
        return cursor;
    }
    public Cursor getAllHrvsInASession(String rowId) {

        String selection = "session_id = ?";
        String[] selectionArgs = { String.valueOf(rowId) };

        // Works like getAllRrsInASession but on the hrvs table; each row's columns follow
        // AllHrvsInASessionQuery.PROJECTION.
        Cursor cursor = mDatabase.query(AllHrvsInASessionQuery.TABLE, AllHrvsInASessionQuery.PROJECTION, selection, selectionArgs, null, null, AllHrvsInASessionQuery.SORT_ORDER);
        return cursor;
    }

}
