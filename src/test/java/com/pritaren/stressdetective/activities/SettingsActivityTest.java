/*
 * Tests SettingsActivity's preference screen under Robolectric: the stress-sensitivity number
 * picker, clearing the saved strap, and the heart-rate-monitors entry that opens an LE scan
 * fragment. Helpers click a preference by finding its row in the activity's ListView, search a
 * view tree depth-first for a widget class, and read the named preference file that holds the
 * saved strap address and name. The sensitivity itself lives in the default shared preferences
 * instead.
 */
package com.pritaren.stressdetective.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.pritaren.stressdetective.NumberPickerPreference;
import com.pritaren.stressdetective.R;
import com.pritaren.stressdetective.strap.HeartRateStrap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The monitor's settings: stress sensitivity, clearing the saved strap, scanning for a strap. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Rows are matched by identity with the Preference object; if no row holds it, nothing is
     * clicked. Idling afterwards lets the click's effects run.
     */
    private static void click(SettingsActivity activity, Preference preference) {
        ListView list = activity.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) == preference) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pre-order, depth-first search that checks the root before its children and returns the first
     * match, or null when none is found.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * This named file, not the default preferences, holds the saved strap.
     */
    private SharedPreferences strapPreferences(Context context) {
        return context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    @Test
    public void stressSensitivityIsPickedByNameAndStoredForTheNextSession() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        NumberPickerPreference sensitivity = (NumberPickerPreference)
                activity.findPreference(activity.getString(R.string.pref_key_stress_sensitivity));
        String[] names = activity.getResources().getStringArray(R.array.stress_sensitivity_names);
        // The default summary is names[2]: the picker's value v shows names[v - 1], so the default
        // value 3 maps to index 2.
        assertEquals(names[2], sensitivity.getSummary());

        click(activity, sensitivity);
        AlertDialog dialog = (AlertDialog) sensitivity.getDialog();
        NumberPicker picker = find(dialog.getWindow().getDecorView(), NumberPicker.class);
        // The picker spans 1 to names.length, one value per name.
        assertEquals(1, picker.getMinValue());
        assertEquals(names.length, picker.getMaxValue());
        picker.setValue(names.length);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Picking names.length shows the last name, names[names.length - 1], and stores
        // names.length as an int.
        assertEquals(names[names.length - 1], sensitivity.getSummary());
        // read as SessionManager reads it when a session starts
        assertEquals(names.length, PreferenceManager.getDefaultSharedPreferences(activity)
                .getInt(activity.getString(R.string.pref_key_stress_sensitivity), 3));
    }

    @Test
    public void clearDevicesEmptiesTheSavedStrap() {
        // This first activity only provides a context for writing the strap; the screen is then
        // rebuilt so its summary reads the saved name.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).create().get();
        strapPreferences(activity).edit()
                .putString(activity.getString(R.string.pref_key_saved_bt_addr), "00:11:22:33:44:55")
                .putString(activity.getString(R.string.pref_key_saved_bt_name), "Strap").commit();
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        String monitors = activity.getString(R.string.pref_title_heart_rate_monitors);
        assertEquals("Strap", activity.findPreference(monitors).getSummary());

        click(activity, activity.findPreference(activity.getString(R.string.pref_title_clear_devices)));

        // Clearing stores an empty address rather than removing the key, which would have returned
        // the null default.
        assertEquals("", strapPreferences(activity).getString(activity.getString(R.string.pref_key_saved_bt_addr), null));
        assertEquals("", activity.findPreference(monitors).getSummary());
        // the rebuilt screen still names the sensitivity
        assertEquals(activity.getResources().getStringArray(R.array.stress_sensitivity_names)[2],
                activity.findPreference(activity.getString(R.string.pref_key_stress_sensitivity)).getSummary());
    }

    @Test
    public void heartRateMonitorsScansAndSavesTheTappedStrap() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The click swaps in the scan fragment; pending transactions and one second of looper time
        // let its scan begin.
        click(activity, activity.findPreference(activity.getString(R.string.pref_title_heart_rate_monitors)));
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        Fragment scan = activity.getFragmentManager().findFragmentById(android.R.id.content);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice strap = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(strap).setName("Strap");
        assertTrue(scan.getView().isShown());
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            // Delivers the advert straight to each registered callback, with RSSI -50 and an empty
            // scan record.
            callback.onLeScan(strap, -50, new byte[0]);
        }
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = (RecyclerView) scan.getView().findViewById(R.id.frag_btle_scan_recycler_view);
        // measure(0, 0) passes unspecified sizes; the 480 by 800 layout then creates the first
        // row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        assertEquals("00:11:22:33:44:55", strapPreferences(activity)
                .getString(activity.getString(R.string.pref_key_saved_bt_addr), null));
        assertEquals("Strap", strapPreferences(activity)
                .getString(activity.getString(R.string.pref_key_saved_bt_name), null));
        // The saved strap's name also becomes the heart-rate-monitors summary.
        assertEquals("Strap", activity.findPreference(
                activity.getString(R.string.pref_title_heart_rate_monitors)).getSummary());
    }

    @Test
    public void aStrapFoundAfterTheScanListIsLeftIsDropped() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(activity, activity.findPreference(activity.getString(R.string.pref_title_heart_rate_monitors)));
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // back, as the framework's Activity.onBackPressed takes it
        assertTrue(activity.getFragmentManager().popBackStackImmediate());
        // A scan callback is still registered after leaving, so the advert below still reaches the
        // app.
        assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        new HeartRateStrap("00:11:22:33:44:55", "Strap").advertise();
        shadowOf(Looper.getMainLooper()).idle();
        // The late advert must leave the preference list on screen and not raise an error.
        assertTrue(activity.getListView().isShown());
    }
}
