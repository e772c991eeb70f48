/*
 * Defines, as constants only, the schema and content-URI scheme for the three tables: rrs, hrvs
 * and session. Each nested entry class supplies a table name, a content URI under the shared
 * authority, list and single-item MIME types, column names, a full projection, and the CREATE and
 * DROP statements that DatabaseHelper runs. A static UriMatcher maps incoming content URIs to
 * integer codes, distinguishing a whole table from one row by a numeric id. Because the constants
 * are shared, a column renamed here must also be renamed in the DAO's hard-coded strings.
 */
package com.pritaren.stressdetective.db;

import android.content.ContentResolver;
import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;

public class DatabaseContract {

    public static final String AUTHORITY = "com.bulletproof.stressdetective.provider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * The leading space lets these join directly after a column name, producing fragments such as
     * "session_id INTEGER".
     */
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";

    public DatabaseContract() {
    }

    /**
     * Filled once in the static block below; match(uri) returns one of the codes that follow.
     */
    public static final UriMatcher URI_MATCHER;

    /**
     * Each table has a list code and a single-row code, and the values only need to be distinct
     * from each other.
     */
    public static final int RR_LIST = 1;
    public static final int RR_ID = 2;
    public static final int HRV_LIST = 5;
    public static final int HRV_ID = 6;
    public static final int SESSION_LIST = 10;
    public static final int SESSION_ID = 11;

    /**
     * Runs once when DatabaseContract loads. The nested TABLE_NAME values are compile-time
     * constants, so this does not force the nested classes to initialize.
     */
    static
    {
        // NO_MATCH makes any unregistered URI return -1, including the authority with no path.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY,RR_TABLE_ENTRY.TABLE_NAME, RR_LIST);
        URI_MATCHER.addURI(AUTHORITY,RR_TABLE_ENTRY.TABLE_NAME + "/#", RR_ID);
        URI_MATCHER.addURI(AUTHORITY,HRV_TABLE_ENTRY.TABLE_NAME, HRV_LIST);
        URI_MATCHER.addURI(AUTHORITY,HRV_TABLE_ENTRY.TABLE_NAME + "/#", HRV_ID);
        URI_MATCHER.addURI(AUTHORITY,"sessions", SESSION_LIST);
        URI_MATCHER.addURI(AUTHORITY,"sessions/#", SESSION_ID);
    }

    public static final class RR_TABLE_ENTRY implements BaseColumns
    {
        public RR_TABLE_ENTRY() {}

        public static final String SORT_ORDER_DEFAULT = "_id DESC";

        public static final String TABLE_NAME = "rrs";
        public static final Uri CONTENT_URI =
                Uri.withAppendedPath(DatabaseContract.CONTENT_URI, TABLE_NAME);

        /**
         * The cursor dir type describes a URI for many rows and the item type a URI for one row;
         * both carry the same vendor subtype.
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.com.pritaren.stressdetective.rr_entries";
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.com.pritaren.stressdetective.rr_entries";

        public static final String COL_SESSION_ID = "session_id";
        public static final String COL_RR_INTERVAL = "rr_interval";
        public static final String COL_LABEL = "label";


        /**
         * Lists every column, including _id from BaseColumns, so a cursor queried with it can read
         * any field.
         */
        public static final String[] PROJECTION_ALL = {_ID, COL_SESSION_ID, COL_RR_INTERVAL, COL_LABEL};

        /**
         * Builds "CREATE TABLE IF NOT EXISTS rrs (_id INTEGER PRIMARY KEY,session_id
         * INTEGER,rr_interval TEXT,label TEXT )". An INTEGER PRIMARY KEY aliases the rowid, so
         * inserts without _id get one assigned.
         */
        public static final String CREATE_TABLE_SQL =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                        _ID + INTEGER_TYPE + " PRIMARY KEY" + COMMA_SEP +
                        COL_SESSION_ID + INTEGER_TYPE + COMMA_SEP +
                        COL_RR_INTERVAL + TEXT_TYPE + COMMA_SEP +
                        COL_LABEL + TEXT_TYPE + " )";

