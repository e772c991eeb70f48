/*
 * Runs database writes and CSV exports of heart readings on the IntentService worker thread.
 * Static start helpers put an action string and an optional record or session id into an Intent
 * and queue it. onHandleIntent then dispatches on that action to a handler that opens a
 * DatabaseAccessObject and runs an insert, update or delete. Export handlers query RR and HRV
 * rows, write them as CSV under fixed names in the external cache directory, and open an email
 * chooser with the files attached. Because the names are fixed, each export truncates and replaces
 * the previous file of the same kind.
 */
package com.pritaren.stressdetective;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.opencsv.CSVWriter;
import com.pritaren.stressdetective.db.DatabaseAccessObject;
import com.pritaren.stressdetective.models.HrvRecord;
import com.pritaren.stressdetective.models.RrRecord;
import com.pritaren.stressdetective.models.SessionRecord;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class DatabaseIntentService extends IntentService {
    /**
     * onHandleIntent dispatches only on these action strings, so a new operation needs a constant,
     * a start helper and a matching branch there. Only string equality matters, so the mix of '_'
     * and '.' separators has no effect.
     */
    private static final String ACTION_INSERT_RR = "com.pritaren.stressdetective.action.INSERT_RR";
    private static final String ACTION_INSERT_HRV = "com.pritaren.stressdetective.action.INSERT_HRV";
    private static final String ACTION_INSERT_SESSION = "com.pritaren.stressdetective.action.INSERT.SESSION";
    private static final String ACTION_DELETE_SESSION = "com.pritaren.stressdetective.action.DELETE.SESSION";
    private static final String ACTION_UPDATE_SESSION =
            "com.pritaren.stressdetective.action.UPDATE.SESSION";

    //email actions
    private static final String ACTION_EMAIL_ALL_RRS = "com.pritaren.stressdetective.action.EMAIL.ALLRRS";
    private static final String ACTION_EMAIL_ALL_HRVS = "com.pritaren.stressdetective.action.EMAIL.ALLHRVS";
    private static final String ACTION_EMAIL_SESSION = "com.pritaren.stressdetective.action.EMAIL.SESSION";


    /**
     * Carries the Parcelable record for insert and update actions. The receiving branch reads it
     * as the type its action implies, so the record type must match the action used to send it.
     */
    public static final String EXTRA_RECORD = "com.pritaren.stressdetective.extra.RECORD";
    /**
     * Session id as a String, read by the delete-session and email-session branches.
     */
    public static final String EXTRA_SESSION_ID_STR = "com.pritaren.stressdetective.extra.SESSIONID";
    private static final String TAG = DatabaseIntentService.class.getSimpleName();
    /**
     * The per-session and whole-table exports share these two names, so a later export of either
     * kind overwrites the earlier file in the cache directory.
     */
    private static final String RR_FILE_NAME = "rrs.csv";
    private static final String HRV_FILE_NAME = "hrvs.csv";


    /**
     * Like every start helper here, this only queues the Intent with startService and returns. The
     * database write happens later on the worker thread, so the record is not yet stored when this
     * method returns.
     */
    public static void startActionInsertRr(Context context, RrRecord record) {
        Intent intent = new Intent(context, DatabaseIntentService.class);
        intent.setAction(ACTION_INSERT_RR);
        intent.putExtra(EXTRA_RECORD, record);
        context.startService(intent);
    }

    public static void startActionInsertHrv(Context context, HrvRecord record) {
        Intent intent = new Intent(context, DatabaseIntentService.class);
        intent.setAction(ACTION_INSERT_HRV);
        intent.putExtra(EXTRA_RECORD, record);
        context.startService(intent);
    }

    public static void startActionInsertSession(Context context, SessionRecord record) {
        Intent intent = new Intent(context, DatabaseIntentService.class);
        intent.setAction(ACTION_INSERT_SESSION);
        intent.putExtra(EXTRA_RECORD, record);
        context.startService(intent);
    }

    /**
     * Deleting needs only the id, so no record is parceled.
     */
    public static void startActionDeleteSession(Context context, String sessionId) {
        Intent intent = new Intent(context, DatabaseIntentService.class);
        intent.setAction(ACTION_DELETE_SESSION);
        intent.putExtra(EXTRA_SESSION_ID_STR, sessionId);
        context.startService(intent);
    }

    public static void startActionUpdateSession(Context context, SessionRecord record) {
        Intent intent = new Intent(context, DatabaseIntentService.class);
        intent.setAction(ACTION_UPDATE_SESSION);
        intent.putExtra(EXTRA_RECORD, record);
        context.startService(intent);
    }



    /**
     * No extras are needed because the export reads the whole RR table.
     */
    public static void startActionEmailAllRrs(Context context) {
        Intent intent = new Intent(context, DatabaseIntentService.class);
        intent.setAction(ACTION_EMAIL_ALL_RRS);
        context.startService(intent);
    }

    public static void startActionEmailAllHrvs(Context context) {
        Intent intent = new Intent(context, DatabaseIntentService.class);
        intent.setAction(ACTION_EMAIL_ALL_HRVS);
        context.startService(intent);
    }

    public static void startActionEmailSession(Context context, String sessionId) {
        Intent intent = new Intent(context, DatabaseIntentService.class);
        intent.setAction(ACTION_EMAIL_SESSION);
        intent.putExtra(EXTRA_SESSION_ID_STR, sessionId);
        context.startService(intent);
    }



    /**
     * The name passed to super labels the worker thread that IntentService creates.
     */
    public DatabaseIntentService() {
        super("DatabaseIntentService");
    }


    /**
     * IntentService hands intents to this method one at a time, in arrival order, on a single
     * background thread. An insert queued before an export is therefore stored before the export
     * queries the table.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // The platform may deliver a null intent when it restarts the service. Any action not
        // matched below is ignored without error.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_INSERT_RR.equals(action)) {
                // getExtras() is dereferenced directly. This holds for intents built by the start
                // helpers, which always add the extra for this action.
                final RrRecord record = intent.getExtras().getParcelable(EXTRA_RECORD);
                handleActionInsertRr(record);
            } else if (ACTION_INSERT_HRV.equals(action)) {
                final HrvRecord record = intent.getExtras().getParcelable(EXTRA_RECORD);
                handleActionInsertHrv(record);
            } else if (ACTION_INSERT_SESSION.equals(action)) {
                final SessionRecord record = intent.getExtras().getParcelable(EXTRA_RECORD);
                handleActionInsertSession(record);
            } else if (ACTION_UPDATE_SESSION.equals(action)) {
                final SessionRecord record = intent.getExtras().getParcelable(EXTRA_RECORD);
                handleActionUpdateSession(record);
            } else if (ACTION_DELETE_SESSION.equals(action)) {
                final String sessionId = intent.getExtras().getString(EXTRA_SESSION_ID_STR);
                handleActionDeleteSession(sessionId);
            } else if (ACTION_EMAIL_ALL_RRS.equals(action)) {
                handleActionEmailAllRrs();
            } else if (ACTION_EMAIL_ALL_HRVS.equals(action)) {
                handleActionEmailAllHrvs();
            } else if (ACTION_EMAIL_SESSION.equals(action)) {
                final String sessionId = intent.getExtras().getString(EXTRA_SESSION_ID_STR);
                handleActionEmailSession(sessionId);
            }
        }
    }





    /**
     * Handle action ACTION_INSERT_SESSION in the provided background thread with the provided
     * parameters.
     */
    private void handleActionInsertSession(SessionRecord record) {
        // Each handler builds and opens its own DAO because no database state is kept between
        // intents.
        DatabaseAccessObject dao = new DatabaseAccessObject(getApplicationContext());
        dao.open();
        dao.insertSessionRecord(record);
    }

    /**
     * Removes the session row, then its RR rows, then its HRV rows, all keyed by the same id, so
     * the session's readings go with it.
     */
    private void handleActionDeleteSession(String sessionId) {
        DatabaseAccessObject dao = new DatabaseAccessObject(getApplicationContext());
        dao.open();
        dao.deleteSessionRecord(sessionId);
        dao.deleteSessionRrs(sessionId);
        dao.deleteSessionHrvs(sessionId);
    }

    private void handleActionUpdateSession(SessionRecord record) {
        DatabaseAccessObject dao = new DatabaseAccessObject(getApplicationContext());
        dao.open();
        dao.updateSessionRecord(record);
    }

    private void handleActionInsertRr(RrRecord record) {
        DatabaseAccessObject dao = new DatabaseAccessObject(getApplicationContext());
        dao.open();
        dao.insertRrRecord(record);
    }

    private void handleActionInsertHrv(HrvRecord record) {
        DatabaseAccessObject dao = new DatabaseAccessObject(getApplicationContext());
        dao.open();
        dao.insertHrvRecord(record);
    }

    /**
     * Writes both CSV files first and sends them together as one multi-attachment message.
     */
    private void handleActionEmailSession(String sessionId) {
        File hrvFile = createHrvFile(sessionId);
        File rrFile = createRrFile(sessionId);

        // If either file failed to write, its helper returned null and nothing is sent, with no
        // message to the user.
        if (hrvFile != null && rrFile != null) {
            final Intent emailIntent = new Intent(
                    android.content.Intent.ACTION_SEND_MULTIPLE);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Records");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Records");
            ArrayList<Uri> uris = new ArrayList<Uri>();
            uris.add(Uri.fromFile(hrvFile));
            uris.add(Uri.fromFile(rrFile));
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

            // A Service is not an Activity context, so the chooser needs FLAG_ACTIVITY_NEW_TASK to
            // be started from here.
            Intent chooser = Intent.createChooser(emailIntent, "Send mail...");
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(chooser);
        }
    }

    /**
     * Writes a header row plus one row per RR reading of the session, and returns the file, or
     * null on an IOException.
     */
    private File createRrFile(String sessionId) {
        DatabaseAccessObject dao = new DatabaseAccessObject(getApplicationContext());
        dao.open();
        Cursor readings = dao.getAllRrsInASession(sessionId);

        File rrFile = new File(getExternalCacheDir(), RR_FILE_NAME);

        try {
            // The boolean result is ignored. If the file already exists, FileWriter truncates it,
            // so stale rows never remain.
            rrFile.createNewFile();
            // Makes the file readable by all users (ownerOnly false), so the app that receives the
            // file URI can open it.
            rrFile.setReadable(true, false);
            CSVWriter csvWrite = new CSVWriter(new FileWriter(rrFile));

            String[] headRow = {"session_id", "rr_interval", "label"};
            csvWrite.writeNext(headRow);

            // The cursor starts before its first row, so moveToNext visits every row. A session
            // with no readings yields a file holding only the header.
            while (readings.moveToNext()) {
                // Columns are looked up by name, so the field order here must match headRow for
                // the CSV to line up.
                String[] dataRow = {
                        readings.getString(readings.getColumnIndex("session_id")),
                        readings.getString(readings.getColumnIndex("rr_interval")),
                        readings.getString(readings.getColumnIndex("label")),
                };
                csvWrite.writeNext(dataRow);
            }


            // Closing flushes the buffered writer. A file that is never closed may be missing its
            // last rows.
            csvWrite.close();

        } catch (IOException e) {
            // Null tells handleActionEmailSession that this file is unusable.
            rrFile = null;
        } finally {
            // The cursor is closed on both the success path and the failure path.
            readings.close();
            // null when writing failed
            return rrFile;
        }
    }

    /**
     * Works the same way as createRrFile but for HRV readings, with twelve columns per row.
     */
    private File createHrvFile(String sessionId) {
        DatabaseAccessObject dao = new DatabaseAccessObject(getApplicationContext());
        dao.open();
        Cursor readings = dao.getAllHrvsInASession(sessionId);

        File hrvFile = new File(getExternalCacheDir(), HRV_FILE_NAME);

        try {
            hrvFile.createNewFile();
            hrvFile.setReadable(true, false);
            CSVWriter csvWrite = new CSVWriter(new FileWriter(hrvFile));

            // This header order must match the order of the dataRow fields below. Adding a column
            // means changing both lists.
            String[] headRow = {"session_id",
                    "time_index",
                    "rmssd",
                    "lf",
                    "hf",
                    "heart_rate",
                    "hrv",
                    "predicted_stress",
                    "expected_stress",
                    "stress_sensitivity",
                    "input_state",
                    "age_range"};

            csvWrite.writeNext(headRow);

            while (readings.moveToNext()){
                String[] dataRow = {
                        readings.getString(readings.getColumnIndex("session_id")),
                        readings.getString(readings.getColumnIndex("time_index")),
                        readings.getString(readings.getColumnIndex("rmssd")),
                        readings.getString(readings.getColumnIndex("lf")),
                        readings.getString(readings.getColumnIndex("hf")),
                        readings.getString(readings.getColumnIndex("heart_rate")),
                        readings.getString(readings.getColumnIndex("hrv")),
                        readings.getString(readings.getColumnIndex("predicted_stress")),
                        readings.getString(readings.getColumnIndex("expected_stress")),
                        readings.getString(readings.getColumnIndex("stress_sensitivity")),
                        readings.getString(readings.getColumnIndex("input_state")),
                        readings.getString(readings.getColumnIndex("age_range")),
                };
                csvWrite.writeNext(dataRow);
            }

            csvWrite.close();

        } catch (IOException e) {
            hrvFile = null;
        } finally {
            readings.close();
            // null when writing failed
            return hrvFile;
        }
    }

    /**
     * Exports RR readings from every session to the shared RR file, then offers it as a single
     * attachment.
     */
    private void handleActionEmailAllRrs() {
        DatabaseAccessObject dao = new DatabaseAccessObject(getApplicationContext());
        dao.open();
        Cursor readings = dao.getAllRrs();

        File rrFile = new File(getExternalCacheDir(), RR_FILE_NAME);

        try {
            rrFile.createNewFile();
            rrFile.setReadable(true, false);
            CSVWriter csvWrite = new CSVWriter(new FileWriter(rrFile));

            String[] headRow = {"session_id", "rr_interval", "label"};
            csvWrite.writeNext(headRow);

            while (readings.moveToNext()) {
                String[] dataRow = {
                        readings.getString(readings.getColumnIndex("session_id")),
                        readings.getString(readings.getColumnIndex("rr_interval")),
                        readings.getString(readings.getColumnIndex("label")),
                };
                csvWrite.writeNext(dataRow);
            }

            csvWrite.close();

        } catch (IOException e) {
            // On a write failure no email is offered. The finally block still closes the cursor
            // before the method returns.
            return;
        } finally {
            readings.close();
        }

        // ACTION_SEND carries a single Uri in EXTRA_STREAM, unlike the list used by the
        // per-session export.
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "RRs");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "RRs");
        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(rrFile));

        Intent chooser = Intent.createChooser(emailIntent, "Send mail...");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(chooser);
    }

    /**
     * Exports HRV readings from every session to the shared HRV file, then offers it as a single
     * attachment.
     */
    private void handleActionEmailAllHrvs() {
        DatabaseAccessObject dao = new DatabaseAccessObject(getApplicationContext());
        dao.open();
        Cursor readings = dao.getAllHrvs();

        File hrvFile = new File(getExternalCacheDir(), HRV_FILE_NAME);

        try {
            hrvFile.createNewFile();
            hrvFile.setReadable(true, false);
            CSVWriter csvWrite = new CSVWriter(new FileWriter(hrvFile));

            String[] headRow = {"session_id",
                    "time_index",
                    "rmssd",
                    "lf",
                    "hf",
                    "heart_rate",
                    "hrv",
                    "predicted_stress",
                    "expected_stress",
                    "stress_sensitivity",
                    "input_state",
                    "age_range"};

            csvWrite.writeNext(headRow);

            while (readings.moveToNext()){
                String[] dataRow = {
                        readings.getString(readings.getColumnIndex("session_id")),
                        readings.getString(readings.getColumnIndex("time_index")),
                        readings.getString(readings.getColumnIndex("rmssd")),
                        readings.getString(readings.getColumnIndex("lf")),
                        readings.getString(readings.getColumnIndex("hf")),
                        readings.getString(readings.getColumnIndex("heart_rate")),
                        readings.getString(readings.getColumnIndex("hrv")),
                        readings.getString(readings.getColumnIndex("predicted_stress")),
                        readings.getString(readings.getColumnIndex("expected_stress")),
                        readings.getString(readings.getColumnIndex("stress_sensitivity")),
                        readings.getString(readings.getColumnIndex("input_state")),
                        readings.getString(readings.getColumnIndex("age_range")),
                };
                csvWrite.writeNext(dataRow);
            }

            csvWrite.close();

        } catch (IOException e) {
            // On a write failure no email is offered. The finally block still closes the cursor
            // before the method returns.
            return;
        } finally {
            readings.close();
        }

        // ACTION_SEND carries a single Uri in EXTRA_STREAM, unlike the list used by the
        // per-session export.
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "HRVs");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "HRVs");
        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(hrvFile));

        Intent chooser = Intent.createChooser(emailIntent, "Send mail...");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(chooser);
    }


}
