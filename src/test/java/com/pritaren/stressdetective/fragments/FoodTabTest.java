/*
 * Runs the food tab of HomeScreenActivity end to end on the app's FoodDetectiveDatabase. Rows are
 * written straight to the database, then the activity is built, and clicks drive the pulse
 * dialogs, meal timers and their alerts. Robolectric's main-looper clock runs the countdowns, and
 * its alarm and notification shadows stand in for the system. The helpers share the controller,
 * the current activity and the database. After each test the static database reference is dropped
 * and the default time zone restored. Counts last as long as the length stored in Preferences. A
 * timer is ended by moving its stored end time into the past and firing the alarm with the
 * matching request code.
 */
package com.pritaren.stressdetective.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pritaren.stressdetective.HomeScreenActivity;
import com.pritaren.stressdetective.R;
import com.pritaren.stressdetective.db.FoodDetectiveDatabase;
import com.pritaren.stressdetective.models.Breakfast;
import com.pritaren.stressdetective.models.Lunch;
import com.pritaren.stressdetective.models.Pulse;
import com.pritaren.stressdetective.ui.DottedPasswordLayout;
import com.pritaren.stressdetective.utils.AppService;
import com.pritaren.stressdetective.utils.CountDownTimerService;
import com.pritaren.stressdetective.utils.DateFormats;
import com.pritaren.stressdetective.utils.Preferences;
import com.pritaren.stressdetective.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The food tab's jobs through HomeScreenActivity: countdowns run on Robolectric's clock, the meal
 * timers' alarms on its AlarmManager.
 */
@RunWith(RobolectricTestRunner.class)
public class FoodTabTest {

    /**
     * Robolectric's application for this test. The database, the Preferences calls and the
     * system-service shadows all go through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken when the test instance is built. The seeding helpers write rows through it before
     * start() builds the activity that reads them.
     */
    private final FoodDetectiveDatabase db = FoodDetectiveDatabase.shareInstance(app);
    /**
     * The zone in force at construction. It is put back after each test because the bedtime test
     * changes the default.
     */
    private final TimeZone timeZone = TimeZone.getDefault();
    /**
     * Kept so the morning-pulse test can recreate the activity as a rotation would.
     */
    private ActivityController<HomeScreenActivity> controller;
    private HomeScreenActivity activity;

    @After
    public void forgetDatabase() {
        FoodDetectiveDatabase.foodDetectiveDatabase = null;
        TimeZone.setDefault(timeZone);
    }

    private void start() {
        controller = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        activity = controller.get();
        // Runs what setup posted to the main looper, so the tab and its pager exist before a test
        // looks for them.
        idle();
    }

