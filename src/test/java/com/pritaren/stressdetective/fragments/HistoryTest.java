/*
 * Covers the history list, a day's detail pager and the upload of stored readings, all through
 * HomeScreenActivity with rows written straight into FoodDetectiveDatabase. One PulseService
 * serves the whole class, and its URL reaches FoodDetectiveClient through a system property.
 * Uploads are sent by SyncFoodDataService, which the tests run by hand from the intent the app
 * queued. Replies arrive on the main looper from a background thread, so waitUntil polls real time
 * while idling it. The static database reference is dropped after each test. Each upload test
 * creates an account with its own email, so server rows are looked up per user id.
 */
package com.pritaren.stressdetective.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pritaren.stressdetective.HomeScreenActivity;
import com.pritaren.stressdetective.R;
import com.pritaren.stressdetective.StressDetective;
import com.pritaren.stressdetective.db.FoodDetectiveDatabase;
import com.pritaren.stressdetective.models.Breakfast;
import com.pritaren.stressdetective.models.Dinner;
import com.pritaren.stressdetective.models.Lunch;
import com.pritaren.stressdetective.models.Pulse;
import com.pritaren.stressdetective.models.SweetHealthUser;
import com.pritaren.stressdetective.network.FoodDetectiveClient;
import com.pritaren.stressdetective.network.SyncFoodDataService;
import com.pritaren.stressdetective.ui.BottomSheet;
import com.pritaren.stressdetective.utils.Preferences;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import pulseservice.PulseService;

