/*
 * Runs the main tabbed screen. A row of tab buttons under tab_parent swaps fragments into
 * realtabcontent, and fragments ask for other screens through onFragmentInteraction with a
 * Constants.Fragments value. The first tab shows FoodFragment when getTodayPulseId returns -1 and
 * PulseDetailsViewPagerFragment for any other id. A CustomDialogNotifyReciver is registered from
 * onCreate and onResume and unregistered in onDestroy. Each CUSTOM_DIALOG_NOTIFY_INTENT broadcast
 * whose KEY_NEED_TO_SHOW_ALERT extra is true pops a pulse alert. onResume and onPause keep the
 * shared Utils.isAppInForeground flag in step with the activity.
 */
package com.pritaren.stressdetective;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pritaren.stressdetective.activities.DashboardActivity;
import com.pritaren.stressdetective.db.FoodDetectiveDatabase;
import com.pritaren.stressdetective.fragments.AboutFragment;
import com.pritaren.stressdetective.fragments.AccountSettingsFragment;
import com.pritaren.stressdetective.fragments.AddFoodItemsFragment;
import com.pritaren.stressdetective.fragments.AnswersFragment;
import com.pritaren.stressdetective.fragments.ApplicationSettingsFragment;
import com.pritaren.stressdetective.fragments.CurrentMealPulseReadingFragment;
import com.pritaren.stressdetective.fragments.FAQFragment;
import com.pritaren.stressdetective.fragments.FoodFragment;
import com.pritaren.stressdetective.fragments.HistoryFragment;
import com.pritaren.stressdetective.fragments.HistoryResultDetailsFragment;
import com.pritaren.stressdetective.fragments.PulseDetailsViewPagerFragment;
import com.pritaren.stressdetective.fragments.RegistrationSuccessFragment;
import com.pritaren.stressdetective.fragments.SettingsFragment;
import com.pritaren.stressdetective.fragments.SupportFragment;
import com.pritaren.stressdetective.utils.Constants;
import com.pritaren.stressdetective.utils.FontUtils;
import com.pritaren.stressdetective.utils.Preferences;
import com.pritaren.stressdetective.utils.Utils;

public class HomeScreenActivity extends AppCompatActivity implements OnFragmentInteractionListener, View.OnClickListener, FragmentManager.OnBackStackChangedListener {
    /**
     * Action matched by the receiver's filter; senders attach KEY_NEED_TO_SHOW_ALERT and
     * KEY_DIALOG_MESSAGE as extras.
     */
    public static final String CUSTOM_DIALOG_NOTIFY_INTENT = "com.logictreeit.fooddetective.dialog";
    private FoodDetectiveDatabase detectiveDatabase;
    /**
     * Boolean extra; a missing value reads as false, so no alert is shown.
     */
    public static final String KEY_NEED_TO_SHOW_ALERT = "need_to_show";
    public static final String KEY_DIALOG_MESSAGE = "message";

    private LinearLayout mTabButtonsLayout;
    private CustomDialogNotifyReciver notifyReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Besides registering, this sets Utils.isUserInCurrentMealsFragment to true.
        registerReceiver();
        View activityContentView = LayoutInflater.from(this).inflate(R.layout.activity_main_tabs, null);
        setContentView(activityContentView);
        FontUtils.setCustomFont(activityContentView, getAssets());

        detectiveDatabase = FoodDetectiveDatabase.shareInstance(this);

        mTabButtonsLayout = (LinearLayout) findViewById(R.id.tab_parent);

        // Marks the first tab selected to match the fragment committed just below.
        mTabButtonsLayout.getChildAt(0).setSelected(true);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Same choice as tab 0 in the click listener: -1 shows FoodFragment, any other id shows
        // the pulse details pager.
        if(detectiveDatabase.getTodayPulseId() == -1) {
            fragmentTransaction.replace(R.id.realtabcontent, new FoodFragment()).commit();
        } else {
            fragmentTransaction.replace(R.id.realtabcontent, new PulseDetailsViewPagerFragment()).commit();
        }

