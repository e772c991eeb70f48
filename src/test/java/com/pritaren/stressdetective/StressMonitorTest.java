/*
 * Drives the heart-rate monitor app end to end under Robolectric. It covers the dashboard
 * disclaimer and navigation, the Bluetooth LE scan dialog, a monitoring session fed beats by
 * HeartRateStrap, and what stopping a session leaves in the database. setUp turns Bluetooth and
 * GPS on, grants coarse location and makes a fresh strap for each test. Helpers play the system's
 * part: they create SessionService and connect the bindings the screen made, and they run queued
 * DatabaseIntentService requests by hand. Waits poll a condition while moving the paused main
 * looper 20 ms at a time and sleeping in real time, so work off the main thread can finish between
 * polls.
 */
package com.pritaren.stressdetective;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pritaren.stressdetective.activities.DashboardActivity;
import com.pritaren.stressdetective.activities.MonitorActivity;
import com.pritaren.stressdetective.activities.SessionListActivity;
import com.pritaren.stressdetective.activities.SettingsActivity;
import com.pritaren.stressdetective.db.DatabaseHelper;
import com.pritaren.stressdetective.strap.HeartRateStrap;
import com.pritaren.stressdetective.ui.HeartStatisticsView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** The monitor's jobs, from the dashboard, with the stand-in strap answering over Bluetooth LE. */
@RunWith(RobolectricTestRunner.class)
public class StressMonitorTest {

    /**
     * The strap's address, which every test expects to find saved under pref_key_saved_bt_addr
     * after the strap is chosen or preset.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * Nine values sent per strap.send call alongside heart rate 72. startMonitoring sends them
     * once and then four times over, 45 values in all, which the session test counts as rrs rows.
     */
    private static final int[] BEATS = {800, 850, 780, 900, 820, 760, 880, 810, 840};

    private Application app;
    private SharedPreferences prefs;
    /**
     * Built fresh in setUp, so advertising and notification state never carries over from one test
     * to the next.
     */
    private HeartRateStrap strap;

    @Before
    public void setUp() {
        // Bound services are created for real, as the system does.
        System.setProperty("robolectric.bindRealServices", "true");
        // Frames (and the app bar's collapse animation) run only as the clock moves, not on each idle.
        ShadowChoreographer.setPaused(true);
        // Frames (and the app bar's collapse animation) run only as the clock moves, not on each idle.
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        // The app's named preference file, which holds the disclaimer flag and the saved strap
        // address and name.
        prefs = app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Adapter on and enabled, GPS provider on and coarse location granted: the conditions the
        // LE scans in these tests run under.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        strap = new HeartRateStrap(ADDRESS, "HR Strap");
    }