    private static void idle() {
        // Runs only tasks already due on the main looper and does not move the clock. The
        // countdown helpers use idleFor for that.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment tab() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    /** The page of today's pager that is of this type. */
    private <T extends Fragment> T page(Class<T> type) {
        // Pages of today's pager are child fragments of the tab. The first one of the wanted type
        // is returned.
        for (Fragment fragment : tab().getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " page");
    }

    private static void click(View root, int id) {
        // performClick returns false when no listener ran, so a click on a view without a listener
        // fails here instead of passing silently.
        assertTrue(root.findViewById(id).performClick());
        idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The drawable a status view shows above its text. */
    private static int topImage(View root, int id) {
        // Index 1 of the compound drawables is the top one. 0 is returned when the view shows
        // none.
        Drawable drawable = ((TextView) root.findViewById(id)).getCompoundDrawables()[1];
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    /** Counts in a shown pulse dialog: the countdown of the stored length runs on the clock, then the beats are submitted. */
    private void measure(View dialog, String beats) {
        click(dialog, R.id.measure);
        View input = dialog.findViewById(R.id.layout_pulse_input);
        // Idles one second short of the stored length, then the last second. With a 15000 ms
        // count, 14000 ms pass with the input still GONE, and at 15000 ms it shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Preferences.getPreferenceTime(app) - 1000));
        assertEquals(View.GONE, input.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, input.getVisibility());
        submit(dialog, beats);
    }

    /** Cancels the shown dialog a second into its count and opens it again: a full count later the new one still waits for measure. */
    private void cancelAndReopen(View page, int button) {
        // Every step uses the newest dialog, so the check fails if the cancelled count's timer
        // reveals the input on the reopened one.
        click(latestDialog(), R.id.measure);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(latestDialog(), R.id.cancel_dialog);
        click(page, button);
        // The cancelled count had one second less to run than a full length, so idling a full
        // length from the reopen passes the point where it would have ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Preferences.getPreferenceTime(app)));
        assertEquals(View.GONE, latestDialog().findViewById(R.id.layout_pulse_input).getVisibility());
    }

    private void submit(View dialog, String beats) {
        DottedPasswordLayout entry = (DottedPasswordLayout) dialog.findViewById(R.id.pulse_reading_value);
        ((EditText) entry.getChildAt(0)).setText(beats);
        click(dialog, R.id.pulse_count_btn_submit);
    }

    private static View latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The decor view gives access to the dialog's content views by id.
        return dialog.getWindow().getDecorView();
    }

    private int morningPulse(int reading) {
        Pulse pulse = new Pulse();
        // Dated with the current date and time, so the tab treats this row as today's.
        pulse.setPulse_taken_date(DateFormats.getCurrentDateTimeIntoSqliteDateFormat());
        // The returned id links the breakfast row, and any meal rows, to this day.
        int pulseId = db.insertPulseData(pulse);
        Breakfast breakfast = new Breakfast();
        breakfast.setPulse_id(pulseId);
        breakfast.setBreakfast_pulse_reading(reading);
        breakfast.setPulse_taken_time("07:00:00");
        db.insertBreakfastReading(breakfast);
        return pulseId;
    }

    private int meal(int pulseId, String items) {
        Lunch lunch = new Lunch();
        lunch.setmPulseId(pulseId);
        lunch.setmItemsHeHad(items);
        // Each reading starts at -1, the value these tests use for one not yet taken. A skipped
        // reading is later stored as -2.
        lunch.setmPulseReadingBeforeLunch(-1);
        lunch.setmPulseReadingAfter30Min(-1);
        lunch.setmPulseReadingAfter60Min(-1);
        lunch.setmPulseReadingAfter90Min(-1);
        // insertMeal returns a long. The cast gives the int id that updateBeforeMealsReading and
        // the other updates are called with.
        return (int) db.insertMeal(lunch);
    }

    /** Fires the alarm of this id as AlarmManager would, and runs the work it sends to AppService. */
    private void fireAlarm(int alarmId) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Alarms are matched by their PendingIntent request code. In these tests that is 1, 2
            // or 3 for the thirty-, sixty- and ninety-minute timers.
            if (shadowOf(alarm.operation).getRequestCode() == alarmId) {
                alarms.fireAlarm(alarm);
            }
        }
        idle();
        // The alarm's receiver is expected to start AppService. The intent is taken from the
        // shadow's queue because Robolectric does not run started services by itself.
        Intent work = shadowOf(app).getNextStartedService();
        assertEquals(AppService.class.getName(), work.getComponent().getClassName());
        // Creates the service and hands it the intent with start id 1, as the system would.
        Robolectric.buildService(AppService.class, work).create().startCommand(0, 1);
        // AppService's work may be posted to other loopers. Idling all of them runs it, and the
        // final main-looper idle applies what it posted back.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        idle();
    }

    /**
     * Lets this timer's end time pass and fires its alarm. The end times are wall-clock times, which
     * Robolectric's clock does not move, so the stored one is set into the past instead.
     */
    private void expire(String interval, int alarmId) {
        // One millisecond in the past is enough for the stored end time to count as passed when
        // the alarm runs.
        Preferences.saveEndTimer(app, interval, System.currentTimeMillis() - 1);
        fireAlarm(alarmId);
    }

    private String lastNotification() {
        List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The last notification in the list is the newest one. Its big text holds the message that
        // the tests search for the interval in.
        return shadowOf(notifications.get(notifications.size() - 1)).getBigText().toString();
    }

