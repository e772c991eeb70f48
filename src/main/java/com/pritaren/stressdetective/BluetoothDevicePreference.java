package com.pritaren.stressdetective;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * Preference to populate summary with the name of bluetooth device
 */
public class BluetoothDevicePreference extends Preference
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * The summary is read at construction and again whenever the saved device changes.
     */
    public BluetoothDevicePreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setSummaryFromPrefs();
        context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        setSummaryFromPrefs();
    }

    public void setSummaryFromPrefs() {
        String prefFileName = getContext().getString(R.string.preference_file_key);
        SharedPreferences sharedPrefs = getContext().getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        // An empty summary is shown when no device name has been saved.
        String summary = sharedPrefs.getString(getContext().getString(R.string.pref_key_saved_bt_name), "");
        setSummary(summary);
    }

    /**
     * Shows the scan list (this preference's fragment, BtleScanPreferenceFragment) over the
     * preferences; back returns to them.
     */
    @Override
    protected void onClick() {
        Activity activity = (Activity) getContext();
        activity.getFragmentManager().beginTransaction()
                .replace(android.R.id.content, Fragment.instantiate(activity, getFragment()))
                .addToBackStack(null)
                .commit();
    }

}