        for(int i = 0 ; i < mTabButtonsLayout.getChildCount() ; i++) {
            View view = mTabButtonsLayout.getChildAt(i);
            // The child index becomes the tag that the shared listener switches on, so the layout
            // order must stay 0, 1, 2, 3 for these four cases.
            view.setTag(i);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tagValue = (Integer) v.getTag();

                    // Every tab is deselected first, so only the tapped one ends up selected; a
                    // tag above 3 falls to default and leaves none selected.
                    unSelectViews();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    // Back stack entries are popped before the replace, so screens opened from the
                    // previous tab do not stay above the new tab's fragment.
                    clearBackStack();
                    switch (tagValue) {
                        case 0:
                            v.setSelected(true);
                            if(detectiveDatabase.getTodayPulseId() == -1) {
                                fragmentTransaction.replace(R.id.realtabcontent, new FoodFragment()).commit();
                            } else {
                                fragmentTransaction.replace(R.id.realtabcontent, new PulseDetailsViewPagerFragment()).commit();
                            }
                            break;

                        case 1:
                            v.setSelected(true);
                            // Tab 1 starts a separate activity instead of replacing a fragment;
                            // the transaction begun above is not committed on this path.
                            Intent iintent = new Intent(HomeScreenActivity.this, DashboardActivity.class);
                            startActivity(iintent);
                            break;
                        case 2:
                            v.setSelected(true);
                            fragmentTransaction.replace(R.id.realtabcontent, new HistoryFragment()).commit();
                            break;
                        case 3:
                            v.setSelected(true);
                            fragmentTransaction.replace(R.id.realtabcontent, new SettingsFragment()).commit();
                            break;

                        default:

                    }
                }
            });

        }
        // The cast throws ClassCastException unless the application object is a StressDetective.
        StressDetective detective = (StressDetective) getApplication();

        detective.startUploadService();
    }

    /**
     * Skips the loop when the layout is null or has no children.
     */
    private void unSelectViews() {
        if(mTabButtonsLayout != null && mTabButtonsLayout.getChildCount() > 0) {
            for(int i = 0; i < mTabButtonsLayout.getChildCount(); i++) {
                mTabButtonsLayout.getChildAt(i).setSelected(false);
            }
        }
    }
    /**
     * Calls popBackStack once per entry counted at the start and returns true if there was at
     * least one. popBackStack is asynchronous, so the entries go when the manager next runs its
     * pending operations.
     */
    private boolean clearBackStack() {

        boolean status = false;

        FragmentManager fm = getSupportFragmentManager();
        int backstackCount = fm.getBackStackEntryCount();

        for(int i = 0; i < backstackCount; i++) {
            fm.popBackStack();
            status = true;

        }

        return status;
    }

    /**
     * Replaces realtabcontent with a new fragment chosen by the Constants.Fragments value, without
     * adding to the back stack and without changing the selected tab. Any other object type, null,
     * or an unlisted value leaves the screen as it is.
     */
    @Override
    public void onFragmentInteraction(Object object, Bundle bundle) {
        if (object != null && object instanceof Constants.Fragments) {
            Constants.Fragments fragments = (Constants.Fragments) object;
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            Fragment fragment = null;
            switch (fragments) {

                case HISTORY:
                    fragment = new HistoryFragment();
                    break;

                case GENERAL:
                    fragment = new SettingsFragment();
                    break;

                case APPLICATION_SETTINGS:
                    fragment = new ApplicationSettingsFragment();
                    break;

                case ABOUT:
                    fragment = new AboutFragment();
                    break;

                case SUPPORT:
                    fragment = new SupportFragment();
                    break;

                case ACCOUNT_SETTINGS:
                    fragment = new AccountSettingsFragment();
                    break;

                // FAQ and answer screens need an arguments bundle; with a null bundle fragment
                // stays null and nothing is replaced.
                case SUPPORT_FOOD_SENSITIVITY:
                    if(bundle != null) {
                        fragment = new FAQFragment();
                        fragment.setArguments(bundle);
                    }
                    break;

                case SUPPORT_STRESS_MONITOR:
                    if(bundle != null) {
                        fragment = new FAQFragment();
                        fragment.setArguments(bundle);
                    }
                    break;

                case ANSWER:
                    if(bundle != null) {
                        fragment = new AnswersFragment();
                        fragment.setArguments(bundle);
                    }
                    break;

                // Unlike the FAQ cases, arguments are set here even when bundle is null.
                case HISTORY_DETAILS:
                    fragment = new HistoryResultDetailsFragment();
                    fragment.setArguments(bundle);
                    break;

                case PULSE_DETAILS:
                    fragment =  new PulseDetailsViewPagerFragment();
                    break;

                case ADD_MEAL_ITEMS:
                    fragment = new AddFoodItemsFragment();
                    break;

                case CURRENT_MEALS_PULSE_READING_FRAGMENT:
                    fragment = new CurrentMealPulseReadingFragment();
                    break;

                case REGISTRATION_SUCCESS:
                    fragment = new RegistrationSuccessFragment();
                    break;

            }

            if (fragment != null) {
                fragmentTransaction.replace(R.id.realtabcontent, fragment).commit();
            }

        }
    }

    @Override
    public void onBackStackChanged() {

    }

    /**
     * Only FOOD_SENSITIVITY_OPTIONS builds a dialog; any other type does nothing.
     */
    public void createDialog(Constants.Dialogs type) {
        switch (type) {
            case FOOD_SENSITIVITY_OPTIONS:
                View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_pulse_timing_preference, null);
                FontUtils.setCustomFont(contentView, getAssets());

                final MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                        .customView(contentView, false)
                        .show();

                CheckedTextView checkedTextView = (CheckedTextView) contentView.findViewById(R.id.pulse_duration_view);
                // The box is unchecked only when the stored time is exactly 60000 ms; any other
                // value shows it checked.
                if(Preferences.getPreferenceTime(this) == 60000L) {
                    checkedTextView.setChecked(false);
                } else {
                    checkedTextView.setChecked(true);
                }

                contentView.findViewById(R.id.cancel_pulse_duration_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(materialDialog != null && materialDialog.isShowing()) {
                            materialDialog.dismiss();
                        }
                    }
                });

                // Each tap flips the check and saves the new state at once, so there is no confirm
                // step; the cancel view only closes the dialog.
                checkedTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckedTextView checkedTextView = (CheckedTextView) v;
                        checkedTextView.toggle();

                        Preferences.saveShortPreference(HomeScreenActivity.this, checkedTextView.isChecked());

                    }
                });
                break;
            default:
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shared static flag: true between onResume and onPause.
        Utils.isAppInForeground = true;
        // Runs after onCreate has already registered; the null check inside keeps this from adding
        // a second receiver until onDestroy clears it.
        registerReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Utils.isAppInForeground = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    private void registerReceiver() {
        Utils.log("registering the receiver");
        // Set on every register call whichever fragment is on screen; unregisterReceiver sets it
        // back to false.
        Utils.isUserInCurrentMealsFragment = true;
        final IntentFilter intentFilter = new IntentFilter(HomeScreenActivity.CUSTOM_DIALOG_NOTIFY_INTENT);
        // Registered once until unregisterReceiver sets it back to null, so onResume after onCreate
        // does not register it twice and show each alert twice.
        if(notifyReceiver == null) {
            notifyReceiver = new CustomDialogNotifyReciver();
            registerReceiver(notifyReceiver, intentFilter);
        }
    }

    private void unregisterReceiver() {
        Utils.log("Unregistering the receiver ");
        Utils.isUserInCurrentMealsFragment = false;

        // The field is cleared only after unregister succeeds; if it throws, the trace is printed
        // and the reference is kept.
        if(notifyReceiver != null) {
            try {
                unregisterReceiver(notifyReceiver);
                notifyReceiver = null;
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    //Dialog show and hide part here

    public void displayAlertToUser(String message) {

        // Both buttons only dismiss the dialog; message is whatever string extra the broadcast
        // carried, or null if it had none.
        MaterialDialog materialDialog = new MaterialDialog.Builder(HomeScreenActivity.this)
                .positiveText("Take Pulse")
                .negativeText("Later")
                .title("Time To Take Your Pulse")
                .content(message)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                    }
                }).show();


    }


    /**
     * Non-static inner class, so onReceive can call displayAlertToUser on the activity that
     * registered it.
     */
    class CustomDialogNotifyReciver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null) {
               boolean needToShowDialog = intent.getBooleanExtra(KEY_NEED_TO_SHOW_ALERT, false);
                if(needToShowDialog) {
                    String message = intent.getStringExtra(KEY_DIALOG_MESSAGE);
                    displayAlertToUser(message);
                }
            }

        } // END OF OnReceive
    }
}