    private static MaterialDialog alert() {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Fails if the latest dialog was already dismissed, so a closed alert is never inspected.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** An offset from UTC at which it is evening (18:00 to 23:59) now. */
    private static int eveningOffset() {
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The local hour always comes out as 20. At 09 UTC, (20 - 9 + 36) % 24 - 12 = 23 - 12 =
        // 11, and 9 + 11 = 20. The +36 keeps the sum positive before %, and the -12 keeps the
        // offset in -12..+11.
        return (20 - hour + 36) % 24 - 12;
    }

    @Test
    public void morningPulseOfAFifteenSecondCountIsStoredTimesFourAndShownInTheTodayPager() {
        // The short preference makes counts 15 seconds long, so 18 counted beats are stored as 18
        // × 60 / 15 = 72 per minute.
        Preferences.saveShortPreference(app, true);
        start();
        assertTrue(tab() instanceof FoodFragment);
        click(tab().getView(), R.id.measure_morning_pulse);
        // Rotated while the dialog shows: the screen is made again, and the count is taken anew.
        controller.recreate();
        // recreate builds a new activity instance, so the reference is taken again.
        activity = controller.get();
        idle();
        click(tab().getView(), R.id.measure_morning_pulse);
        // The pulse dialog is the first child fragment of the food tab.
        DialogFragment dialog = (DialogFragment) tab().getChildFragmentManager().getFragments().get(0);
        measure(dialog.getView(), "18");

        assertTrue(tab() instanceof PulseDetailsViewPagerFragment);
        assertEquals(72, db.fetchBreakfastPulseReadings(db.getTodayPulseId()).getBreakfast_pulse_reading());
        View breakfastPage = page(BreakfastFragment.class).getView();
        assertEquals("72", text(breakfastPage, R.id.breakfast_pulse_reading_value));
        // Only hours and minutes are compared, so seconds passing between the save and this check
        // do not matter.
        assertEquals(DateFormats.getCurrentTimeIntoSqliteDateFormat().substring(0, 5),
                text(breakfastPage, R.id.breakfast_pulse_taken_time).substring(0, 5));
    }

    @Test
    public void aMealsReadingsFollowItsThirtySixtyAndNinetyMinuteTimers() {
        // A morning reading plus a meal without readings makes the tab open on the current meal's
        // page.
        int pulseId = morningPulse(70);
        meal(pulseId, "bread");
        start();
        View page = page(CurrentMealPulseReadingFragment.class).getView();

        click(page, R.id.measure_pulse);
        cancelAndReopen(page, R.id.measure_pulse);
        measure(latestDialog(), "80");
        assertEquals("80", text(page, R.id.before_meals_pulse_reading));
        // 80 against a morning 70 gets the green tick.
        assertEquals(R.drawable.tick_green, topImage(page, R.id.before_meals_pulse_reading_status));

        click(page, R.id.done_eating);
        // Done eating starts the timers. The sixty- and ninety-minute rows show a clock while they
        // wait.
        assertEquals(R.drawable.clock, topImage(page, R.id.sixty_min_pulse_reading));
        assertEquals(R.drawable.clock, topImage(page, R.id.ninty_min_pulse_reading));
        // Firing alarm 1 runs the countdown update, so the thirty-minute row shows its remaining
        // minutes and seconds. The text is passed as the failure message.
        fireAlarm(1);
        assertTrue(text(page, R.id.thirty_min_pulse_reading), text(page, R.id.thirty_min_pulse_reading).startsWith("READY IN 29:"));

        // Each timer's end time is stored under its interval name and fired through its alarm id.
        expire("THIRTY", 1);
        assertEquals("Ready for pulse", text(page, R.id.thirty_min_pulse_reading));
        assertEquals(View.VISIBLE, page.findViewById(R.id.measure_pulse).getVisibility());
        assertTrue(lastNotification().contains("30 minutes"));
        assertTrue(alert().getContentView().getText().toString().contains("30 minutes"));
        click(page, R.id.measure_pulse);
        measure(latestDialog(), "90");
        // 90 is 20 above the morning 70 and gets the hazard icon.
        assertEquals(R.drawable.ic_hazard, topImage(page, R.id.thirty_min_pulse_reading_status));

        expire("SIXTY", 2);
        assertEquals("Ready for pulse", text(page, R.id.sixty_min_pulse_reading));
        click(page, R.id.measure_pulse);
        measure(latestDialog(), "75");
        // Redo replaces the sixty-minute reading: 75 is overwritten by 77, which the database also
        // holds below.
        click(page, R.id.redo_pulse);
        measure(latestDialog(), "77");
        assertEquals("77", text(page, R.id.sixty_min_pulse_reading));
        assertEquals(R.drawable.tick_green, topImage(page, R.id.sixty_min_pulse_reading_status));

        expire("NINTY", 3);
        assertEquals("Ready for pulse", text(page, R.id.ninty_min_pulse_reading));
        click(page, R.id.measure_pulse);
        measure(latestDialog(), "72");
        Lunch meal = db.getAllMealsForThisDay(pulseId).get(0);
        // After the ninety-minute reading the meal is marked completed, with all four readings
        // stored.
        assertEquals(1, meal.getmMeals_reading_completed());
        assertEquals(80, meal.getmPulseReadingBeforeLunch());
        assertEquals(90, meal.getmPulseReadingAfter30Min());
        assertEquals(77, meal.getmPulseReadingAfter60Min());
        assertEquals(72, meal.getmPulseReadingAfter90Min());
        // The pager opens again on the next step, the meal marked failed in its strip.
        page(LunchFragment.class);
        // The strip's second item is this meal, and index 3 is its bottom drawable. The cross
        // follows from the 90 reading.
        TextView mealIcon = (TextView) ((ViewGroup) tab().getView().findViewById(R.id.horizontal_scroll_view)).getChildAt(1);
        assertEquals(R.drawable.cross_red, shadowOf(mealIcon.getCompoundDrawables()[3]).getCreatedFromResId());
    }

    @Test
    public void theCountdownServicesTimersEndThirtySixtyAndNinetyMinutesAfterItStarts() throws Exception {
        List<String> ends = new ArrayList<>();
        // Uptime is the clock that idleFor advances, so elapsed minutes can be measured against
        // it.
        long started = SystemClock.uptimeMillis();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getBooleanExtra("key_timer_completed", false)) {
                    // Integer division turns milliseconds into whole minutes: an end at 1,800,000
                    // ms is recorded as "THIRTY 30".
                    ends.add(intent.getStringExtra("interval") + " " + (SystemClock.uptimeMillis() - started) / 60000);
                }
            }
        }, new IntentFilter("com.logictree.fooddetective.custom_timer_notify_receiver"));
        Robolectric.buildService(CountDownTimerService.class).create();
        // The timers start once the service's worker thread has posted to the main thread.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        // 91 minutes covers the ninety-minute end with a minute to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(91));
        assertEquals(Arrays.asList("THIRTY 30", "SIXTY 60", "NINTY 90"), ends);
    }

    @Test
    public void theMenusTimingItemStoresAFifteenSecondCountWhenCheckedAndASixtySecondOneWhenNot() {
        start();
        // The menu item opens a dialog whose custom view holds the length option.
        shadowOf(activity).clickMenuItem(R.id.pulse_time_prefs_view);
        idle();
        View option = alert().getCustomView().findViewById(R.id.pulse_duration_view);
        // Each click toggles the option. The first stores 15000 ms and the second 60000 ms, so
        // both states are checked.
        option.performClick();
        assertEquals(15000L, Preferences.getPreferenceTime(app));
        option.performClick();
        assertEquals(60000L, Preferences.getPreferenceTime(app));
    }

    @Test
    public void theRedoneMorningPulseIsScaledAndItsRedoIsHiddenOnceAMealHasItsFirstReading() {
        Preferences.saveShortPreference(app, true);
        int pulseId = morningPulse(70);
        start();
        View page = page(BreakfastFragment.class).getView();
        click(page, R.id.redo_breakfast_button);
        View dialog = latestDialog();
        // An empty count is submitted first. The dialog stays open and the stored 70 is left
        // unchanged.
        measure(dialog, "");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(70, db.fetchBreakfastPulseReadings(pulseId).getBreakfast_pulse_reading());
        // 20 beats in a 15-second count is 80 per minute, which replaces the 70.
        submit(dialog, "20");
        assertEquals(80, db.fetchBreakfastPulseReadings(pulseId).getBreakfast_pulse_reading());
        assertEquals("80", text(page(BreakfastFragment.class).getView(), R.id.breakfast_pulse_reading_value));

        // A meal with its before-meal reading makes this a day on which meals have started. The
        // activity is built again so the breakfast page reads that state.
        db.updateBeforeMealsReading(meal(pulseId, "rice"), 80);
        start();
        assertEquals(View.GONE, page(BreakfastFragment.class).getView().findViewById(R.id.redo_breakfast_button).getVisibility());
    }

    @Test
    public void aMealIsTypedAsTagsAndStoredWithDone() {
        morningPulse(70);
        start();
        // Add meal puts the entry screen in the tab, so the later lookups start from the tab's
        // view.
        click(page(LunchFragment.class).getView(), R.id.add_meals_btn_add);
        View screen = tab().getView();
        click(screen, R.id.done);
        // Done with no tags shows this alert and stores nothing.
        assertEquals("No food entered", alert().getTitleView().getText().toString());
        alert().dismiss();

        EditText item = (EditText) screen.findViewById(R.id.enter_fooditem);
        for (String food : new String[] {"eggs", "toast", "jam"}) {
            item.setText(food);
            // The IME done action turns the typed text into a tag, and idling lets the tag view be
            // added.
            item.onEditorAction(EditorInfo.IME_ACTION_DONE);
            idle();
        }
        ViewGroup tags = (ViewGroup) screen.findViewById(R.id.tag_cloud_link_view);
        assertEquals(3, tags.getChildCount());
        // Deleting the middle tag asks for confirmation. After the positive button, only eggs and
        // jam remain.
        click(tags.getChildAt(1), R.id.delete_txt);
        alert().getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals(2, tags.getChildCount());
        click(screen, R.id.done);

        // Tags are stored joined by commas, in the order they were entered.
        assertEquals("eggs,jam", db.getAllMealsForThisDay(db.getTodayPulseId()).get(0).getmItemsHeHad());
        // The current-meal page being present shows that the tab moved on to the new meal's
        // readings.
        page(CurrentMealPulseReadingFragment.class);
    }

    @Test
    public void aReadingNotTakenWhenTheNextTimerEndsIsSkippedAndCancelDeletesTheMealAndItsTimers() {
        int pulseId = morningPulse(70);
        int mealId = meal(pulseId, "cake");
        // A stored before-meal reading lets Done eating start the timers straight away.
        db.updateBeforeMealsReading(mealId, 75);
        start();
        View page = page(CurrentMealPulseReadingFragment.class).getView();
        click(page, R.id.done_eating);
        expire("THIRTY", 1);
        // When the sixty-minute timer ends while the thirty-minute reading is still missing, that
        // reading is skipped and stored as -2.
        expire("SIXTY", 2);
        assertEquals("Skipped", text(page, R.id.thirty_min_pulse_reading_status));
        assertEquals(-2, db.getCurrentMeals(pulseId).getmPulseReadingAfter30Min());
        // Opened again, the meal still shows the skip and the clock of the 90-minute timer.
        start();
        page = page(CurrentMealPulseReadingFragment.class).getView();
        // The rebuilt page shows the status in capitals, unlike the live page's "Skipped".
        assertEquals("SKIPPED", text(page, R.id.thirty_min_pulse_reading_status));
        assertEquals(R.drawable.clock, topImage(page, R.id.ninty_min_pulse_reading));

        click(page, R.id.cancel_current_meals);
        // Confirming the cancel removes the meal and all three of its alarms, and the tab returns
        // to the lunch page.
        alert().getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        // The lookup gives null, not an empty list, when the day has no meals.
        assertEquals(null, db.getAllMealsForThisDay(pulseId));
        assertEquals(0, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        page(LunchFragment.class);
    }

    @Test
    public void theBedtimePulseIsOfferedAfterSixInTheEveningOnADayWithMealsAndShownOnceTaken() {
        // DecimalFormat("+0;-0") writes the sign, so 11 gives GMT+11 and -3 gives GMT-3, and local
        // time is now 20:xx.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT" + new java.text.DecimalFormat("+0;-0").format(eveningOffset())));
        int pulseId = morningPulse(70);
        // A meal holding a ninety-minute reading makes this an evening with meals. The page then
        // hides adding meals and offers the bedtime pulse.
        db.updateNintyMinuteReading(meal(pulseId, "soup"), 72);
        start();
        View page = page(LunchFragment.class).getView();
        assertEquals(View.GONE, page.findViewById(R.id.addmeal_view).getVisibility());
        click(page, R.id.add_bedtime_pulse_button);
        cancelAndReopen(page, R.id.add_bedtime_pulse_button);
        measure(latestDialog(), "66");
        // The bedtime count is stored as the day's dinner row and shown on the page of the
        // BreakfastFragment type.
        assertEquals(66, db.fetchDinnerPulseReadings(pulseId).getDinner_pulse_reading());
        assertEquals("66", text(page(BreakfastFragment.class).getView(), R.id.breakfast_pulse_reading_value));
    }

    @Test
    public void afterARebootTheTimersAreScheduledAgainAndAStoredEndTimeFiresAsBefore() {
        int pulseId = morningPulse(70);
        db.updateBeforeMealsReading(meal(pulseId, "pasta"), 75);
        // Records alarm 2 as the current one, with its sixty-minute end already past, as if it
        // fell due while the device was off.
        Preferences.saveCurrentAlarmId(app, 2);
        Preferences.saveEndTimer(app, "SIXTY", System.currentTimeMillis() - 1);
        // The app is not open after the reboot.
        Utils.isUserInCurrentMealsFragment = false;
        // The boot broadcast must schedule the three timer alarms again.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(3, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());

        fireAlarm(2);
        assertTrue(lastNotification().contains("60 minutes"));
        // Firing the sixty-minute alarm after the reboot posts the notification and marks the
        // missing thirty-minute reading as skipped (-2).
        assertEquals(-2, db.getCurrentMeals(pulseId).getmPulseReadingAfter30Min());
    }
}
