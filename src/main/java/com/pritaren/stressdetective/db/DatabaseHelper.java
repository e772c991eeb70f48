/*
 * Opens the app's SQLite file "data.db" through one shared helper, creating the rrs, hrvs and
 * session tables from DatabaseContract's SQL when the file is new. Any version change, whether up
 * or down, drops all three tables and recreates them empty, so stored data is lost whenever
 * DATABASE_VERSION differs from the file's version.
 */
package com.pritaren.stressdetective.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pritaren.stressdetective.db.DatabaseContract.HRV_TABLE_ENTRY;
import com.pritaren.stressdetective.db.DatabaseContract.RR_TABLE_ENTRY;
import com.pritaren.stressdetective.db.DatabaseContract.SESSION_TABLE_ENTRY;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "data.db";
    public static final int DATABASE_VERSION = 3;

    private static DatabaseHelper sInstance;

    /**
     * Synchronized, so concurrent first calls build only one helper; it keeps the application
     * context rather than the caller's.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DatabaseHelper(context.getApplicationContext());
        }

        return sInstance;
    }

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(RR_TABLE_ENTRY.CREATE_TABLE_SQL);
        db.execSQL(HRV_TABLE_ENTRY.CREATE_TABLE_SQL);
        db.execSQL(SESSION_TABLE_ENTRY.CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL(RR_TABLE_ENTRY.DELETE_TABLE_SQL);
        db.execSQL(HRV_TABLE_ENTRY.DELETE_TABLE_SQL);
        db.execSQL(SESSION_TABLE_ENTRY.DELETE_TABLE_SQL);
        onCreate(db);

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade takes the same drop-and-recreate path as an upgrade, rather than the default
        // behaviour of throwing.
        onUpgrade(db, oldVersion, newVersion);
    }
}
