/*
 * Main screen built on a FragmentTabHost with three tabs (food or pulse details, history and
 * settings), whose content lives in realtabcontent. Fragments ask for other screens through
 * onFragmentInteraction, which swaps a new fragment into that same container, and tab clicks clear
 * the back stack before swapping. While the activity is resumed, it keeps a receiver registered
 * for CUSTOM_DIALOG_NOTIFY_INTENT and turns each flagged broadcast into a take-pulse alert. It
 * also mirrors its state into the static flags Utils.isAppInForeground and
 * Utils.isUserInCurrentMealsFragment, and onCreate starts the application's upload service.
 */
package com.pritaren.stressdetective;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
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

public class CopyOfHomeScreenActivity extends AppCompatActivity implements
        OnFragmentInteractionListener, View.OnClickListener,
        FragmentManager.OnBackStackChangedListener {

    /**
     * Broadcast action the receiver listens for; senders put KEY_NEED_TO_SHOW_ALERT and
     * KEY_DIALOG_MESSAGE in the extras.
     */
    public static final String CUSTOM_DIALOG_NOTIFY_INTENT = "com.logictreeit.fooddetective.dialog";
    private FragmentTabHost mFragmentTabHost;
    private FoodDetectiveDatabase detectiveDatabase;
    /**
     * Kept non-null while registered; the register and unregister helpers use it to avoid
     * registering twice.
     */
    private CustomDialogNotifyReciver notifyReceiver;

    public static final String KEY_DIALOG_MESSAGE = "message";
    public static final String KEY_NEED_TO_SHOW_ALERT = "need_to_show";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers in onCreate; the onResume that follows finds the receiver registered and
        // leaves it, so each alert is shown once.
        registerReceiver();
        setContentView(R.layout.activity_main);

        mFragmentTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // Tab fragments are placed into realtabcontent, the same container that the click handlers
        // and onFragmentInteraction replace.
        mFragmentTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        detectiveDatabase = FoodDetectiveDatabase.shareInstance(this);


        // The first tab's class depends on getTodayPulseId: FoodFragment when it returns -1,
        // PulseDetailsViewPagerFragment for any other value.
        if(detectiveDatabase.getTodayPulseId() == -1) {
            mFragmentTabHost.addTab(mFragmentTabHost.newTabSpec(getString(R.string.food)).setIndicator(makeUpTheTabView(getString(R.string.food), R.drawable.tab_indicator_food)), FoodFragment.class, null);
        } else {
            mFragmentTabHost.addTab(mFragmentTabHost.newTabSpec(getString(R.string.food)).setIndicator(makeUpTheTabView(getString(R.string.food), R.drawable.tab_indicator_food)), PulseDetailsViewPagerFragment.class, null);
        }
       // Tab tags are the localized label strings, which onSaveInstanceState stores and onCreate
       // restores.
       mFragmentTabHost.addTab(mFragmentTabHost.newTabSpec(getString(R.string.history)).setIndicator(makeUpTheTabView(getString(R.string.history), R.drawable.tab_indicator_history)), HistoryFragment.class, null);
        mFragmentTabHost.addTab(mFragmentTabHost.newTabSpec(getString(R.string.general_Tab)).setIndicator(makeUpTheTabView(getString(R.string.general_Tab), R.drawable.tab_indicator_general)), SettingsFragment.class, null);
       for (int i = 0; i < mFragmentTabHost.getTabWidget().getChildCount(); i++) {
            View tabView = mFragmentTabHost.getTabWidget().getChildAt(i);
            // The tag holds the tab index, so the click handler can tell which tab was pressed.
            tabView.setTag(i);
            // This listener replaces the one the tab widget set on its indicator, so switching
            // tabs goes through the code below.
            tabView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int tabIndex = (int) v.getTag();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    // Popping first discards any back-stack entries, so a tab click always lands
                    // on that tab's root screen.
                    clearBackStack();
                    switch (tabIndex) {
                        case 0:
                            // The choice is made again at each click, so the first tab can switch
                            // between FoodFragment and PulseDetailsViewPagerFragment after startup
                            // when getTodayPulseId changes.
                            if(detectiveDatabase.getTodayPulseId() == -1) {
                                transaction.replace(R.id.realtabcontent, new FoodFragment()).commit();
                            } else {
                                transaction.replace(R.id.realtabcontent, new PulseDetailsViewPagerFragment()).commit();
                            }
                            break;

                        case 1:
                            v.setEnabled(true);
                            transaction.replace(R.id.realtabcontent, new HistoryFragment()).commit();
                            break;

                        case 2:
                            v.setEnabled(true);
                            transaction.replace(R.id.realtabcontent, new SettingsFragment()).commit();
                            break;
                    }

                    // Keeps the tab host's current tab in step with the click; onSaveInstanceState
                    // saves the tag of this tab.
                    mFragmentTabHost.setCurrentTab(tabIndex);
                }
            });
        }

        // Start upload service
        StressDetective stressDetective = (StressDetective) getApplication();
        stressDetective.startUploadService();

        // A recreated activity returns to the tab whose tag was saved; a new one starts on the
        // first tab.
        if (savedInstanceState != null) {
            mFragmentTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        } else {
            mFragmentTabHost.setCurrentTab(0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("tab", mFragmentTabHost.getCurrentTabTag());
        super.onSaveInstanceState(outState);
    }

    /**
     * popBackStack is asynchronous and pops one entry per call, so it is called once for each
     * entry counted beforehand. The result is true when there was at least one entry.
     */
    private boolean clearBackStack() {
        boolean status = false;
        FragmentManager fm = getSupportFragmentManager();
        int backstackCount = fm.getBackStackEntryCount();
        for (int i = 0; i < backstackCount; i++) {
            fm.popBackStack();
            status = true;
        }

        return status;
    }

    /**
     * Builds a tab indicator with the custom font and the icon drawn above the label.
     */
    private View makeUpTheTabView(String tag, int icon) {
        final View rootView = LayoutInflater.from(this).inflate(R.layout.custom_tabview, null);
        FontUtils.setCustomFont(rootView, getAssets());
        TextView textView = (TextView) rootView.findViewById(R.id.custom_tabview_text);
        textView.setText(tag);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        return rootView;
    }

    @Override
    public void onFragmentInteraction(Object object, Bundle data) {

        // Anything other than a Constants.Fragments value is ignored; instanceof already fails on
        // null.
        if (object != null && object instanceof Constants.Fragments) {

            Fragment fragmentInstance = null;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Constants.Fragments fragments = (Constants.Fragments) object;
            // Each case creates a new fragment. SUPPORT_FOOD_SENSITIVITY and
            // SUPPORT_STRESS_MONITOR both open FAQFragment and differ only by the Bundle passed
            // in.
            switch (fragments) {
                case HISTORY:
                    fragmentInstance = new HistoryFragment();
                    break;

                case GENERAL:
                    fragmentInstance = new SettingsFragment();
                    break;

                case APPLICATION_SETTINGS:
                    fragmentInstance = new ApplicationSettingsFragment();
                    break;
                case ABOUT:
                    fragmentInstance = new AboutFragment();
                    break;

                case SUPPORT:
                    fragmentInstance = new SupportFragment();
                    break;

                case ACCOUNT_SETTINGS:
                    fragmentInstance = new AccountSettingsFragment();
                    break;

                case SUPPORT_FOOD_SENSITIVITY:
                    // Without data no fragment is made, and the current screen stays.
                    if (data != null) {
                        fragmentInstance = new FAQFragment();
                        fragmentInstance.setArguments(data);
                    }

                    break;

                case SUPPORT_STRESS_MONITOR:
                    if (data != null) {
                        fragmentInstance = new FAQFragment();
                        fragmentInstance.setArguments(data);
                    }
                    break;
                case ANSWER:
                    if (data != null) {
                        fragmentInstance = new AnswersFragment();
                        fragmentInstance.setArguments(data);
                    }
                    break;

                case HISTORY_DETAILS:
                    fragmentInstance = new HistoryResultDetailsFragment();
                    // Unlike the FAQ and answer cases, arguments are set here even when data is
                    // null.
                    fragmentInstance.setArguments(data);
                    break;

                // for post registration
                case REGISTRATION_SUCCESS:
                    fragmentInstance = new RegistrationSuccessFragment();
                    break;
                case PULSE_DETAILS:
                    fragmentInstance = new PulseDetailsViewPagerFragment();
                    break;
                case ADD_MEAL_ITEMS:
                    fragmentInstance = new AddFoodItemsFragment();
                    break;

                case CURRENT_MEALS_PULSE_READING_FRAGMENT:
                    fragmentInstance = new CurrentMealPulseReadingFragment();
                    break;
                default:
                    break;
            }
            if (fragmentInstance != null) {
                // There is no addToBackStack here, so the replaced fragment is not kept for the
                // back button.
                transaction.replace(R.id.realtabcontent, fragmentInstance).commit();
            }
        }
    }

    /**
     * Only FOOD_SENSITIVITY_OPTIONS has a dialog; other values do nothing.
     */
    public void createDialog(Constants.Dialogs dialogs) {
        switch (dialogs) {
            case FOOD_SENSITIVITY_OPTIONS:
                View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_pulse_timing_preference, null);
                FontUtils.setCustomFont(contentView, getAssets());
                final MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                        .customView(contentView, false)
                        .show();

                final CheckedTextView checkedTextView = (CheckedTextView) contentView.findViewById(R.id.pulse_duration_view);

                // The checkbox starts unchecked when the saved time equals 60000 and checked for
                // any other value.
                if(Preferences.getPreferenceTime(this) == 60000) {
                    checkedTextView.setChecked(false);
                } else {
                    checkedTextView.setChecked(true);
                }

                // Cancel only dismisses, because the choice is already saved each time the box is
                // toggled.
                contentView.findViewById(R.id.cancel_pulse_duration_view).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (materialDialog != null && materialDialog.isShowing()) {
                            materialDialog.dismiss();
                        }
                    }
                });
                checkedTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckedTextView checkedTextViewNew = (CheckedTextView) v;
                        // toggle flips the check state first, so the saved value is the state
                        // after the click.
                        checkedTextViewNew.toggle();
                        Preferences.saveShortPreference(CopyOfHomeScreenActivity.this,checkedTextViewNew.isChecked());
                    }
                });

                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The dialog checkbox has its own listener in createDialog, so this case does nothing.
            case R.id.pulse_duration_view :

                break;
        }
    }

    @Override
    public void onBackStackChanged() {

    }

    @Override
    protected void onResume() {
        // Utils.isAppInForeground is true only between onResume and onPause.
        Utils.isAppInForeground = true;
        super.onResume();
        // After onCreate the receiver already exists, so this call only updates the flag; after a
        // pause it registers again.
        registerReceiver();
    }

    @Override
    protected void onPause() {
        Utils.isAppInForeground = false;
        super.onPause();
        // Unregistering here means alerts broadcast while paused are not received.
        unregisterReceiver();
    }


    private void registerReceiver() {
        Utils.log("registering the receiver");
        // This flag is set to true on every call, whichever fragment is showing.
        Utils.isUserInCurrentMealsFragment = true;
        IntentFilter intentFilter = new IntentFilter(CUSTOM_DIALOG_NOTIFY_INTENT);
        if(notifyReceiver == null) {
            notifyReceiver = new CustomDialogNotifyReciver();
            // This two-argument call is Context.registerReceiver, not the no-argument helper it
            // sits in.
            registerReceiver(notifyReceiver, intentFilter);
        }
    }

    private void unregisterReceiver() {

        Utils.log("Unregistering the receiver ");
        Utils.isUserInCurrentMealsFragment = false;

        if (notifyReceiver != null) {
            try {
                // If unregistering throws, the exception is printed and notifyReceiver stays set,
                // so the next registerReceiver call will not register again.
                unregisterReceiver(notifyReceiver);
                notifyReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Both buttons only dismiss the dialog. message may be null when the broadcast had no message
     * extra.
     */
    public void displayAlertToUser(String message) {
        MaterialDialog materialDialog = new MaterialDialog.Builder(this)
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
                })
                .show();
    }

    /**
     * Inner rather than static, so it can call displayAlertToUser on the enclosing activity.
     */
    class CustomDialogNotifyReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // A missing flag counts as false, so only broadcasts that set it to true show an
                // alert.
                boolean needToShowDialog = intent.getBooleanExtra(KEY_NEED_TO_SHOW_ALERT, false);

                if (needToShowDialog) {
                    String message = intent.getStringExtra(KEY_DIALOG_MESSAGE);
                    displayAlertToUser(message);
                }
            }
        }
    }
}
