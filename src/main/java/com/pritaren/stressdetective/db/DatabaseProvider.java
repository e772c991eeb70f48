/*
 * Maps each URI through DatabaseContract.URI_MATCHER to one of three tables (RR, HRV, session),
 * each in a list form and a single-row form. query reads through the shared DatabaseHelper
 * instance and narrows single-row URIs to the id in their last path segment. getType reports the
 * matching list or item MIME type. insert, update and delete throw UnsupportedOperationException
 * for any URI, matched or not.
 */
package com.pritaren.stressdetective.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.pritaren.stressdetective.db.DatabaseContract.HRV_TABLE_ENTRY;
import com.pritaren.stressdetective.db.DatabaseContract.RR_TABLE_ENTRY;
import com.pritaren.stressdetective.db.DatabaseContract.SESSION_TABLE_ENTRY;

/**
 * Serves DatabaseContract's URIs from the database that DatabaseAccessObject writes. Read only:
 * the app writes through DatabaseAccessObject.
 */
public class DatabaseProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Nothing is set up here; the database is first reached through DatabaseHelper.getInstance
        // in query.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        int match = DatabaseContract.URI_MATCHER.match(uri);
        String table;
        // A table's list and id URIs share one case, and the id cases get their extra filter
        // below. An unmatched URI throws before the database is touched.
        switch (match) {
            case DatabaseContract.RR_LIST:
            case DatabaseContract.RR_ID:
                table = RR_TABLE_ENTRY.TABLE_NAME;
                break;
            case DatabaseContract.HRV_LIST:
            case DatabaseContract.HRV_ID:
                table = HRV_TABLE_ENTRY.TABLE_NAME;
                break;
            case DatabaseContract.SESSION_LIST:
            case DatabaseContract.SESSION_ID:
                table = SESSION_TABLE_ENTRY.TABLE_NAME;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (match == DatabaseContract.RR_ID || match == DatabaseContract.HRV_ID
                || match == DatabaseContract.SESSION_ID) {
            // The caller's own selection is kept and joined with the id clause. For example,
            // selection "start > ?" with args {"5"} on a URI ending in /7 becomes "(start > ?) AND
            // (_id = ?)" with args {"5","7"}. With a null selection, only "_id = ?" remains. The
            // id is bound as an argument and is not pasted into the SQL.
            selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
                    new String[]{uri.getLastPathSegment()});
        }
        Cursor cursor = DatabaseHelper.getInstance(getContext()).getReadableDatabase()
                .query(table, projection, selection, selectionArgs, null, null, sortOrder);
        // Ties the cursor to this URI, so observers are told of changes whenever something calls
        // notifyChange for it; this class makes no such call.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (DatabaseContract.URI_MATCHER.match(uri)) {
            case DatabaseContract.RR_LIST:
                return RR_TABLE_ENTRY.CONTENT_TYPE;
            case DatabaseContract.RR_ID:
                return RR_TABLE_ENTRY.CONTENT_ITEM_TYPE;
            case DatabaseContract.HRV_LIST:
                return HRV_TABLE_ENTRY.CONTENT_TYPE;
            case DatabaseContract.HRV_ID:
                return HRV_TABLE_ENTRY.CONTENT_ITEM_TYPE;
            case DatabaseContract.SESSION_LIST:
                return SESSION_TABLE_ENTRY.CONTENT_TYPE;
            case DatabaseContract.SESSION_ID:
                return SESSION_TABLE_ENTRY.CONTENT_ITEM_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Read only: " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Read only: " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Read only: " + uri);
    }
}
