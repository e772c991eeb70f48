/*
 * Robolectric tests of stored sessions. Before each test, two sessions with their HRV and RR rows
 * are written through DatabaseAccessObject. The tests then check the list order, the tap that
 * opens the details, the detail values for each of the average, minimum and maximum views, a
 * missing session, and the CSV export run by DatabaseIntentService. After each test the
 * DatabaseHelper singleton is reset through reflection.
 */
package com.pritaren.stressdetective;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pritaren.stressdetective.activities.SessionDetailActivity;
import com.pritaren.stressdetective.activities.SessionListActivity;
import com.pritaren.stressdetective.db.DatabaseAccessObject;
import com.pritaren.stressdetective.db.DatabaseHelper;
import com.pritaren.stressdetective.fragments.SessionDetailFragment;
import com.pritaren.stressdetective.models.HrvRecord;
import com.pritaren.stressdetective.models.RrRecord;
import com.pritaren.stressdetective.models.SessionRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Stored sessions, written by the app's DatabaseAccessObject: list, details and CSV export. */
@RunWith(RobolectricTestRunner.class)
public class StoredSessionsTest {

    /**
     * Opened anew before each test; mFirst and mSecond hold the new row ids as strings, used as
     * session ids in the HRV and RR rows.
     */
    private DatabaseAccessObject mDao;
    private String mFirst;
    private String mSecond;

    @Before
    public void writeSessions() {
        mDao = new DatabaseAccessObject(RuntimeEnvironment.getApplication());
        mDao.open();
        mFirst = insertSession("walk", "2026-03-01", "08:15:00");
        mSecond = insertSession("work", "2026-03-02", "14:30:00");
        // Each session gets one HRV row with different values, so an export of the second session
        // must not pick up the first one's row.
        mDao.insertHrvRecord(new HrvRecord(mSecond, "1", "42.5", "0.6", "0.4", "71", "55", "3", "1", "3", "0", "30"));
        mDao.insertHrvRecord(new HrvRecord(mFirst, "1", "99", "0.1", "0.9", "60", "80", "1", "1", "3", "0", "30"));
        // The second session gets two RR rows and the first gets one, so the export of the second
        // should hold exactly two.
        mDao.insertRrRecord(new RrRecord(mSecond, "845", "monitoring"));
        mDao.insertRrRecord(new RrRecord(mSecond, "850", "monitoring"));
        mDao.insertRrRecord(new RrRecord(mFirst, "700", "waiting"));
    }