        /**
         * IF EXISTS keeps the drop from failing when the table was never created.
         */
        public static final String DELETE_TABLE_SQL =
                "DROP TABLE IF EXISTS " + TABLE_NAME;

    }

    public static final class HRV_TABLE_ENTRY implements BaseColumns
    {
        public HRV_TABLE_ENTRY() {}

        public static final String SORT_ORDER_DEFAULT = "_id DESC";

        public static final String TABLE_NAME = "hrvs";
        public static final Uri CONTENT_URI =
                Uri.withAppendedPath(DatabaseContract.CONTENT_URI, TABLE_NAME);

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.com.pritaren.stressdetective.hrv_entries";
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.com.pritaren.stressdetective.hrv_entries";


        public static final String COL_SESSION_ID = "session_id";
        public static final String COL_TIME_INDEX = "time_index";
        public static final String COL_RMSSD = "rmssd";
        public static final String COL_LF = "lf";
        public static final String COL_HF = "hf";
        public static final String COL_HEARTRATE = "heart_rate";
        public static final String COL_HRV = "hrv";
        public static final String COL_PREDICTED_STRESS = "predicted_stress";
        public static final String COL_EXPECTED_STRESS = "expected_stress";
        public static final String COL_SRESS_SENSITIVITY = "stress_sensitivity";
        public static final String COL_INPUT_STATE = "input_state";
        public static final String COL_AGE_RANGE = "age_range";


        /**
         * Uses the same column order as CREATE_TABLE_SQL below.
         */
        public static final String[] PROJECTION_ALL = {_ID, COL_SESSION_ID,
                COL_TIME_INDEX, COL_RMSSD, COL_LF, COL_HF,
                COL_HEARTRATE, COL_HRV, COL_PREDICTED_STRESS, COL_EXPECTED_STRESS,
                COL_SRESS_SENSITIVITY, COL_INPUT_STATE, COL_AGE_RANGE };

        /**
         * Apart from _id and session_id, every column has TEXT affinity, so numbers are stored as
         * text and compare or sort textually ("100" sorts before "99").
         */
        public static final String CREATE_TABLE_SQL =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                        _ID + INTEGER_TYPE + " PRIMARY KEY" + COMMA_SEP +
                        COL_SESSION_ID + INTEGER_TYPE + COMMA_SEP +
                        COL_TIME_INDEX + TEXT_TYPE + COMMA_SEP +
                        COL_RMSSD + TEXT_TYPE + COMMA_SEP +
                        COL_LF + TEXT_TYPE + COMMA_SEP +
                        COL_HF + TEXT_TYPE + COMMA_SEP +
                        COL_HEARTRATE + TEXT_TYPE + COMMA_SEP +
                        COL_HRV + TEXT_TYPE + COMMA_SEP +
                        COL_PREDICTED_STRESS + TEXT_TYPE + COMMA_SEP +
                        COL_EXPECTED_STRESS + TEXT_TYPE + COMMA_SEP +
                        COL_SRESS_SENSITIVITY + TEXT_TYPE + COMMA_SEP +
                        COL_INPUT_STATE + TEXT_TYPE + COMMA_SEP +
                        COL_AGE_RANGE + TEXT_TYPE +
                        " )";

        public static final String DELETE_TABLE_SQL =
                "DROP TABLE IF EXISTS " + TABLE_NAME;

    }

    public static final class SESSION_TABLE_ENTRY implements BaseColumns
    {
        public SESSION_TABLE_ENTRY() {}

        public static final String SORT_ORDER_DEFAULT = "_id DESC";

        public static final String TABLE_NAME = "session";
        /**
         * Uses the path "sessions", not TABLE_NAME, so the URI agrees with the matcher's session
         * entries.
         */
        public static final Uri CONTENT_URI =
                Uri.withAppendedPath(DatabaseContract.CONTENT_URI, "sessions");

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.com.pritaren.stressdetective.session_entries";
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.com.pritaren.stressdetective.session_entries";


