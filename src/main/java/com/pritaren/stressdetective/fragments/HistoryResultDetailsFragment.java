/*
 * Shows one day's food sensitivity test history for the pulse id passed in the fragment arguments.
 * When the activity is created, it reads breakfast, dinner and meal records from
 * FoodDetectiveDatabase and builds a page list: an optional Summary first, then each meal. That
 * list feeds a ViewPager, a row of tab views and a circle page indicator, which share one selected
 * index through onPageChanged. A sync button appears while the database holds unsynced data.
 * Tapping it starts the app's upload service for a signed-in user, or offers sign-in and sign-up
 * dialogs whose success reply starts the upload. A broadcast receiver, registered in onCreate and
 * removed in onDestroy, updates the progress bar and sync button as upload broadcasts arrive.
 */
package com.pritaren.stressdetective.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritaren.stressdetective.HomeScreenActivity;
import com.pritaren.stressdetective.OnFragmentInteractionListener;
import com.pritaren.stressdetective.R;
import com.pritaren.stressdetective.StressDetective;
import com.pritaren.stressdetective.adapters.FoodPulseHistoryPagerAdapter;
import com.pritaren.stressdetective.db.FoodDetectiveDatabase;
import com.pritaren.stressdetective.models.Breakfast;
import com.pritaren.stressdetective.models.Dinner;
import com.pritaren.stressdetective.models.Lunch;
import com.pritaren.stressdetective.models.Summary;
import com.pritaren.stressdetective.ui.BottomSheet;
import com.pritaren.stressdetective.ui.CirclePageIndicator;
import com.pritaren.stressdetective.ui.ProgressBarCircularIndeterminate;
import com.pritaren.stressdetective.utils.Constants;
import com.pritaren.stressdetective.utils.FontUtils;
import com.pritaren.stressdetective.utils.Preferences;
import com.pritaren.stressdetective.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class HistoryResultDetailsFragment extends Fragment implements View.OnClickListener,
        OnDialogResponseListener, CirclePageIndicator.OnPagerChangedListener {

    /**
     * Argument key for the day's pulse id; onActivityCreated loads nothing when the key is absent.
     */
    public static final String KEY_PULSE_ID = "pulse_id";
    /**
     * Boolean extra read by the receiver: true hides the progress bar and sync button, while false
     * or a missing extra shows the progress bar.
     */
    public static final String KEY_UPLOAD_FINISH = "uploadfinish";
    /**
     * Action the receiver's IntentFilter matches, so only broadcasts with this action reach
     * UploadFinishBroadcastReceiver.
     */
    public static final String CUSTOM_UPLOAD_FINISH_INTENT = "com.logictreeit.fooddetective" +
                                                                                    ".historyresultdetailfragment";


    /**
     * Set from the arguments in onActivityCreated, and also used by calculateScore to look up the
     * morning pulse.
     */
    private int pulseId;
    /**
     * Set in onAttach and cleared in onDetach; it is used for receiver registration and preference
     * reads, and its null check in onActivityCreated skips view binding after detach.
     */
    private Context mContext;

    private FoodDetectiveDatabase database;
    private TextView syncDataView;
    private LinearLayout horizontalScrollView;
    private ViewPager viewPager;

    private CirclePageIndicator viewPagerIndicator;

    private OnFragmentInteractionListener mListener;

    private UploadFinishBroadcastReceiver notifyReceiver;

    private ProgressBarCircularIndeterminate progressBar;

    private StressDetective mStressDetective;

    /**
     * Stores the pulse id in the arguments Bundle, which the framework keeps when it recreates the
     * fragment, rather than in a constructor field.
     */
    public static HistoryResultDetailsFragment newInstance(int pulseId){
        HistoryResultDetailsFragment historyResultDetailsFragment = new HistoryResultDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_PULSE_ID, pulseId);
        historyResultDetailsFragment.setArguments(bundle);
        return historyResultDetailsFragment;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // A host that does not implement OnFragmentInteractionListener fails at attach time with a
        // ClassCastException naming the activity.
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object is cast to StressDetective, which supplies morning pulse readings
        // and starts the upload service.
        mStressDetective = (StressDetective) getActivity().getApplicationContext();
        // Relies on mContext, which onAttach sets before onCreate runs.
        registerReceiver();
        getActionBar().setTitle(getString(R.string.foodSensitivity));
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy runs before onDetach, so mContext is still set when the receiver is removed.
        unregisterReceiver();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_food_pulse_history, null);
        FontUtils.setCustomFont(rootView, getActivity().getAssets());
        // The help view is relabelled Back; clicking it goes through onClick to the listener with
        // the HISTORY target.
        rootView.findViewById(R.id.help).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.help)).setText("Back");
        ((TextView) rootView.findViewById(R.id.title_text)).setText("Food Sensitivity Test");
        rootView.findViewById(R.id.pulse_time_prefs_view).setVisibility(View.GONE);
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        horizontalScrollView = (LinearLayout) rootView.findViewById(R.id.horizontal_scroll_view);
        syncDataView = (TextView) rootView.findViewById(R.id.sync_data_view);
        syncDataView.setOnClickListener(this);
        viewPagerIndicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);
        progressBar = (ProgressBarCircularIndeterminate) rootView.findViewById(R.id.progressBarCircularIndetermininate);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.food_sensitivity, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Defaults to true, so both the help item, which does nothing, and the preferences item
        // consume the event; other items go to the superclass.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.help:
                break;

            case R.id.pulse_time_prefs_view:
                // The options dialog opens only when the host is HomeScreenActivity; otherwise the
                // item is still reported as handled.
                if (getActivity() instanceof HomeScreenActivity) {
                    final HomeScreenActivity mainActivity = (HomeScreenActivity) getActivity();
                    mainActivity.createDialog(Constants.Dialogs.FOOD_SENSITIVITY_OPTIONS);
                }
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
          }
        return handled;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // Without a pulse id, no data is loaded, no pager is bound and the sync button keeps its
        // layout visibility.
        if (bundle != null && bundle.containsKey(KEY_PULSE_ID)) {
            pulseId = bundle.getInt(KEY_PULSE_ID);
            database = FoodDetectiveDatabase.shareInstance(getActivity());
            Breakfast breakfast = database.fetchBreakfastPulseReadings(pulseId);
            List<Lunch> mealsList = database.getAllMealsForThisDay(pulseId);
            Dinner dinner = database.fetchDinnerPulseReadings(pulseId);
            List<Object> objectsList = new ArrayList<>();
            Summary summary = null;
            // A Summary page is built only when a breakfast row exists; dinner and meals alone
            // produce no summary.
            if (breakfast != null) {
                summary = new Summary();
                summary.setmPulseId(breakfast.getPulse_id());
                summary.setmBreakfastReading(breakfast.getBreakfast_pulse_reading());
                if (dinner != null) {
                    summary.setmDinnerReading(dinner.getDinner_pulse_reading());
                } else {
                    // 0 is the no-dinner value, which HistorySummaryFragment renders as "---".
                    summary.setmDinnerReading(0);
                }
                objectsList.add(summary);
            }

            if (mealsList != null && !mealsList.isEmpty()) {
                // Each item string gets a leading comma; for meals "eggs" and "rice" the builder
                // holds ",eggs,rice".
                StringBuilder builder = new StringBuilder();
                for (Lunch lunch : mealsList) {
                    // Marks each meal as coming from history before it is handed to the pager
                    // adapter.
                    lunch.setFromHistory(true);
                    builder.append("," + lunch.getmItemsHeHad());
                    objectsList.add(lunch);
                }
                if (summary != null) {
                    // substring(1) drops the first comma, so ",eggs,rice" becomes "eggs,rice".
                    summary.setmItemsHeHad(builder.toString().substring(1));
                }
            }
            // The page order is the list order: the optional Summary first, then meals in the
            // order the database returned them.
            FoodPulseHistoryPagerAdapter adapter = new FoodPulseHistoryPagerAdapter(getActivity(), getChildFragmentManager(), objectsList);
            // Skips binding views if the fragment has detached while loading.
            if (mContext != null) {
                bindHorizontalScrollView(objectsList);
                viewPager.setAdapter(adapter);
                // Opens on the last page, and the next two calls select the same index in the tab
                // row and the indicator.
                viewPager.setCurrentItem(objectsList.size() - 1);
                setBackgroundForSelctedView(objectsList.size() - 1);
                // Passing this as the listener lets the indicator call onPageChanged, which keeps
                // the tab highlight in step with swipes.
                viewPagerIndicator.setViewPager(viewPager, objectsList.size() - 1, this);
            }

            // The sync button is shown or hidden from the database's unsynced flag each time the
            // activity is created.
            boolean isAnyPendingItems = database.isAnyNonSyncedData();
            if (isAnyPendingItems) {
                Utils.log("There is unsynced data");
                syncDataView.setVisibility(View.VISIBLE);
            } else {
                Utils.log("Every thing is Synced to Server.");
                syncDataView.setVisibility(View.GONE);
            }
        }
    }

    private ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }



    /**
     * Adds one tab view per list entry, in list order, so tab index matches page index; it does
     * nothing if tabs already exist, so a repeat call adds no duplicates.
     */
    private void bindHorizontalScrollView(List<Object> objectsList) {
        if (horizontalScrollView.getChildCount() == 0 && objectsList != null) {
            for (Object object : objectsList) {
                TextView textView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.layout_horizontal_scrollview_item, null);
                if (object instanceof Breakfast) {
                    Breakfast breakfast = (Breakfast) object;
                    textView.setText("" + breakfast.getBreakfast_pulse_reading());
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sun, 0, 0);
                    horizontalScrollView.addView(textView);
                } else if (object instanceof String && object.toString().equalsIgnoreCase("No Meals")) {
                    textView.setText("NEXT STEP");
                    horizontalScrollView.addView(textView);
                } else if (object instanceof Lunch) {
                    Lunch lunch = (Lunch) object;
                    boolean value = false;
                    // A before-lunch reading of -1 skips scoring, so the tab shows only the meal
                    // icon, with no tick or cross and no status text.
                    if (lunch.getmPulseReadingBeforeLunch() == -1) {
                        textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.meal, 0, 0);
                    } else {
                        // A false score also writes a sensitivity status text onto the Lunch
                        // object, which the pager's page for that meal can read.
                        value = calculateScore(lunch);
                        if (!value) {
                            lunch.setLunchStatusText("Food sensitivity detected. One of your readings was 16 or more beats higher than your morning pulse of " + mStressDetective.getMorningPulseReading(lunch.getmPulseId()));
                        }
                        // The right-hand drawable is a green tick when all four readings pass,
                        // otherwise a red cross.
                        textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.meal, 0, value ?  R.drawable.tick_green : R.drawable.cross_red);
                    }
                    horizontalScrollView.addView(textView);

                } else if (object instanceof Dinner) {
                    Dinner dinner = (Dinner) object;
                    textView.setText("" + dinner.getDinner_pulse_reading());
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.moon, 0, 0);
                    horizontalScrollView.addView(textView);

                } else if (object instanceof Summary) {
                    // Summary tabs show only the summary icon, with no text.
                    textView.setText(null);
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.summary, 0, 0);
                    horizontalScrollView.addView(textView);

                }
            }
        }
    }

    /**
     * Compares the morning pulse with the before-meal reading and the 30, 60 and 90 minute
     * readings, in that order. It returns false at the first reading that fails
     * Utils.isSensitivityTestPassedForMeals, true only when all four pass, and false for a null
     * lunch.
     */
    private boolean calculateScore(Lunch lunch) {
        boolean result = false;
        boolean isTestPassed = false;
        if (lunch != null) {
            // The morning pulse comes from the fragment's pulseId, while the failure message in
            // bindHorizontalScrollView looks it up by the lunch's own pulse id.
            if (!Utils.isSensitivityTestPassedForMeals(mStressDetective.getMorningPulseReading(pulseId), lunch.getmPulseReadingBeforeLunch())) {
                return result;
            }
            if (!Utils.isSensitivityTestPassedForMeals(mStressDetective.getMorningPulseReading(pulseId), lunch.getmPulseReadingAfter30Min())) {
                return result;
            }
            if (!Utils.isSensitivityTestPassedForMeals(mStressDetective.getMorningPulseReading(pulseId), lunch.getmPulseReadingAfter60Min())) {
                return result;
            }
            if (!Utils.isSensitivityTestPassedForMeals(mStressDetective.getMorningPulseReading(pulseId), lunch.getmPulseReadingAfter90Min())) {
                return result;
            }
            isTestPassed = true;
        }
        return isTestPassed;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener and context are dropped here, so clicks and preference reads after detach
        // no longer reach the old activity.
        mContext = null;
        mListener = null;
    }


    /**
     * Clears every tab's background, then borders the tab at position; an empty row is left
     * untouched.
     */
    private void setBackgroundForSelctedView(int position){
        if (horizontalScrollView.getChildCount() > 0) {
            TextView selectedView = (TextView) horizontalScrollView.getChildAt(position);
            for (int i = 0; i < horizontalScrollView.getChildCount(); i++) {
                horizontalScrollView.getChildAt(i).setBackgroundResource(0);
            }
            // ViewGroup.getChildAt returns null for an index outside the children, so an
            // out-of-range position clears all highlights and borders nothing.
            if(selectedView != null) {
                selectedView.setBackgroundResource(R.drawable.border);
            }
        }

    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.help) {
            // Asks the host to show the history screen, acting as the Back action.
            mListener.onFragmentInteraction(Constants.Fragments.HISTORY, null);
        }
        else if(view.getId() == R.id.sync_data_view){
            // A saved user in Preferences counts as signed in.
            if (Preferences.getSweetHealthUser(mContext) != null) {
                //Signed in user: upload the pending data
                progressBar.setVisibility(View.VISIBLE);
                // The progress bar stays visible until the receiver gets a finish broadcast.
                mStressDetective.startUploadService();
            } else {
                displayBottomSheetDialog();
            }
        }
    }

    /**
     * The bottom sheet offers sign-in and sign-up; the chosen dialog reports back through
     * onResponse.
     */
    private void displayBottomSheetDialog(){
        new BottomSheet.Builder(getActivity())
                .sheet(R.menu.bottom_sheet_sync)
                .title("You are not signed into MySweetBeat.")
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The sheet closes before the selected dialog opens; other item ids only
                        // close it.
                        dialog.dismiss();
                        switch (which) {
                            case R.id.bs_signin:
                                onSignInClicked();
                                break;
                            case R.id.bs_signup:
                                onSignUpClicked();
                                break;
                            default:
                                break;
                                }
                            }
                }).show();

    }

    /**
     * Shown in the child fragment manager with this fragment as the listener, so a successful
     * login calls onResponse with code 100; a recreated dialog finds this fragment again through
     * getParentFragment.
     */
    protected void onSignInClicked() {
        LoginDialogFragment dialogFragment = new LoginDialogFragment(this);
        dialogFragment.show(getChildFragmentManager(), "");
    }

    protected void onSignUpClicked() {
        RegistrationDialogFragment registrationDialogFragment = new RegistrationDialogFragment(this);
        registrationDialogFragment.show(getChildFragmentManager(), "");
    }

    @Override
    public void onResponse(int requestCode, Object object) {
        if (object != null && object instanceof Integer) {
            int responseCode = ((Integer) object).intValue();
            // 100 is the code LoginDialogFragment sends after saving a user; the upload starts
            // only if Preferences now holds that user.
            if (responseCode == 100) {
                //Try to Upload again to server.
                if(Preferences.getSweetHealthUser(mContext) != null){
                    mStressDetective.startUploadService();
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onPageChanged(int pageNumber) {
      // Called by the indicator when the page changes, so the tab highlight follows the pager.
      setBackgroundForSelctedView(pageNumber);
    }

    /**
     * The same receiver instance is kept in notifyReceiver so unregisterReceiver can remove
     * exactly what was registered.
     */
    private void registerReceiver(){
       final IntentFilter intentFilter = new IntentFilter(CUSTOM_UPLOAD_FINISH_INTENT);
        if (notifyReceiver == null) {
            notifyReceiver = new UploadFinishBroadcastReceiver();
        }
        mContext.registerReceiver(notifyReceiver, intentFilter);

    }

    private void unregisterReceiver(){
        if(notifyReceiver != null){
            try {
				// Context.unregisterReceiver throws for a receiver that is not registered; the
				// exception is printed and notifyReceiver then stays set.
				mContext.unregisterReceiver(notifyReceiver);
				notifyReceiver = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }

    /**
     * Inner class so it can reach the fragment's views. It touches syncDataView and progressBar, which
     * are set in onCreateView.
     */
    public class UploadFinishBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // A missing extra reads as false, which shows the progress bar.
                boolean isUploadFinish = intent.getBooleanExtra(KEY_UPLOAD_FINISH, false);
                if(isUploadFinish){
                    syncDataView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

        }
    }
}