    @After
    public void tearDown() {
        // Cleared so the real-service binding setting does not leak into other test classes in the
        // same JVM.
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void disclaimerUntilAgreedThenTilesAndMenuOpenTheirScreens() {
        // With nothing agreed yet, the first dashboard shows the disclaimer, and declining it
        // finishes the screen.
        DashboardActivity first = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        click(ShadowDialog.getLatestDialog(), android.content.DialogInterface.BUTTON_NEGATIVE);
        assertTrue(first.isFinishing());

        Robolectric.buildActivity(DashboardActivity.class).setup();
        // A second dashboard shows the disclaimer again; accepting it stores the agreement flag.
        click(ShadowDialog.getLatestDialog(), android.content.DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean(app.getString(R.string.pref_key_has_agreed_to_disclaimer), false));

        // Counting shown dialogs before and after a third launch proves no new disclaimer appears
        // once agreed.
        int shown = ShadowDialog.getShownDialogs().size();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // getNextStartedActivity takes each intent off the queue, so each assertion sees only the
        // screen that click started.
        dashboard.findViewById(R.id.dashboard_monitor_layout).performClick();
        assertEquals(MonitorActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        dashboard.findViewById(R.id.dashboard_history_layout).performClick();
        assertEquals(SessionListActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        shadowOf(dashboard).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scanDialogListsTheStrapRefreshesAndSavesTheTappedOne() throws Exception {
        // Agreeing first keeps the disclaimer from covering the monitor screen.
        agree();
        MonitorActivity monitor = Robolectric.buildActivity(MonitorActivity.class).setup().get();
        monitor.findViewById(R.id.monitor_fab).performClick();
        idle();
        // back closes the dialog and takes it from the screen's fragments
        ((DialogFragment) monitor.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog().onBackPressed();
        // The dialog leaves the fragment manager through a transaction, so the test polls rather
        // than checking at once.
        waitFor(() -> monitor.getSupportFragmentManager().findFragmentByTag("dialog") == null);
        monitor.findViewById(R.id.monitor_fab).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) monitor.getSupportFragmentManager().findFragmentByTag("dialog");
        RecyclerView list = (RecyclerView) dialog.getView().findViewById(R.id.frag_btle_scan_recycler_view);
        // Advertising before the dialog registers its LE scan callback would reach no listener and
        // leave the list empty.
        waitFor(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        strap.advertise();
        // One advert from the strap gives one row.
        assertEquals(1, list.getAdapter().getItemCount());

        dialog.getView().findViewById(R.id.frag_btle_scan_refresh).performClick();
        // Refresh clears the list before scanning again.
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        strap.advertise();
        strap.advertise();
        // Two adverts from the same strap still leave one row.
        assertEquals(1, list.getAdapter().getItemCount());

        // RecyclerView creates view holders only after measure and layout, so the list gets a
        // fixed 480 by 480 size before row 0 is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 480);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("HR Strap", text(row, R.id.card_bt_device_name));
        // Tapping the row saves both the strap's address and its name.
        row.performClick();
        assertEquals(ADDRESS, prefs.getString(app.getString(R.string.pref_key_saved_bt_addr), ""));
        assertEquals("HR Strap", prefs.getString(app.getString(R.string.pref_key_saved_bt_name), ""));
        idle();
        // The tap also dismisses the scan dialog.
        assertNull(monitor.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void sessionGoesThroughItsStatusesShowsStatisticsAndWritesRows() throws Exception {
        // startMonitoring returns with the status at monitoring and a non-zero HRV value on
        // screen.
        MonitorActivity monitor = startMonitoring();
        HeartStatisticsView stats = (HeartStatisticsView) monitor.findViewById(R.id.hstats_view);
        // The heart rate shown is the 72 sent with every batch of beats.
        assertEquals("72", text(stats, R.id.title_hr_value));
        for (int id : new int[]{R.id.monitor_statistic_lf, R.id.monitor_statistic_hf, R.id.monitor_statistic_lfoverhf,
                R.id.monitor_statistic_rmssd}) {
            // LF, HF, LF/HF and RMSSD are shown with two decimals and RR with one, so each must
            // differ from its zero text.
            assertNotEquals("0.00", text(stats.findViewById(id), R.id.monitor_statistic_value));
        }
        assertNotEquals("0.0", text(stats.findViewById(R.id.monitor_statistic_rr), R.id.monitor_statistic_value));
        // Stress level runs from 1 to 5 and picks stressColors[level - 1]; level 3, for example,
        // expects R.color.stress3 on the app bar.
        int[] stressColors = {R.color.stress1, R.color.stress2, R.color.stress3, R.color.stress4, R.color.stress5};
        assertEquals(app.getResources().getColor(stressColors[stats.getStressLevel() - 1]),
                ((ColorDrawable) monitor.findViewById(R.id.appbar).getBackground()).getColor());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification carries the monitoring status text.
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.monitor_statusbar_monitoring),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The second FAB press stops the session; runDatabaseService then applies the writes it
        // queued.
        monitor.findViewById(R.id.monitor_fab).performClick();
        runDatabaseService();
        SQLiteDatabase db = DatabaseHelper.getInstance(app).getReadableDatabase();
        String[] session = {lastSessionId(db)};
        // Of the 45 values sent (9 × 5), 41 rows are labelled Q and the other 4 are labelled N.
        assertEquals(41, DatabaseUtils.queryNumEntries(db, "rrs", "session_id = ? AND label = 'Q'", session));
        assertEquals(BEATS.length * 5 - 41, DatabaseUtils.queryNumEntries(db, "rrs", "session_id = ? AND label = 'N'", session));
        assertTrue(DatabaseUtils.queryNumEntries(db, "hrvs", "session_id = ?", session) >= 1);
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "session", "_id = ?", session));
    }

    @Test
    public void stopKeepsTheSessionsStatisticsOrDeletesASessionWithoutHrv() throws Exception {
        MonitorActivity monitor = startMonitoring();
        monitor.findViewById(R.id.monitor_fab).performClick();
        // Stopping returns the status to startsession before the database requests are run.
        waitFor(() -> app.getString(R.string.monitor_statusbar_startsession).equals(status(monitor)));
        runDatabaseService();
        SQLiteDatabase db = DatabaseHelper.getInstance(app).getReadableDatabase();
        try (Cursor session = db.rawQuery("SELECT end_time, hr_avg, rmssd_avg FROM session WHERE _id = ?",
                new String[]{lastSessionId(db)})) {
            assertTrue(session.moveToFirst());
            assertNotNull(session.getString(0));
            // Every batch was sent with heart rate 72, so the stored average must be exactly 72.0,
            // with a delta of 0.
            assertEquals(72.0, session.getDouble(1), 0.0);
            assertTrue(session.getDouble(2) > 0);
        }

        // A session stopped before it had enough beats for HRV is deleted with its rows.
        monitor.findViewById(R.id.monitor_fab).performClick();
        // Sending before the strap's notifications are on would deliver no beats.
        waitFor(strap::isNotifying);
        String[] shortSession = {lastSessionId(db)};
        // Nine values only reach the waiting status, short of what the session needs for HRV.
        strap.send(72, BEATS);
        waitFor(() -> app.getString(R.string.monitor_statusbar_waiting).equals(status(monitor)));
        monitor.findViewById(R.id.monitor_fab).performClick();
        waitFor(() -> app.getString(R.string.monitor_statusbar_startsession).equals(status(monitor)));
        runDatabaseService();
        // After the short session stops, neither its session row nor its rrs rows remain.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "session", "_id = ?", shortSession));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "rrs", "session_id = ?", shortSession));
    }

    @Test
    public void stopBeforeTheStrapIsBoundAndAServiceDestroyedWithoutASessionEndCleanly() throws Exception {
        agree();
        prefs.edit().putString(app.getString(R.string.pref_key_saved_bt_addr), ADDRESS).commit();
        MonitorActivity monitor = Robolectric.buildActivity(MonitorActivity.class).setup().get();
        // The FAB starts a session while no strap advertises, so the strap is never reached before
        // the second press stops it.
        monitor.findViewById(R.id.monitor_fab).performClick();
        connectStartedSessionService();
        monitor.findViewById(R.id.monitor_fab).performClick();
        waitFor(() -> app.getString(R.string.monitor_statusbar_startsession).equals(status(monitor)));

        // A SessionService created, bound, unbound and destroyed with no session must go through
        // without throwing; that alone is the check.
        Robolectric.buildService(SessionService.class).create().bind().unbind().destroy();
    }

    /** With the strap saved, starts a session and sends beats until the monitor shows statistics. */
    private MonitorActivity startMonitoring() throws InterruptedException {
        agree();
        prefs.edit().putString(app.getString(R.string.pref_key_saved_bt_addr), ADDRESS).commit();
        MonitorActivity monitor = Robolectric.buildActivity(MonitorActivity.class).setup().get();
        // Before any press, the status asks the user to start a session.
        assertEquals(app.getString(R.string.monitor_statusbar_startsession), status(monitor));

        monitor.findViewById(R.id.monitor_fab).performClick();
        // The first press moves the status to connecting at once.
        assertEquals(app.getString(R.string.monitor_statusbar_connecting), status(monitor));
        // the scan before connecting ends by itself while no strap advertises
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        // After those five seconds, no LE scan callback is left registered.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        // Once the service is connected, it reaches the strap and turns on notifications, and the
        // status becomes listening.
        connectStartedSessionService();
        waitFor(() -> app.getString(R.string.monitor_statusbar_listening).equals(status(monitor)));
        assertTrue(strap.isNotifying());

        strap.send(72, BEATS);
        waitFor(() -> app.getString(R.string.monitor_statusbar_waiting).equals(status(monitor)));
        // more holds 36 values, BEATS repeated four times: more[9] is BEATS[0], 800, and more[35]
        // is BEATS[8], 840.
        int[] more = new int[BEATS.length * 4];
        for (int i = 0; i < more.length; i++) {
            more[i] = BEATS[i % BEATS.length];
        }
        strap.send(72, more);
        waitFor(() -> app.getString(R.string.monitor_statusbar_monitoring).equals(status(monitor)));
        HeartStatisticsView stats = (HeartStatisticsView) monitor.findViewById(R.id.hstats_view);
        // HRV can appear after the status changes, so the test waits for it to leave 0.00.
        waitFor(() -> !"0.00".equals(text(stats, R.id.title_hrv_value)));
        return monitor;
    }

    private static String lastSessionId(SQLiteDatabase db) {
        return DatabaseUtils.stringForQuery(db, "SELECT max(_id) FROM session", null);
    }

    private void agree() {
        // commit writes synchronously, so the activity built right after reads the flag.
        prefs.edit().putBoolean(app.getString(R.string.pref_key_has_agreed_to_disclaimer), true).commit();
    }

    /**
     * Plays the system's part for the SessionService that the screen started: creates it and
     * connects the binding that the screen made, without creating, when it opened.
     */
    private void connectStartedSessionService() {
        // Takes the next started-service intent off the queue and checks that it targets
        // SessionService.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(SessionService.class.getName(), intent.getComponent().getClassName());
        // setupService creates the service, and its binder is handed to each connection the app
        // registered.
        IBinder binder = Robolectric.setupService(SessionService.class).onBind(intent);
        // The copy lets a callback bind or unbind without disturbing the loop over the
        // connections.
        for (ServiceConnection connection : new java.util.ArrayList<>(shadowOf(app).getBoundServiceConnections())) {
            connection.onServiceConnected(intent.getComponent(), binder);
        }
    }

    /** Plays the system's part for DatabaseIntentService: runs each request the app started. */
    private void runDatabaseService() throws InterruptedException {
        // Sleeps 300 ms of real time, so work running off the main thread can start its requests
        // before the queue is drained.
        Thread.sleep(300);
        // One service instance handles every queued request in the order it was started.
        DatabaseIntentService service = Robolectric.setupService(DatabaseIntentService.class);
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Started-service intents for other services are taken off the queue and skipped.
            if (DatabaseIntentService.class.getName().equals(intent.getComponent().getClassName())) {
                service.onHandleIntent(intent);
            }
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 15 seconds of real time, not looper time.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The test fails with "timed out" only after the deadline passes and the condition was
            // still false on the last poll.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Runs the main thread for one frame of the clock. */
    private static void idle() {
        // Moves the paused clock by 20 ms, running the due main-thread tasks and the frames that
        // ShadowChoreographer holds back.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
    }

    private static void click(Dialog dialog, int which) {
        ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    private static String status(MonitorActivity monitor) {
        return ((TextView) monitor.findViewById(R.id.status_bar_text)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