        public static final String COL_USER_ID = "user_id";
        public static final String COL_TYPE = "type";
        public static final String COL_START_TIME = "start_time";
        public static final String COL_END_TIME = "end_time";
        public static final String COL_START_DATE = "start_date";
        public static final String COL_END_DATE = "end_date";
        public static final String COL_DURATION = "duration";
        public static final String COL_LOCATION = "location";
        public static final String COL_IS_BASELINE = "is_baseline";
        public static final String COL_HR_BASELINE_AVG = "heart_rate_baseline_avg";
        public static final String COL_HRR = "hrr";
        public static final String COL_LF_NU_MIN = "lf_nu_min";
        public static final String COL_HR_AVG = "hr_avg";
        public static final String COL_HR_MAX = "hr_max";
        public static final String COL_HR_MIN = "hr_min";
        public static final String COL_HRV_AVG = "hrv_avg";
        public static final String COL_HRV_MAX = "hrv_max";
        public static final String COL_HRV_MIN = "hrv_min";
        public static final String COL_STRESS_AVG = "stress_avg";
        public static final String COL_STRESS_MAX = "stress_max";
        public static final String COL_STRESS_MIN = "stress_min";
        public static final String COL_RESILIENCE = "resilience";
        public static final String COL_STAMINA = "stamina";
        public static final String COL_WILLPOWER = "willpower";
        public static final String COL_SYNCED_STATUS = "is_synced";
        public static final String COL_UPLOAD_STATUS = "upload_status";
        public static final String COL_TAG = "tag";
        public static final String COL_ACCESSORY = "accessory";
        public static final String COL_RMSSD_AVG = "rmssd_avg";
        public static final String COL_RMSSD_MAX = "rmssd_max";
        public static final String COL_RMSSD_MIN = "rmssd_min";
        public static final String COL_LF_AVG = "lf_avg";
        public static final String COL_LF_MIN = "lf_min";
        public static final String COL_LF_MAX = "lf_max";
        public static final String COL_HF_AVG = "hf_avg";
        public static final String COL_HF_MIN = "hf_min";
        public static final String COL_HF_MAX = "hf_max";
        public static final String COL_LFOVERHF_AVG = "lfoverhr_avg";
        public static final String COL_LFOVERHF_MIN = "lfoverhf_min";
        public static final String COL_LFOVERHF_MAX = "lfoverhf_max";
        public static final String COL_RR_AVG = "rr_avg";
        public static final String COL_RR_MAX = "rr_max";
        public static final String COL_RR_MIN = "rr_min";

        /**
         * Includes user_id, which exists in the table even though DatabaseAccessObject never
         * writes it.
         */
        public static final String[] PROJECTION_ALL = {_ID, COL_USER_ID, COL_TYPE, COL_START_TIME, COL_END_TIME,
                COL_START_DATE, COL_END_DATE, COL_DURATION, COL_LOCATION, COL_IS_BASELINE,
                COL_HR_BASELINE_AVG, COL_HRR, COL_LF_NU_MIN, COL_HR_AVG,
                COL_HR_MAX, COL_HR_MIN, COL_HRV_AVG, COL_HRV_MAX, COL_HRV_MIN, COL_STRESS_AVG,
                COL_STRESS_MAX, COL_STRESS_MIN, COL_RESILIENCE, COL_STAMINA, COL_WILLPOWER,
                COL_SYNCED_STATUS, COL_UPLOAD_STATUS, COL_TAG, COL_ACCESSORY, COL_RMSSD_AVG, COL_RMSSD_MAX, COL_RMSSD_MIN,
                COL_LF_AVG, COL_LF_MAX, COL_LF_MIN, COL_HF_AVG, COL_HF_MAX, COL_HF_MIN, COL_LFOVERHF_AVG,
                COL_LFOVERHF_MAX, COL_LFOVERHF_MIN, COL_RR_AVG, COL_RR_MAX, COL_RR_MIN };