/**
 * The history tab and a day's details, run through HomeScreenActivity, and the upload of stored
 * readings, from the sync control or as the app starts it, to the server replacement on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Static because a single server, started once, serves every test in the class.
     */
    private static PulseService server;

    /**
     * The application that uploads are started from. Its broadcasts and started services are
     * recorded by the shadows.
     */
    private StressDetective app;
    private FoodDetectiveDatabase db;
    /**
     * Built by the first openHistoryTab call in a test and reused by later calls in that test.
     */
    private HomeScreenActivity home;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PulseService.start(0);
        System.setProperty(FoodDetectiveClient.BASE_URL_PROPERTY, server.url());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(FoodDetectiveClient.BASE_URL_PROPERTY);
        server.stop();
    }

    @Before
    public void setUp() {
        // The database is taken before each test. forgetDatabase drops the static reference after
        // it.
        app = StressDetective.getInstance();
        db = FoodDetectiveDatabase.shareInstance(app);
    }

    @After
    public void forgetDatabase() {
        FoodDetectiveDatabase.foodDetectiveDatabase = null;
    }

    @Test
    public void historyTabListsTheDaysNewestFirstAndOpensOne() {
        openHistoryTab();
        TextView empty = (TextView) home.findViewById(android.R.id.empty);
        // With no rows, the list's empty view shows.
        assertEquals("No History", empty.getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());

        int older = storeDay("2026-03-01 08:00:00", 70);
        storeDay("2026-03-02 08:10:00", 68);
        // Opening the tab again reloads the list, which now has the two new days.
        openHistoryTab();
        ListView list = (ListView) home.findViewById(android.R.id.list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        // Items are compared through toString, which gives the day's stored date. The later day
        // comes first.
        assertEquals("2026-03-02 08:10:00", list.getAdapter().getItem(0).toString());
        assertEquals("2026-03-01 08:00:00", list.getAdapter().getItem(1).toString());

        // Position 1 is the older day. Its id must reach the details fragment as an argument.
        list.performItemClick(null, 1, 0);
        idle();
        Fragment shown = currentTab();
        assertTrue(shown instanceof HistoryResultDetailsFragment);
        assertEquals(older, shown.getArguments().getInt(HistoryResultDetailsFragment.KEY_PULSE_ID));
    }

    @Test
    public void dayDetailsShowSummaryMealsIndicatorAndIconStrip() {
        int day = storeDay("2026-03-01 08:00:00", 70);
        // Eggs stays within 8 beats of the morning 70. Bread reaches 95, which is 25 above, so its
        // icon gets the red cross and the notice reports sensitivity.
        storeMeal(day, "eggs", 72, 74, 76, 78);
        storeMeal(day, "bread", 71, 95, 80, 75);
        storeBedtime(day, 75);
        openDay(0);

        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        LinearLayout strip = (LinearLayout) home.findViewById(R.id.horizontal_scroll_view);
        // Three pages: the summary, then one per meal.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, strip.getChildCount());
        // It opens on the last meal; its icon carries the border.
        assertEquals(2, pager.getCurrentItem());
        assertBordered(strip, 2);
        // The summary icon is judged by its top drawable (index 1), meal icons by their bottom one
        // (index 3).
        assertEquals(R.drawable.summary, iconOf(strip, 0, 1));
        assertEquals(R.drawable.tick_green, iconOf(strip, 1, 3));
        assertEquals(R.drawable.cross_red, iconOf(strip, 2, 3));
        assertTrue(text(2, R.id.pulse_reading_notice_board_view)
                .startsWith("Food sensitivity detected. One of your readings was 16 or more beats higher than your morning pulse of 70"));

        // Moving the pager to the summary moves the border to its icon.
        pager.setCurrentItem(0);
        idle();
        assertBordered(strip, 0);
        assertEquals("70", text(0, R.id.summary_breakfast_reading));
        assertEquals("75", text(0, R.id.summary_dinner_reading));
        // The summary joins the meals' items with commas, in stored order.
        assertEquals("eggs,bread", text(0, R.id.summary_items_he_had));

        home.findViewById(R.id.help).performClick();
        idle();
        // The help control on the details screen leads back to the history list.
        assertTrue(currentTab() instanceof HistoryFragment);
    }

    @Test
    public void syncWithoutUserOffersSignInAndASuccessfulOneStartsTheUpload() {
        // The account exists only on the server. The app has no stored user, so sync opens the
        // sign-in sheet.
        server.createAccount("sheet@example.com", "secret", "1980", "Male");
        int day = storeDay("2026-03-01 08:00:00", 70);
        // A breakfast and a bedtime reading give the two rows counted on the server at the end.
        storeBedtime(day, 75);
        openDay(0);
        View sync = home.findViewById(R.id.sync_data_view);
        View spinner = home.findViewById(R.id.progressBarCircularIndetermininate);
        assertEquals(View.VISIBLE, sync.getVisibility());
        sync.performClick();
        idle();

        BottomSheet sheet = (BottomSheet) ShadowDialog.getLatestDialog();
        assertNotNull(findText(sheet.getWindow().getDecorView(), "Sign up"));
        // Sign in dismisses the sheet and shows the login dialog in the details fragment's child
        // manager, under an empty tag.
        findText(sheet.getWindow().getDecorView(), "Sign in").performClick();
        idle();
        assertFalse(sheet.isShowing());
        Fragment login = currentTab().getChildFragmentManager().findFragmentByTag("");
        assertTrue(login instanceof LoginDialogFragment);
        ((TextView) login.getView().findViewById(R.id.email)).setText("sheet@example.com");
        ((TextView) login.getView().findViewById(R.id.password)).setText("secret");
        login.getView().findViewById(R.id.sign_in_submit).performClick();
        // The sign-in reply arrives from a background thread, so the test waits until a user is
        // stored.
        waitUntil(10000, () -> Preferences.getSweetHealthUser(app) != null);

        // The spinner shows while the upload is pending, and the service is then run from the
        // intent the app queued.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        runStartedService();
        waitUntil(10000, () -> sync.getVisibility() == View.GONE);
        assertEquals(View.GONE, sync.getVisibility());
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(2, server.rows(Preferences.getSweetHealthUser(app).getmUserId()).size());
    }

    @Test
    public void uploadSendsEachUnsyncedRowAndMarksItSynced() {
        // The part of createAccount's reply before the first comma is used as the user id.
        String userId = server.createAccount("upload@example.com", "secret", "1980", "Female").split(",")[0];
        // Storing a user with that id is enough for the app to upload, without signing in through
        // the screens.
        signIn(userId);
        int day = storeDay("2026-03-01 08:00:00", 70);
        // A sixty-minute value of -2 is left out of pulseReadings, so only slots 0, 1 and 3 are
        // sent.
        storeMeal(day, "eggs", 72, 74, -2, 78);
        storeBedtime(day, 75);
        List<Boolean> finishBroadcasts = listenForUploadFinish();

        app.startUploadService();
        runStartedService();
        waitUntil(10000, () -> finishBroadcasts.contains(true));

        List<Map<String, String>> rows = server.rows(userId);
        assertEquals(3, rows.size());
        // Rows arrive in the order morning, meal, bedtime, with commands 1, 2 and 3.
        assertEquals("1", rows.get(0).get("command"));
        assertEquals("70", rows.get(0).get("pulse"));
        assertEquals("2026-03-01 08:00:00", rows.get(0).get("date"));
        assertEquals("2", rows.get(1).get("command"));
        assertEquals("eggs", rows.get(1).get("food"));
        // Each entry is slot;date;value, joined by commas: 0 is before the meal, 1 is thirty
        // minutes and 3 is ninety. The date is the day's stored date, not the meal's 12:00:00
        // time.
        assertEquals("0;2026-03-01 08:00:00;72,1;2026-03-01 08:00:00;74,3;2026-03-01 08:00:00;78",
                rows.get(1).get("pulseReadings"));
        assertEquals("3", rows.get(2).get("command"));
        assertEquals("75", rows.get(2).get("pulse"));
        assertFalse(db.isAnyNonSyncedData());
        assertNull(db.fetchNonSyncedPulseData());
        // "not finished" while rows were queued, "finished" once the queue was empty
        assertEquals(Boolean.FALSE, finishBroadcasts.get(0));
        assertEquals(Boolean.TRUE, finishBroadcasts.get(finishBroadcasts.size() - 1));
    }

    @Test
    public void aStartWhileAnUploadAwaitsItsReplyLeavesAMealWithNothingToSendUnsynced() {
        String userId = server.createAccount("again@example.com", "secret", "1980", "Male").split(",")[0];
        signIn(userId);
        int day = storeDay("2026-03-01 08:00:00", 70);
        // The breakfast is marked synced first, so only the bedtime row is queued when the upload
        // starts.
        db.updateBreakfastSyncStatus(db.fetchNonSyncedBreakfastPulseData().get(0).getBreakfast_id(), true);
        storeBedtime(day, 75);
        List<Boolean> finishBroadcasts = listenForUploadFinish();
        app.startUploadService();
        // The controller is kept so a second start command reaches the same instance while its
        // first request is pending.
        ServiceController<SyncFoodDataService> service = Robolectric
                .buildService(SyncFoodDataService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        // Before the bedtime reading's reply is handled, a meal is added and the upload started again.
        storeMeal(day, "soup", -1, -1, -1, -1);
        // Start id 2 reaches the running service. The meal's -1 readings give it nothing to send,
        // so it stays unsynced, while the bedtime row is marked synced.
        service.startCommand(0, 2);
        waitUntil(10000, () -> finishBroadcasts.contains(true));

        assertNull(db.fetchNonSyncedDinnerPulseData());
        assertNotNull(db.fetchNonSyncedMealsData());
    }

    @Test
    public void aRefusedUploadLeavesTheRowUnsyncedAndTheQueueWaiting() {
        // No account was created for id 999, so the server refuses the row.
        signIn("999");
        storeDay("2026-03-01 08:00:00", 70);
        List<Boolean> finishBroadcasts = listenForUploadFinish();

        app.startUploadService();
        runStartedService();
        // The condition never holds, so the full 1.5 s pass while arriving replies are idled in.
        waitUntil(1500, () -> false);

        assertNotNull(db.fetchNonSyncedBreakfastPulseData());
        assertFalse(finishBroadcasts.contains(true));
    }

    @Test
    public void noUploadIsStartedWithoutASignedInUser() {
        storeDay("2026-03-01 08:00:00", 70);
        app.startUploadService();
        // Without a stored user, no service intent is queued at all.
        assertNull(shadowOf(app).getNextStartedService());
    }

    private void signIn(String userId) {
        SweetHealthUser user = new SweetHealthUser();
        user.setmUserId(userId);
        Preferences.saveUser(app, user);
    }

    private List<Boolean> listenForUploadFinish() {
        List<Boolean> finishBroadcasts = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each finish broadcast is recorded with its flag, false when the extra is
                // missing, so the order of not-finished and finished can be checked.
                finishBroadcasts.add(intent.getBooleanExtra(HistoryResultDetailsFragment.KEY_UPLOAD_FINISH, false));
            }
        }, new IntentFilter(HistoryResultDetailsFragment.CUSTOM_UPLOAD_FINISH_INTENT));
        return finishBroadcasts;
    }

    /** Runs the service that the app asked to start, as the system would. */
    private void runStartedService() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SyncFoodDataService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the service is created and given
        // the intent with start id 1.
        Robolectric.buildService(SyncFoodDataService.class, started).create().startCommand(0, 1);
    }

    /**
     * Replies arrive on the main looper from the client's background thread: runs it until the
     * condition holds, or for the given time when it never does.
     */
    private static void waitUntil(long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before each round, so one that already holds returns at once.
        // The final idle runs what arrived during the last sleep.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of ending the wait early.
                throw new AssertionError(e);
            }
        }
        idle();
    }

    private void openHistoryTab() {
        if (home == null) {
            home = Robolectric.setupActivity(HomeScreenActivity.class);
        }
        ((LinearLayout) home.findViewById(R.id.tab_parent)).getChildAt(2).performClick();
        idle();
    }

    private void openDay(int position) {
        openHistoryTab();
        ListView list = (ListView) home.findViewById(android.R.id.list);
        // The list's item listener is called with a null view and the given position.
        list.performItemClick(null, position, 0);
        idle();
    }

    private Fragment currentTab() {
        return home.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    private int storeDay(String date, int morning) {
        Pulse pulse = new Pulse();
        pulse.setPulse_taken_date(date);
        // The returned id ties breakfast, meal and bedtime rows to this day.
        int pulseId = db.insertPulseData(pulse);
        Breakfast breakfast = new Breakfast();
        breakfast.setPulse_id(pulseId);
        breakfast.setPulse_taken_time("08:00:00");
        breakfast.setBreakfast_pulse_reading(morning);
        db.insertBreakfastReading(breakfast);
        return pulseId;
    }

    private void storeMeal(int pulseId, String items, int before, int after30, int after60, int after90) {
        Lunch lunch = new Lunch();
        lunch.setmPulseId(pulseId);
        lunch.setmItemsHeHad(items);
        lunch.setmPulseTakenTime("12:00:00");
        lunch.setmPulseReadingBeforeLunch(before);
        lunch.setmPulseReadingAfter30Min(after30);
        lunch.setmPulseReadingAfter60Min(after60);
        lunch.setmPulseReadingAfter90Min(after90);
        // Each stored meal is marked completed.
        lunch.setmMeals_reading_completed(1);
        db.insertMeal(lunch);
    }

    private void storeBedtime(int pulseId, int reading) {
        Dinner dinner = new Dinner();
        dinner.setPulse_id(pulseId);
        dinner.setPulse_taken_time("22:00:00");
        dinner.setDinner_pulse_reading(reading);
        db.insertDinnerPulseReading(dinner);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertBordered(LinearLayout strip, int position) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            // Only the item at the given position may have a background, which is the border.
            // Every other item must have none.
            assertEquals("item " + i, i == position, strip.getChildAt(i).getBackground() != null);
        }
    }

    /** The resource id of the strip item's compound drawable at index (1 top, 3 bottom). */
    private static int iconOf(LinearLayout strip, int position, int index) {
        Drawable drawable = ((TextView) strip.getChildAt(position)).getCompoundDrawables()[index];
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** The text of the view with this id on the page at this position of the day's pager. */
    private String text(int position, int id) {
        Fragment page = currentTab().getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private static View findText(View view, String text) {
        // Searches the view tree depth first for a TextView with exactly this text. Returns null
        // when none matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
