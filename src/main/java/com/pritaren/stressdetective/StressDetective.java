/*
 * Application object that starts crash reporting, opens the shared database and the default
 * preferences, and gives screens access to them through a static instance. The agreement and skip
 * flags are booleans in the default preferences and read as false until set. The pulse lookups
 * read from the database, and the upload starter launches the sync service.
 */
package com.pritaren.stressdetective;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.pritaren.stressdetective.db.FoodDetectiveDatabase;
import com.pritaren.stressdetective.network.SyncFoodDataService;
import com.pritaren.stressdetective.utils.Preferences;

import io.fabric.sdk.android.Fabric;

public class StressDetective extends Application {

    private static StressDetective instance;
    private Graph mGraph;
    private FoodDetectiveDatabase mFoodDetectiveDatabase;
    private SharedPreferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());

        mFoodDetectiveDatabase = FoodDetectiveDatabase.shareInstance(this);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The static instance is set only here, so getInstance returns null until the application
        // has been created.
        instance = this;
        mGraph = Graph.Initializer.init();

    }

    public static StressDetective getInstance() {
        return instance;
    }

    public Graph getGraph() {
        return mGraph;
    }

    public void setDisclaimerAgree(boolean agreed) {
        // commit writes synchronously, so the flag is stored before the splash handler reads it
        // again.
        preferences.edit().putBoolean("is_disclaimer", agreed).commit();
    }

    public boolean hasAgreedToDisclaimer() {
        return preferences.getBoolean("is_disclaimer", false);
    }

    public void skipLoggedIn(boolean status) {
        preferences.edit().putBoolean("skip", status).commit();
    }

    public boolean isSkip() {
        return preferences.getBoolean("skip", false);
    }

    public int getTodayPulseId() {
        return mFoodDetectiveDatabase.getTodayPulseId();

    }

    /**
     * Reads the breakfast reading of the pulse record with this id, such as the one
     * getTodayPulseId returns.
     */
    public int getMorningPulseReading(int pulseId) {
        return mFoodDetectiveDatabase.fetchBreakfastPulseReadings(pulseId).getBreakfast_pulse_reading();
    }

    /**
     * Uploads the unsynced readings when a user is signed in; without one there is no user id to
     * upload under.
     */
    public void startUploadService(){
        if (Preferences.getSweetHealthUser(this) != null) {
            startService(new Intent(this, SyncFoodDataService.class));
        }
    }

}