        /**
         * Only the id, type, duration, flag, status and score columns are INTEGER; the timing,
         * heart-rate and spectral figures are TEXT, following the same text-storage rule as the
         * hrvs table.
         */
        public static final String CREATE_TABLE_SQL =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                        _ID + INTEGER_TYPE + " PRIMARY KEY" + COMMA_SEP +
                        COL_USER_ID + INTEGER_TYPE + COMMA_SEP +
                        COL_TYPE + INTEGER_TYPE + COMMA_SEP +
                        COL_START_TIME + TEXT_TYPE + COMMA_SEP +
                        COL_END_TIME + TEXT_TYPE + COMMA_SEP +
                        COL_START_DATE + TEXT_TYPE + COMMA_SEP +
                        COL_END_DATE + TEXT_TYPE + COMMA_SEP +
                        COL_DURATION + INTEGER_TYPE + COMMA_SEP +
                        COL_LOCATION + TEXT_TYPE + COMMA_SEP +
                        COL_IS_BASELINE + INTEGER_TYPE + COMMA_SEP +
                        COL_HR_BASELINE_AVG + TEXT_TYPE + COMMA_SEP +
                        COL_HRR + TEXT_TYPE + COMMA_SEP +
                        COL_LF_NU_MIN + TEXT_TYPE + COMMA_SEP +
                        COL_HR_AVG + TEXT_TYPE + COMMA_SEP +
                        COL_HR_MAX + TEXT_TYPE + COMMA_SEP +
                        COL_HR_MIN + TEXT_TYPE + COMMA_SEP +
                        COL_HRV_AVG + TEXT_TYPE + COMMA_SEP +
                        COL_HRV_MAX + TEXT_TYPE + COMMA_SEP +
                        COL_HRV_MIN + TEXT_TYPE + COMMA_SEP +
                        COL_STRESS_AVG + TEXT_TYPE + COMMA_SEP +
                        COL_STRESS_MAX + TEXT_TYPE + COMMA_SEP +
                        COL_STRESS_MIN + TEXT_TYPE + COMMA_SEP +
                        COL_RESILIENCE + INTEGER_TYPE + COMMA_SEP +
                        COL_STAMINA + INTEGER_TYPE + COMMA_SEP +
                        COL_WILLPOWER + INTEGER_TYPE + COMMA_SEP +
                        COL_SYNCED_STATUS + INTEGER_TYPE + COMMA_SEP +
                        COL_UPLOAD_STATUS + INTEGER_TYPE + COMMA_SEP +
                        COL_TAG + TEXT_TYPE + COMMA_SEP +
                        COL_ACCESSORY + TEXT_TYPE + COMMA_SEP +
                        COL_RMSSD_AVG + TEXT_TYPE + COMMA_SEP +
                        COL_RMSSD_MAX + TEXT_TYPE + COMMA_SEP +
                        COL_RMSSD_MIN + TEXT_TYPE + COMMA_SEP +
                        COL_LF_AVG + TEXT_TYPE + COMMA_SEP +
                        COL_LF_MAX + TEXT_TYPE + COMMA_SEP +
                        COL_LF_MIN + TEXT_TYPE + COMMA_SEP +
                        COL_HF_AVG + TEXT_TYPE + COMMA_SEP +
                        COL_HF_MAX + TEXT_TYPE + COMMA_SEP +
                        COL_HF_MIN + TEXT_TYPE + COMMA_SEP +
                        COL_LFOVERHF_AVG + TEXT_TYPE + COMMA_SEP +
                        COL_LFOVERHF_MAX + TEXT_TYPE + COMMA_SEP +
                        COL_LFOVERHF_MIN + TEXT_TYPE + COMMA_SEP +
                        COL_RR_AVG + TEXT_TYPE + COMMA_SEP +
                        COL_RR_MAX + TEXT_TYPE + COMMA_SEP +
                        COL_RR_MIN + TEXT_TYPE + " )";

        /**
         * Used only on a version change, and it discards every stored session.
         */
        public static final String DELETE_TABLE_SQL =
                "DROP TABLE IF EXISTS " + TABLE_NAME;

    }

}
