/*
 * Shows the preference screen and keeps its listeners in place. Clearing devices writes empty
 * strings over the saved device address and name, in the preferences file the monitor screen
 * reads. After that, and after any change to the heart-rate monitor preference, updatePrefs
 * rebuilds the screen and binds the new preference objects again. The sensitivity picker's summary
 * is the name at position value minus one in a string array.
 */
package com.pritaren.stressdetective.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.view.Menu;
import android.view.MenuItem;

import com.pritaren.stressdetective.NumberPickerPreference;
import com.pritaren.stressdetective.R;

public class SettingsActivity extends AppCompatPreferenceActivity {
    NumberPickerPreference mStressPreference;
    String[] mSensitivityNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        bindPrefs();
    }

    /**
     * Sets the preferences' listeners and the sensitivity summary; runs again for each rebuilt
     * screen, whose preferences are new objects.
     */
    private void bindPrefs() {
        Preference myPref = findPreference(getString(R.string.pref_title_clear_devices));
        myPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                SharedPreferences sharedPref = SettingsActivity.this.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = sharedPref.edit();
                // The monitor screen reads this key again in onResume, so it sees the cleared
                // address on return.
                editor.putString(getString(R.string.pref_key_saved_bt_addr), "");
                editor.putString(getString(R.string.pref_key_saved_bt_name), "");
                editor.commit();
                updatePrefs();
                return true;
            }
        });

        myPref = findPreference(getString(R.string.pref_title_heart_rate_monitors));
        myPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                updatePrefs();
                return true;
            }
        });

        mSensitivityNames = getResources().getStringArray(R.array.stress_sensitivity_names);
        mStressPreference = (NumberPickerPreference)  findPreference(getString(R.string.pref_key_stress_sensitivity));
        // Picker values start at 1, so value 3 shows mSensitivityNames[2]. The value must lie
        // between 1 and the array length.
        mStressPreference.setSummary(mSensitivityNames[mStressPreference.getValue()-1]);
        mStressPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newVal) {
                int newValue = (int) newVal;
                // Returning true lets the new value be stored after the summary is updated.
                mStressPreference.setSummary(mSensitivityNames[((int)newVal)-1]);
                return true;
            }
        });



    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void updatePrefs() {
        // re - init the preferences screen
        setPreferenceScreen(null);
        addPreferencesFromResource(R.xml.preferences);
        bindPrefs();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so no options menu items appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's home button acts like the back button.
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

}
