package com.pritaren.stressdetective.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.pritaren.stressdetective.StressDetective;
import com.pritaren.stressdetective.db.FoodDetectiveDatabase;
import com.pritaren.stressdetective.models.Breakfast;
import com.pritaren.stressdetective.models.Dinner;
import com.pritaren.stressdetective.models.Lunch;
import com.pritaren.stressdetective.models.Pulse;
import com.pritaren.stressdetective.models.SweetHealthUser;
import com.pritaren.stressdetective.utils.Preferences;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import pulseservice.PulseService;

/**
 * The upload of stored readings, started as the app starts it, against the server replacement on
 * loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncFoodDataServiceTest {

    private static PulseService server;

    private StressDetective app;
    private FoodDetectiveDatabase db;
    private final List<Boolean> finishBroadcasts = new ArrayList<>();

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
        app = StressDetective.getInstance();
        db = FoodDetectiveDatabase.shareInstance(app);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finishBroadcasts.add(intent.getBooleanExtra("uploadfinish", false));
            }
        }, new IntentFilter("com.logictreeit.fooddetective.historyresultdetailfragment"));
    }

    @After
    public void forgetDatabase() {
        FoodDetectiveDatabase.foodDetectiveDatabase = null;
    }

    @Test
    public void eachUnsyncedRowReachesTheServerAndIsMarkedSynced() {
        String userId = server.createAccount("upload@example.com", "secret", "1980", "Female").split(",")[0];
        signIn(userId);
        int day = storeDay();
        Lunch lunch = new Lunch();
        lunch.setmPulseId(day);
        lunch.setmItemsHeHad("eggs");
        lunch.setmPulseTakenTime("12:00:00");
        lunch.setmPulseReadingBeforeLunch(72);
        lunch.setmPulseReadingAfter30Min(74);
        lunch.setmPulseReadingAfter60Min(-2);
        lunch.setmPulseReadingAfter90Min(78);
        lunch.setmMeals_reading_completed(1);
        db.insertMeal(lunch);
        Dinner dinner = new Dinner();
        dinner.setPulse_id(day);
        dinner.setPulse_taken_time("22:00:00");
        dinner.setDinner_pulse_reading(75);
        db.insertDinnerPulseReading(dinner);

        runStartedService();
        waitUntil(10000, () -> finishBroadcasts.contains(true));

        List<Map<String, String>> rows = server.rows(userId);
        assertEquals(3, rows.size());
        assertEquals("1", rows.get(0).get("command"));
        assertEquals("70", rows.get(0).get("pulse"));
        assertEquals("2026-03-01 08:00:00", rows.get(0).get("date"));
        assertEquals("2", rows.get(1).get("command"));
        assertEquals("eggs", rows.get(1).get("food"));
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
    public void aRefusedUploadLeavesTheRowUnsyncedAndTheQueueWaiting() {
        signIn("999");
        storeDay();

        runStartedService();
        waitUntil(1500, () -> false);

        assertNotNull(db.fetchNonSyncedBreakfastPulseData());
        assertFalse(finishBroadcasts.contains(true));
    }

    @Test
    public void nothingIsStartedWithoutASignedInUser() {
        storeDay();
        app.startUploadService();
        assertNull(shadowOf(app).getNextStartedService());
    }

    private void signIn(String userId) {
        SweetHealthUser user = new SweetHealthUser();
        user.setmUserId(userId);
        Preferences.saveUser(app, user);
    }

    private int storeDay() {
        Pulse pulse = new Pulse();
        pulse.setPulse_taken_date("2026-03-01 08:00:00");
        int day = db.insertPulseData(pulse);
        Breakfast breakfast = new Breakfast();
        breakfast.setPulse_id(day);
        breakfast.setPulse_taken_time("08:00:00");
        breakfast.setBreakfast_pulse_reading(70);
        db.insertBreakfastReading(breakfast);
        return day;
    }

    /** Runs the service that StressDetective.startUploadService asked for. */
    private void runStartedService() {
        app.startUploadService();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SyncFoodDataService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(SyncFoodDataService.class, started).create().startCommand(0, 1);
    }

    /**
     * Replies arrive on the main looper from the client's background thread: runs it until the
     * condition holds, or for the given time when it never does.
     */
    static void waitUntil(long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