    @After
    public void forgetDatabase() throws Exception {
        // sInstance is a private static field; setting it to null keeps the next test from reusing
        // this test's instance.
        Field instance = DatabaseHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private String insertSession(String tag, String date, String time) {
        // 43 values in the constructor's order; each statistic has its own digits.
        SessionRecord record = new SessionRecord(null, "1", time, "10:00:00", date, date, "3725",
                "", "0", "60", "0", "0", "72", "95", "58", "41.5", "60.25", "20.125",
                "3.4", "5.2", "1.1", "0", "0", "0", "0", "0", tag, "H7",
                "33.333", "50", "12", "830.5", "1000", "600", "0.61", "0.8", "0.2",
                "0.39", "0.7", "0.15", "1.5", "2.5", "0.5");
        // The id returned by the insert becomes the session id passed in extras and stored in the
        // child rows.
        return String.valueOf(mDao.insertSessionRecord(record));
    }

    /**
     * The details load asynchronously, so this polls up to 500 times, sleeping 10 ms and idling
     * each time (about 5 s in all). The final assert reports the actual text if the wait ran out.
     */
    private static void waitFor(Activity activity, int id, String text) throws InterruptedException {
        TextView view = (TextView) activity.findViewById(id);
        for (int i = 0; i < 500 && !text.contentEquals(view.getText()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, view.getText().toString());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Waits for the tag "work", which only the second session has, so callers pass mSecond.
     */
    private SessionDetailActivity openDetails(String id) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SessionDetailActivity.class);
        intent.putExtra(SessionDetailFragment.ARG_ITEM_ID, id);
        SessionDetailActivity activity = Robolectric.buildActivity(SessionDetailActivity.class, intent)
                .setup().get();
        waitFor(activity, R.id.card_session_tag_value, "work");
        return activity;
    }

    @Test
    public void listShowsSessionsNewestFirstAndATapOpensItsDetails() {
        SessionListActivity activity = Robolectric.buildActivity(SessionListActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.session_list_recycler_view);
        // Measuring and laying out makes the RecyclerView create its child views; without it
        // getChildAt returns null. 480 by 800 is room enough for both cards.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getAdapter().getItemCount());
        // Newest first: the second session, with the later date and time, is child 0.
        assertEquals("2026-03-02", text(list.getChildAt(0), R.id.card_session_date_text));
        assertEquals("14:30:00", text(list.getChildAt(0), R.id.card_session_time_text));
        assertEquals("08:15:00", text(list.getChildAt(1), R.id.card_session_time_text));

        // Tapping the first session's card records a start of the details screen with that
        // session's id as a string extra; the screen is not launched.
        list.getChildAt(1).findViewById(R.id.card_session_view).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SessionDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(mFirst, started.getStringExtra(SessionDetailFragment.ARG_ITEM_ID));
    }

    /**
     * An overload for a card's view; the other takes the activity.
     */
    private static String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsShowTheSessionReadThroughTheProvider() throws Exception {
        SessionDetailActivity activity = openDetails(mSecond);
        // The record's 3725 equals 3600 + 120 + 5 seconds, which is why the screen shows 01:02:05.
        assertEquals("01:02:05", text(activity, R.id.card_session_duration_value));
        assertEquals("1", text(activity, R.id.card_session_type_value));
        assertEquals("2026-03-02", text(activity, R.id.card_session_date_value));
        assertEquals("14:30:00", text(activity, R.id.card_session_start_time_value));

        // Expected texts per view. Decimals show two places, so 20.125 becomes 20.13 and 33.333
        // becomes 33.33, while heart rates stay whole.
        String[] avg = {"0.61", "0.39", "Mellow", "33.33", "41.50", "72", "830.50"};
        String[] min = {"0.20", "0.15", "Cool", "12.00", "20.13", "58", "600.00"};
        String[] max = {"0.80", "0.70", "Hot", "50.00", "60.25", "95", "1000.00"};
        int[] ids = {R.id.card_session_lf_value, R.id.card_session_hf_value, R.id.card_session_lfoverhf_value,
                R.id.card_session_rmssd_value, R.id.card_session_hrv_value, R.id.card_session_heartrate_value,
                R.id.card_session_rr_value};
        int[] radios = {R.id.radio_avg, R.id.radio_min, R.id.radio_max};
        String[][] expected = {avg, min, max};
        // Clicking max first makes any change from the initial values show; ending on avg proves
        // that switching back restores them.
        for (int r = 2; r >= 0; r--) {
            activity.findViewById(radios[r]).performClick();
            for (int i = 0; i < ids.length; i++) {
                assertEquals(expected[r][i], text(activity, ids[i]));
            }
        }
    }

    @Test
    public void aSessionThatIsGoneShowsNoDetailsAndExportsNothing() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SessionDetailActivity.class);
        intent.putExtra(SessionDetailFragment.ARG_ITEM_ID, "999");
        SessionDetailActivity activity = Robolectric.buildActivity(SessionDetailActivity.class, intent).setup().get();
        Fragment details = activity.getSupportFragmentManager().findFragmentById(R.id.session_detail_container);
        // Polls, up to about 5 s, until the detail fragment's loader has finished for the id that
        // matches no row.
        for (int i = 0; i < 500 && details.getLoaderManager().hasRunningLoaders(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(details.getLoaderManager().hasRunningLoaders());
        // With no session loaded, picking a view and choosing export still work without error, and
        // no export service is started.
        activity.findViewById(R.id.radio_min).performClick();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_email_session));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void exportWritesTheSessionsHrvAndRrRowsAndSharesBoth() throws Exception {
        SessionDetailActivity activity = openDetails(mSecond);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_email_session));

        // Export only queues a service intent; the test builds the service and calls
        // onHandleIntent on the test thread, so the files exist once it returns.
        Intent work = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        DatabaseIntentService service = Robolectric.buildService(DatabaseIntentService.class, work).create().get();
        service.onHandleIntent(work);

        // The chooser wraps one SEND_MULTIPLE intent with two file URIs, the HRV file first and
        // the RR file second.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, files.size());

        List<String> hrvs = Files.readAllLines(new File(files.get(0).getPath()).toPath());
        // A header plus one row: only the second session's HRV row, with every value quoted.
        assertEquals(2, hrvs.size());
        assertTrue(hrvs.get(0).startsWith("\"session_id\",\"time_index\",\"rmssd\""));
        assertEquals("\"" + mSecond + "\",\"1\",\"42.5\",\"0.6\",\"0.4\",\"71\",\"55\",\"3\",\"1\",\"3\",\"0\",\"30\"", hrvs.get(1));

        List<String> rrs = Files.readAllLines(new File(files.get(1).getPath()).toPath());
        // A header plus the second session's two RR rows; contains is used because their order is
        // not checked.
        assertEquals(3, rrs.size());
        assertEquals("\"session_id\",\"rr_interval\",\"label\"", rrs.get(0));
        assertTrue(rrs.contains("\"" + mSecond + "\",\"845\",\"monitoring\""));
        assertTrue(rrs.contains("\"" + mSecond + "\",\"850\",\"monitoring\""));
    }
}
