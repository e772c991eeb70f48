/*
 * Displays the before-meal, 30, 60 and 90 minute pulse readings of one Lunch passed in the
 * arguments, marks each against the morning reading, and shows skipped or absent ones. newInstance
 * puts the Lunch in the bundle. onAttach keeps the activity as context and listener, onCreate uses
 * that context for the database and takes the application object, onCreateView finds the views,
 * and onActivityCreated fills them. Clicks can confirm deletion of the meal and then ask the
 * activity for the pulse details screen, or open an options dialog on the home activity.
 */
package com.pritaren.stressdetective.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pritaren.stressdetective.HomeScreenActivity;
import com.pritaren.stressdetective.OnFragmentInteractionListener;
import com.pritaren.stressdetective.R;
import com.pritaren.stressdetective.StressDetective;
import com.pritaren.stressdetective.db.FoodDetectiveDatabase;
import com.pritaren.stressdetective.models.Lunch;
import com.pritaren.stressdetective.utils.Constants;
import com.pritaren.stressdetective.utils.FontUtils;
import com.pritaren.stressdetective.utils.Utils;

import java.util.concurrent.TimeUnit;

/**
 * A simple {@link Fragment} subclass.
 */
public class HistoryPulseSummaryFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle key under which newInstance stores the serialized Lunch and onActivityCreated reads
     * it back.
     */
    public static final String KEY_LUNCH = "lunch";
    /**
     * Set in onAttach; onCreate and onCreateView depend on it, so they rely on attach coming first
     * in the fragment lifecycle.
     */
    private Context mContext;
    private OnFragmentInteractionListener mListener;

    public static final String CUSTOM_TIMER_NOTIFY_INTENT = "com.logictree.fooddetective.custom_timer_notify_receiver";
    private Dialog dialog;
    private TextView beforeMealsPulseView;
    private TextView beforeMealsPulseStatusView;
    private TextView thirtyMinPulseReading;
    private TextView thirtyMinPulseReadingStatusView;
    private TextView sixtyMinPulseReading;
    private TextView sixtyMinPulseReadingStatusView;
    private TextView nintyMinPulseReading;
    private TextView nintyMinPulseReadingStatusView;
    private TextView countDownTimerTextView;
    private FoodDetectiveDatabase database;

    private Lunch lunch;
    private TextView pulse_reading_notice_board_view;
    /**
     * Pulse id of the Lunch being shown; setStatusImage uses it to look up the morning reading, so
     * it must be set before any status icon is drawn.
     */
    private int currentPulseId;
    private Button doneEatingButtonView;
    private Button redoPulseReadignView;
    private StressDetective mStressDetective;
    private TextView mealTitleView;


    public static HistoryPulseSummaryFragment newInstance(Lunch lunch) {
        HistoryPulseSummaryFragment historyPulseSummaryFragment = new HistoryPulseSummaryFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_LUNCH, lunch);
        historyPulseSummaryFragment.setArguments(bundle);

        return historyPulseSummaryFragment;
    }

    public HistoryPulseSummaryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = FoodDetectiveDatabase.shareInstance(mContext);
        // Application object cast to StressDetective; it supplies the morning pulse reading that
        // each later reading is compared with.
        mStressDetective = (StressDetective) getActivity().getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // A new view tree is inflated on each call, with no parent, and the custom font is applied
        // to it before the views are looked up.
        View fragmentContentView = inflater.inflate(R.layout.layout_add_timed_pulse_reading, null);
        FontUtils.setCustomFont(fragmentContentView, mContext.getAssets());
        mealTitleView= (TextView) fragmentContentView.findViewById(R.id.meal_title);
        fragmentContentView.findViewById(R.id.measure_pulse).setOnClickListener(this);

        beforeMealsPulseView = (TextView) fragmentContentView.findViewById(R.id.before_meals_pulse_reading);
        beforeMealsPulseStatusView = (TextView) fragmentContentView.findViewById(R.id.before_meals_pulse_reading_status);

        thirtyMinPulseReading = (TextView) fragmentContentView.findViewById(R.id.thirty_min_pulse_reading);
        thirtyMinPulseReadingStatusView = (TextView) fragmentContentView.findViewById(R.id.thirty_min_pulse_reading_status);

        sixtyMinPulseReading = (TextView) fragmentContentView.findViewById(R.id.sixty_min_pulse_reading);
        sixtyMinPulseReadingStatusView = (TextView) fragmentContentView.findViewById(R.id.sixty_min_pulse_reading_status);

        nintyMinPulseReading = (TextView) fragmentContentView.findViewById(R.id.ninty_min_pulse_reading);
        nintyMinPulseReadingStatusView = (TextView) fragmentContentView.findViewById(R.id.ninty_min_pulse_reading_status);
        redoPulseReadignView = (Button) fragmentContentView.findViewById(R.id.redo_pulse);
        redoPulseReadignView.setOnClickListener(this);
        doneEatingButtonView = (Button) fragmentContentView.findViewById(R.id.done_eating);
        doneEatingButtonView.setOnClickListener(this);
        fragmentContentView.findViewById(R.id.cancel_current_meals).setOnClickListener(this);

        pulse_reading_notice_board_view = (TextView) fragmentContentView.findViewById(R.id.pulse_reading_notice_board_view);
        pulse_reading_notice_board_view.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        return fragmentContentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();

        // Without a Lunch argument the method only logs, and every view keeps its layout defaults.
        if (bundle != null && bundle.containsKey(KEY_LUNCH)) {
            lunch = (Lunch) bundle.getSerializable(KEY_LUNCH);
            // Taken before the setStatusImage calls below, which read it.
            currentPulseId = lunch.getmPulseId();

            // Hides the measure button, and further down the cancel button, so the screen only
            // displays the stored values.
            getView().findViewById(R.id.measure_pulse).setVisibility(View.GONE);

            // A value of -1 marks an absent reading, so only other values are shown with a status
            // icon.
            if (lunch.getmPulseReadingAfter30Min() != -1) {
                thirtyMinPulseReading.setText("" + lunch.getmPulseReadingAfter30Min());
                setStatusImage(lunch.getmPulseReadingAfter30Min(), thirtyMinPulseReadingStatusView);
            }

            if (lunch.getmPulseReadingAfter60Min() != -1) {
                sixtyMinPulseReading.setText("" + lunch.getmPulseReadingAfter60Min());
                setStatusImage(lunch.getmPulseReadingAfter60Min(), sixtyMinPulseReadingStatusView);
            }

            if (lunch.getmPulseReadingAfter90Min() != -1) {
                nintyMinPulseReading.setText("" + lunch.getmPulseReadingAfter90Min());
                setStatusImage(lunch.getmPulseReadingAfter90Min(), nintyMinPulseReadingStatusView);
            }

            if (lunch.getmPulseReadingBeforeLunch() != -1) {
                beforeMealsPulseView.setText("" + lunch.getmPulseReadingBeforeLunch());
                setStatusImage(lunch.getmPulseReadingBeforeLunch(), beforeMealsPulseStatusView);
            }


            // The skipped checks must come after the display blocks: a -2 value passes the != -1
            // test and is first written as a number with an icon, then replaced here by dashes,
            // SKIPPED and no icon. If these checks came earlier, -2 would stay on screen.
            if (lunch.getmPulseReadingAfter30Min() == -2) {
                thirtyMinPulseReading.setText("---");
                thirtyMinPulseReadingStatusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                thirtyMinPulseReadingStatusView.setText("SKIPPED");
            }

            if (lunch.getmPulseReadingAfter60Min() == -2) {
                sixtyMinPulseReading.setText("---");
                sixtyMinPulseReadingStatusView.setText("SKIPPED");
                sixtyMinPulseReadingStatusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                // When the 60 minute reading was skipped and the 90 minute one is still absent,
                // the 90 minute slot reads Ready for pulse.
                if (lunch.getmPulseReadingAfter90Min() == -1) {
                    nintyMinPulseReading.setText("Ready for pulse");
                }
            }

            if (lunch.getmPulseReadingAfter90Min() == -2) {
                nintyMinPulseReading.setText("---");
                nintyMinPulseReadingStatusView.setText("SKIPPED");
                nintyMinPulseReadingStatusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            // Any absent or skipped timed reading sets this notice, and the before-meal reading
            // plays no part. Example: readings of 72, -2 and 80 give the notice.
            if (lunch.getmPulseReadingAfter30Min() == -1 || lunch.getmPulseReadingAfter30Min() == -2 ||
                    lunch.getmPulseReadingAfter60Min() == -1 || lunch.getmPulseReadingAfter60Min() == -2 ||
                    lunch.getmPulseReadingAfter90Min() == -1 || lunch.getmPulseReadingAfter90Min() == -2 ){
                pulse_reading_notice_board_view.setText("Meal Data unavailable");
            }

            // Any nonzero completion value puts the meal number in the title.
            if(lunch.getmMeals_reading_completed() != 0){
                mealTitleView.setText("Meal #"+lunch.getmLunchId());
            }
            getView().findViewById(R.id.cancel_current_meals).setVisibility(View.INVISIBLE);
            // Only a completion value of exactly 1 with nonempty status text replaces the notice,
            // and since this runs last it overrides Meal Data unavailable.
            if (lunch.getmMeals_reading_completed() == 1 && !TextUtils.isEmpty(lunch.getLunchStatusText())) {
                pulse_reading_notice_board_view.setText(lunch.getLunchStatusText());
            }

        } else {
            Utils.log("No Lunch Object");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_dialog:
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                break;
            case R.id.measure:
                v.setVisibility(View.GONE);
                countDownTimerTextView.setVisibility(View.VISIBLE);

                break;
            case R.id.cancel_current_meals:
                // Opens the confirmation; nothing is deleted until Delete is chosen.
                displayDeleteMealsDialog(lunch.getmLunchId());
                break;
            case R.id.pulse_time_prefs_view:
                // Only a HomeScreenActivity host opens the options dialog; with any other host the
                // click does nothing.
                if (mContext instanceof HomeScreenActivity) {
                    HomeScreenActivity mainActivity = (HomeScreenActivity) mContext;
                    mainActivity.createDialog(Constants.Dialogs.FOOD_SENSITIVITY_OPTIONS);
                }
                break;
        }
    }


    private void setStatusImage(int pulseIntValue, TextView statusImageView) {
        // Passes the morning reading for currentPulseId and this reading to
        // Utils.isSensitivityTestPassed. A pass shows a green tick above the cleared text, and a
        // fail shows a hazard icon.
        if (Utils.isSensitivityTestPassed(mStressDetective.getMorningPulseReading(currentPulseId),pulseIntValue)) {
            statusImageView.setText(null);
            statusImageView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tick_green, 0, 0);
        } else {
            statusImageView.setText(null);
            statusImageView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_hazard, 0, 0);
        }
    }




    private void displayDeleteMealsDialog(final int lunchId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Alert");
        builder.setMessage("Are you sure you want to delete current meals?");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The activity is asked for the pulse details screen only when the database
                // reports the delete succeeded; otherwise the screen stays as it is.
                boolean isDeleted = database.deleteCurrentMeals(lunchId);
                if(isDeleted){
                    mListener.onFragmentInteraction(Constants.Fragments.PULSE_DETAILS, null);
                }
            }
        });
        // Cancel only closes the dialog, which AlertDialog buttons do by default.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as the context for the database, font and dialog code; the cast below throws,
        // naming the activity, if the host lacks the listener interface.
        mContext = activity;

        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @SuppressLint("DefaultLocale")
    private String convertMillsToHourMinuteFormat(long millis) {
        // Produces minutes within the hour and seconds within the minute as mm:ss, and hours are
        // dropped. Example: 125000 ms gives 2 min and 125-120=5 s, so 02:05; 3725000 ms gives
        // 62-60=2 and 3725-3720=5, also 02:05.
        String hms = String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
        return hms;
    }


    //tracks whether this screen is currently visible to the user
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility goes into a static flag on Utils, which holds one value for the whole process
        // rather than one per fragment instance.
        if (isVisibleToUser) {
            Utils.isUserInCurrentMealsFragment = true;

        } else {
            Utils.isUserInCurrentMealsFragment = false;
        }
    }
}
