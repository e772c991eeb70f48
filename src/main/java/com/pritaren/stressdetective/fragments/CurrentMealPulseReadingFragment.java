/*
 * Drives the screen for one meal's pulse test: a before-meal reading, then readings 30, 60 and 90
 * minutes after eating, all held on a Lunch passed in through the fragment arguments. Slots hold
 * -1 while untaken and -2 once skipped; onActivityCreated rebuilds the rows, status marks, clock
 * images and buttons from those values and from timer end times kept in Preferences. The user
 * counts beats in a dialog timed by PulseCountDownTimer, and onPulseValueSubmitted writes the
 * count into the Lunch, the database and the row, then scores the meal. Pressing done eating
 * schedules three wakeful alarms and end times, and TimerNotifyReceiver, registered in onCreate
 * and unregistered in onDestroy, turns the resulting broadcasts into countdown text, ready prompts
 * and skipped marks.
 */
package com.pritaren.stressdetective.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pritaren.stressdetective.HomeScreenActivity;
import com.pritaren.stressdetective.OnFragmentInteractionListener;
import com.pritaren.stressdetective.R;
import com.pritaren.stressdetective.StressDetective;
import com.pritaren.stressdetective.db.FoodDetectiveDatabase;
import com.pritaren.stressdetective.models.Lunch;
import com.pritaren.stressdetective.ui.DottedPasswordLayout;
import com.pritaren.stressdetective.utils.AppListener;
import com.pritaren.stressdetective.utils.Constants;
import com.pritaren.stressdetective.utils.CountDownTimerService;
import com.pritaren.stressdetective.utils.DateFormats;
import com.pritaren.stressdetective.utils.FontUtils;
import com.pritaren.stressdetective.utils.Preferences;
import com.pritaren.stressdetective.utils.Utils;
import com.pritaren.stressdetective.utils.WakefulIntentService;

import java.util.concurrent.TimeUnit;

/**
 * The Class CurrentMealPulseReadingFragment is used to show current meal details screen. 
 * */
public class CurrentMealPulseReadingFragment extends Fragment implements View.OnClickListener{

    /**
     * Argument key under which newInstance stores the Lunch and onActivityCreated reads it back.
     */
    public static final String KEY_LUNCH = "lunch";
    private TextView countDownTimerTextView;
    private LinearLayout pulseMeasurementLayoutView;
    private LinearLayout pulseInputLayoutView;
    private DottedPasswordLayout pulseReadingInputView;
    private Button submitButtonView;
    private TextView beforeMealsPulseView;
    private TextView beforeMealsPulseStatusView;
    private Button doneEatingButtonView;
    private TextView thirtyMinPulseReading;
    private TextView sixtyMinPulseReading;
    private TextView nintyMinPulseReading;
    private TextView pulse_reading_notice_board_view;
    /**
     * Counts the manual measurement in the open dialog; it is cancelled and dropped before each
     * new start and on cancel, and cancelled in onDestroy.
     */
    private PulseCountDownTimer countDownTimer;
    private FoodDetectiveDatabase database;
    private TextView thirtyMinPulseReadingStatusView;
    private TextView sixtyMinPulseReadingStatusView;
    private TextView nintyMinPulseReadingStatusView;
    private Context mContext;
    private Button measurePulseButtonView;
    /**
     * Broadcast action the receiver is registered for; timer broadcasts must carry this action to
     * reach TimerNotifyReceiver.
     */
    public static final String CUSTOM_TIMER_NOTIFY_INTENT = "com.logictree.fooddetective.custom_timer_notify_receiver";
    private TimerNotifyReceiver notifyReceiver;
    private Lunch lunch;
    private TextView mealTitleView;
    private OnFragmentInteractionListener mListener;
    private Button redoPulseReadignView;
    /**
     * Set by the redo button and cleared on the next submit, it switches onPulseValueSubmitted
     * from filling the first empty slot to overwriting the latest taken one.
     */
    private boolean isRedoPulse = false;
    /**
     * Id taken from the Lunch, used to look up the morning pulse that every status mark and the
     * score compare against.
     */
    private int currentPulseId;
    private StressDetective mStressDetective;
    /**
     * Most recent measurement dialog; each displayManualPulseDialog call replaces it.
     */
    private Dialog dialog;
    /**
     * Dimension value read in onActivityCreated and passed through convertDPIntoPx before use as
     * padding around the clock images in the 60 and 90 minute rows.
     */
    private int timerImagePadding;


    /**
     * Builds the fragment with the Lunch put into its arguments as a Serializable, so it comes
     * back through getArguments when the fragment is recreated.
     */
    public static CurrentMealPulseReadingFragment newInstance(Lunch lunch) {

        CurrentMealPulseReadingFragment fragment = new CurrentMealPulseReadingFragment();

        Bundle args = new Bundle();
        args.putSerializable(KEY_LUNCH, lunch);
        fragment.setArguments(args);

        return fragment;
    }

    public CurrentMealPulseReadingFragment() {
        // Required empty public constructor
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clears any target fragment, with request code -1, once the superclass has written its
        // state.
        setTargetFragment(null, -1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is already set here because onAttach runs before onCreate.
        database = FoodDetectiveDatabase.shareInstance(mContext);
        mStressDetective = (StressDetective) getActivity().getApplication();
        // Registration here pairs with unregisterReceiver in onDestroy, so broadcasts reach the
        // fragment for its whole life, not only while its view exists.
        registerReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentContentView = inflater.inflate(R.layout.layout_add_timed_pulse_reading, null);
        FontUtils.setCustomFont(fragmentContentView, mContext.getAssets());
        mealTitleView = (TextView) fragmentContentView.findViewById(R.id.meal_title);
        measurePulseButtonView = (Button) fragmentContentView.findViewById(R.id.measure_pulse);
        // The measure, redo, done eating and cancel buttons all route to onClick below.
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
        return fragmentContentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fragment created without a Lunch shows nothing from it; only a log line is written.
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey(KEY_LUNCH)) {
            lunch = (Lunch) bundle.getSerializable(KEY_LUNCH);
            currentPulseId = lunch.getmPulseId();
            // meals are completed so no need to show measure pulse button layout.
            if (lunch.getmMeals_reading_completed() == 1) {
                getView().findViewById(R.id.measure_pulse).setVisibility(View.GONE);
            }
            //Show the saved pulse reading 30 min from database and show proper check mark.
            if (lunch.getmPulseReadingAfter30Min() != -1) {
                thirtyMinPulseReading.setText(lunch.getmPulseReadingAfter30Min() + "");
                setStatusImage(lunch.getmPulseReadingAfter30Min(), thirtyMinPulseReadingStatusView);
            }
            //Show the saved pulse reading 60 min from database and show proper check mark.
            if (lunch.getmPulseReadingAfter60Min() != -1) {
                sixtyMinPulseReading.setText(lunch.getmPulseReadingAfter60Min() + "");
                setStatusImage(lunch.getmPulseReadingAfter60Min(), sixtyMinPulseReadingStatusView);
            }
            //Show the saved pulse reading 90 min from database and show proper check mark.
            if (lunch.getmPulseReadingAfter90Min() != -1) {
                nintyMinPulseReading.setText(lunch.getmPulseReadingAfter90Min() + "");
                setStatusImage(lunch.getmPulseReadingAfter90Min(), nintyMinPulseReadingStatusView);
            }
            //show the before meal pulse reading from database and set check mark.
            if (lunch.getmPulseReadingBeforeLunch() != -1) {
                beforeMealsPulseView.setText(lunch.getmPulseReadingBeforeLunch() + "");
                setStatusImage(lunch.getmPulseReadingBeforeLunch(), beforeMealsPulseStatusView);
            }

            //show the skipped text if get skipped value for this field.
            if (lunch.getmPulseReadingAfter30Min() == -2) {
                thirtyMinPulseReading.setText("---");
                pulse_reading_notice_board_view.setText("It is time for your next pulse reading.");
                thirtyMinPulseReadingStatusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                thirtyMinPulseReadingStatusView.setText("SKIPPED");
            }
            //show the skipped text if get skipped value for this field.
            if (lunch.getmPulseReadingAfter60Min() == -2) {
                pulse_reading_notice_board_view.setText("It is time for your next pulse reading.");
                sixtyMinPulseReading.setText("---");
                sixtyMinPulseReadingStatusView.setText("SKIPPED");
                sixtyMinPulseReadingStatusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                // When the 60 min slot was skipped and the 90 min one is still open, the 90 min
                // row is prompted straight away.
                if (lunch.getmPulseReadingAfter90Min() == -1) {
                    nintyMinPulseReading.setText("Ready for pulse");
                }
            }
            //show the skipped text if get skipped value for this field.
            if (lunch.getmPulseReadingAfter90Min() == -2) {
                pulse_reading_notice_board_view.setText("Not enough data");
                nintyMinPulseReading.setText("---");
                nintyMinPulseReadingStatusView.setText("SKIPPED");
                nintyMinPulseReadingStatusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            // Read once here and reused for both clock rows, both here and in
            // startCountDownTimerService.
            timerImagePadding = getResources().getDimensionPixelSize(R.dimen.timer_image_padding);
            Utils.log("Timer Image Padding Value" + timerImagePadding);
            // Show the clock images only while the meal readings are still in progress.
            if (lunch.getmMeals_reading_completed() == 0) {
                // Show the clock Image for 60 min reading if it is not taken by background service.
                if (Preferences.getEndTimer(mContext, CountDownTimerService.Intervals.SIXTY.toString()) != -1L) {
                    // A stored end time other than -1L puts a clock image and the due time in
                    // place of a reading.
                    sixtyMinPulseReading.setText(null);
                    sixtyMinPulseReading.setPadding(convertDPIntoPx(timerImagePadding), convertDPIntoPx(timerImagePadding), convertDPIntoPx(timerImagePadding), convertDPIntoPx(timerImagePadding));
                    sixtyMinPulseReading.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.clock, 0, 0);
                    sixtyMinPulseReadingStatusView.setText(DateFormats.getExactTime(Preferences.getEndTimer(mContext, CountDownTimerService.Intervals.SIXTY.toString())));


                }
                // Show the clock Image for 90 min reading if it is not taken by background service.
                if (Preferences.getEndTimer(mContext, CountDownTimerService.Intervals.NINTY.toString()) != -1L) {
                    nintyMinPulseReading.setPadding(convertDPIntoPx(timerImagePadding), convertDPIntoPx(timerImagePadding), convertDPIntoPx(timerImagePadding), convertDPIntoPx(timerImagePadding));
                    nintyMinPulseReading.setText(null);
                    nintyMinPulseReading.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.clock, 0, 0);
                    nintyMinPulseReadingStatusView.setText(DateFormats.getExactTime(Preferences.getEndTimer(mContext, CountDownTimerService.Intervals.NINTY.toString())));
                }
            } else{
                // Only completed meals get a numbered title, and their cancel button is made
                // INVISIBLE, so it keeps its place in the layout.
                mealTitleView.setText("Meal #" +lunch.getmLunchId());
              getView().findViewById(R.id.cancel_current_meals).setVisibility(View.INVISIBLE);
            }

            // show the done eating button if only the before meal reading is taken
            // and no alarm is currently set.
            if(lunch.getmPulseReadingBeforeLunch() != -1 && lunch.getmPulseReadingAfter30Min() == -1
                    && lunch.getmPulseReadingAfter60Min() == -1 && lunch.getmPulseReadingAfter90Min() == -1 &&
                    Preferences.getCurrentAlarmId(mContext) == -1){
                // Example: a before-meal reading of 72 with the three later slots at -1 and no
                // current alarm id is the point between the first reading and pressing done
                // eating.
                getView().findViewById(R.id.measure_pulse).setVisibility(View.GONE);
                getView().findViewById(R.id.done_eating).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.done_eating_layout).setVisibility(View.VISIBLE);

            }
            // show the status text once the meal readings are completed.
            if(lunch.getmMeals_reading_completed() == 1 && !TextUtils.isEmpty(lunch.getLunchStatusText())){
                pulse_reading_notice_board_view.setText(lunch.getLunchStatusText());
            }
            // Runs last so the alarm-based button state can override the notice text and
            // visibilities set above.
            updateTheButtons();

        } else {
            Utils.log("No Lunch Object");
        }
    }

    /**
     * THis method is used to update the buttons on undone eating.
     */
    private void updateTheButtons() {

        // Alarm id 1, 2 or 3 is paired with the before-meal, 30 min or 60 min slot; any other id,
        // such as -1, leaves isRedoNeedToShow false and the buttons untouched.
        int cureentAlarmId = Preferences.getCurrentAlarmId(mContext);
        Utils.log("Update the button in alarm id:"+cureentAlarmId);
        boolean isRedoNeedToShow = false;
        switch (cureentAlarmId) {
            case 1:
                if (lunch.getmPulseReadingBeforeLunch() != -1) {
                    isRedoNeedToShow = true;
                }
                break;
            case 2:
                // Skipped (-2) and untaken (-1) slots both leave the buttons as they are.
                if (lunch.getmPulseReadingAfter30Min() != -1 && lunch.getmPulseReadingAfter30Min() != -2) {
                    isRedoNeedToShow = true;
                }
                break;
            case 3:
                if (lunch.getmPulseReadingAfter60Min() != -1 && lunch.getmPulseReadingAfter60Min() != -2) {
                    isRedoNeedToShow = true;
                }
                break;
        }

        // With the slot for the current alarm already taken, measure is hidden and done eating is
        // made INVISIBLE inside a visible done eating layout, so the layout stays on screen while
        // that button does not.
        if (isRedoNeedToShow) {
            pulse_reading_notice_board_view.setText("Waiting for your next pulse reading.");
            getView().findViewById(R.id.measure_pulse).setVisibility(View.GONE);
            getView().findViewById(R.id.done_eating).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.done_eating_layout).setVisibility(View.VISIBLE);


        }

    }

    /**
     * This method converts a value in dp units to pixels.
     *
     * @param size A value in dp units to convert.
     * @return The converted value in px units.
     */
    private int convertDPIntoPx(int size) {
        float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 8 dp at density 2.0 gives
        // 16.5, cast to 16; at density 1.5 it gives 12.5, cast to 12.
        return (int) (size * scale + 0.5F);
    }

    /**
     * Builds a fresh measurement dialog on each call and stores its views in fields that
     * PulseCountDownTimer and onPulseValueSubmitted read, so those fields follow the latest
     * dialog.
     */
    private void displayManualPulseDialog() {
        dialog = new Dialog(mContext, R.style.Food_Dialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_measure_pulsereading, null);
        FontUtils.setCustomFont(view, mContext.getAssets());
        view.findViewById(R.id.measure).setOnClickListener(this);
        countDownTimerTextView = (TextView) view.findViewById(R.id.count_down_timer_text);
        pulseMeasurementLayoutView = (LinearLayout) view.findViewById(R.id.layout_pulse_measure_ment);
        pulseInputLayoutView = (LinearLayout) view.findViewById(R.id.layout_pulse_input);
        pulseReadingInputView = (DottedPasswordLayout) view.findViewById(R.id.pulse_reading_value);
        submitButtonView = (Button) view.findViewById(R.id.pulse_count_btn_submit);
        submitButtonView.setOnClickListener(this);
        view.findViewById(R.id.cancel_dialog).setOnClickListener(this);
        dialog.setContentView(view);

        // Not cancelable, so back or an outside touch does not close it; it closes through
        // cancel_dialog, a submit with a value, or onDestroy.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // cancel button of count down timer dialog
            case R.id.cancel_dialog:
                // Stopping the timer first keeps onFinish from later changing the layouts of a
                // dialog that is gone.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                if (dialog != null)
                    if (dialog.isShowing())
                        dialog.dismiss();
                break;

            // show counter layout.
            case R.id.measure:
                // The measure button hides itself and the countdown text takes its place.
                v.setVisibility(View.GONE);
                countDownTimerTextView.setVisibility(View.VISIBLE);
                // Any running timer is cancelled before a new one is made, so only one counts at a
                // time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                // Duration is the saved preference time in milliseconds and the tick is
                // Utils.DEFAULT_PULSE_COUNT_DOWN_UPDATE_TIME; when it ends, onFinish swaps to the
                // input layout.
                if (countDownTimer == null)
                    countDownTimer = new PulseCountDownTimer(Preferences.getPreferenceTime(getActivity()),
                            Utils.DEFAULT_PULSE_COUNT_DOWN_UPDATE_TIME);
                countDownTimer.start();


                break;

            // save pulse count on submit button.
            case R.id.pulse_count_btn_submit:
                onPulseValueSubmitted();
                break;

            // cancel all current meals.
            case R.id.cancel_current_meals:
                  // Deletion waits for confirmation in displayDeleteMealsDialog.
                  displayDeleteMealsDialog(lunch.getmLunchId());
                break;

            // measure pulse reading.
            case R.id.measure_pulse:
                displayManualPulseDialog();
                break;
            // redo pulse reading.
            case R.id.redo_pulse:
                // The flag must be set before the dialog opens, since onPulseValueSubmitted reads
                // it on submit to choose the overwrite path.
                isRedoPulse = true;
                displayManualPulseDialog();
                break;
            case R.id.done_eating:
                // Hides itself, clears stored timers and alarm id without cancelling alarms, then
                // starts the 30/60/90 schedule.
                v.setVisibility(View.INVISIBLE);
                resetBackgroundTasks(false);
                startCountDownTimerService();
                break;

            case R.id.pulse_time_prefs_view:

                // Opens the sensitivity options only when the host is HomeScreenActivity; for any
                // other host the click does nothing.
                if (mContext instanceof HomeScreenActivity) {
                    HomeScreenActivity mainActivity = ((HomeScreenActivity) mContext);
                    mainActivity.createDialog(Constants.Dialogs.FOOD_SENSITIVITY_OPTIONS);
                }
                break;

        }
    }

    /**
     * This method takes the Pulse reading value and save it database and
     * show status image (green tick, red x) according to pulse reading value.
     */
    private void onPulseValueSubmitted() {
        Utils.dismissKeyboard(getActivity());

        Utils.dismissKeyboard(getActivity());
        // An empty entry returns early, leaving the dialog open so a count can still be typed.
        if (pulseReadingInputView.getText() == null ||
                pulseReadingInputView.getText().toString().isEmpty()) {
            return;
        }

        int reading = Integer.parseInt(pulseReadingInputView.getText().toString());

        // Scale a 15 second count up to beats per minute.
        if (Preferences.getPreferenceTime(getActivity()) == 15000L) {
            // Example: 18 beats counted over 15000 ms becomes 72 per minute; any other preference
            // time keeps the typed number as it is.
            reading = reading * 4;
        }
        //update the database and ui.
        if (!isRedoPulse) {

            // Fills the first slot still at -1, in the order before meal, 30, 60, 90; a skipped
            // slot (-2) counts as filled, so with 30 at -2 and 60 at -1 the value goes to 60.
            measurePulseButtonView.setVisibility(View.GONE);
            getView().findViewById(R.id.done_eating_layout).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.done_eating).setVisibility(View.INVISIBLE);
            // The first reading turns done eating back to VISIBLE after the lines above made it
            // INVISIBLE, so only the before-meal reading offers done eating.
            if (lunch.getmPulseReadingBeforeLunch() == -1) {
                beforeMealsPulseView.setText(reading + "");
                lunch.setmPulseReadingBeforeLunch(reading);
                database.updateBeforeMealsReading(lunch.getmLunchId(), reading);
                getView().findViewById(R.id.measure_pulse).setVisibility(View.GONE);
                getView().findViewById(R.id.done_eating).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.done_eating_layout).setVisibility(View.VISIBLE);
                setStatusImage(reading, beforeMealsPulseStatusView);
            } else if (lunch.getmPulseReadingAfter30Min() == -1) {
                thirtyMinPulseReading.setText(reading + "");
                lunch.setmPulseReadingAfter30Min(reading);
                database.updateThirtyMinReading(lunch.getmLunchId(), reading);
                setStatusImage(reading, thirtyMinPulseReadingStatusView);

            } else if (lunch.getmPulseReadingAfter60Min() == -1) {
                lunch.setmPulseReadingAfter60Min(reading);
                sixtyMinPulseReading.setText(reading + "");
                database.updateSixtyMinReading(lunch.getmLunchId(), reading);
                setStatusImage(reading, sixtyMinPulseReadingStatusView);
            } else if (lunch.getmPulseReadingAfter90Min() == -1) {
                lunch.setmPulseReadingAfter90Min(reading);
                nintyMinPulseReading.setText(reading + "");
                database.updateNintyMinuteReading(lunch.getmLunchId(), reading);
                setStatusImage(reading, nintyMinPulseReadingStatusView);
                // Recording the 90 min value, the last slot, hands control to the listener with
                // PULSE_DETAILS.
                mListener.onFragmentInteraction(Constants.Fragments.PULSE_DETAILS, null);
            }
        } else {
            // The redo path overwrites the latest taken slot, the one just before the first -1:
            // with before at 70, 30 at 75 and 60 at -1, the 30 min value is replaced.
            isRedoPulse = false;
            // With nothing taken yet, a redo just records the before-meal reading.
            if (lunch.getmPulseReadingBeforeLunch() == -1) {
                beforeMealsPulseView.setText(reading + "");
                lunch.setmPulseReadingBeforeLunch(reading);
                database.updateBeforeMealsReading(lunch.getmLunchId(), reading);
                getView().findViewById(R.id.measure_pulse).setVisibility(View.GONE);
                getView().findViewById(R.id.done_eating_layout).setVisibility(View.VISIBLE);
                setStatusImage(lunch.getmPulseReadingBeforeLunch(), beforeMealsPulseStatusView);
            } else if (lunch.getmPulseReadingAfter30Min() == -1) {
                beforeMealsPulseView.setText(reading + "");
                lunch.setmPulseReadingBeforeLunch(reading);
                database.updateBeforeMealsReading(lunch.getmLunchId(), reading);
                setStatusImage(lunch.getmPulseReadingBeforeLunch(), beforeMealsPulseStatusView);
                getView().findViewById(R.id.measure_pulse).setVisibility(View.GONE);
                getView().findViewById(R.id.done_eating_layout).setVisibility(View.VISIBLE);
            } else if (lunch.getmPulseReadingAfter60Min() == -1) {
                thirtyMinPulseReading.setText(reading + "");
                lunch.setmPulseReadingAfter30Min(reading);
                setStatusImage(reading, thirtyMinPulseReadingStatusView);
                database.updateThirtyMinReading(lunch.getmLunchId(), reading);
            } else if (lunch.getmPulseReadingAfter90Min() == -1) {
                lunch.setmPulseReadingAfter60Min(reading);
                sixtyMinPulseReading.setText(reading + "");
                setStatusImage(reading, sixtyMinPulseReadingStatusView);
                database.updateSixtyMinReading(lunch.getmLunchId(), reading);
            } else {
                // All four slots filled: the 90 min value is replaced and the stored ninety minute
                // timing time is cleared.
                lunch.setmPulseReadingAfter90Min(reading);
                nintyMinPulseReading.setText(reading + "");
                setStatusImage(reading, nintyMinPulseReadingStatusView);
                database.updateNintyMinuteReading(lunch.getmLunchId(), reading);
                Preferences.clearNintyMinPulseTimingTime(mContext);
            }
        }

        // The dialog closes only once a value has been stored; the notice text is then reset and
        // the meal rescored.
        if (dialog != null)
            if (dialog.isShowing())
                dialog.dismiss();
        pulse_reading_notice_board_view.setText("The next three readings should be taken 30,60 and 90 " +
                "minutes after you finish your meal.");
        boolean isPassed = calculateScore();
        // The score is shown only when the parent is a visible PulseDetailsViewPagerFragment;
        // otherwise it is computed and dropped.
        Fragment fragment = getParentFragment();
        if (fragment != null && fragment instanceof PulseDetailsViewPagerFragment && fragment.isVisible()) {
            PulseDetailsViewPagerFragment viewPagerFragment = (PulseDetailsViewPagerFragment) fragment;
            viewPagerFragment.setScoreStatusImage(isPassed);
            Utils.log("Parent Fragment:::" + fragment.getClass().getName());
        }

    }

    /**
     * This method is used to determine if all the meal pulse readings pass the sensitivity test.
     *
     * @return the boolean
     */
    private boolean calculateScore() {
        // Passes only if all four slots pass Utils.isSensitivityTestPassedForMeals against the
        // morning pulse for currentPulseId; && stops at the first failure, and a null lunch gives
        // false. Untaken or skipped slots go in as -1 or -2, and their outcome is decided by that
        // method.
        boolean isPassed = false;
        if (lunch != null) {
            if (Utils.isSensitivityTestPassedForMeals(mStressDetective.getMorningPulseReading(currentPulseId), lunch.getmPulseReadingBeforeLunch()) &&
                    Utils.isSensitivityTestPassedForMeals(mStressDetective.getMorningPulseReading(currentPulseId), lunch.getmPulseReadingAfter30Min()) &&
                    Utils.isSensitivityTestPassedForMeals(mStressDetective.getMorningPulseReading(currentPulseId), lunch.getmPulseReadingAfter60Min()) &&
                    Utils.isSensitivityTestPassedForMeals(mStressDetective.getMorningPulseReading(currentPulseId), lunch.getmPulseReadingAfter90Min())) {
                isPassed = true;
            }
        }
        return isPassed;
    }

    /**
     * This method set the green tick if heart reading is according sensitivity. otherwise sets the hazard image.
     *
     * @param heartRate     the heart rate
     * @param textView the status view
     */
    private void setStatusImage(int heartRate, TextView textView) {
        // Compares against the morning pulse with Utils.isSensitivityTestPassed, not the ForMeals
        // variant used by calculateScore. Text is cleared in both branches so only the top
        // drawable shows.
        if (Utils.isSensitivityTestPassed(mStressDetective.getMorningPulseReading(currentPulseId), heartRate)) {
            textView.setText(null);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tick_green, 0, 0);

        } else {
            textView.setText(null);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_hazard, 0, 0);

        }

    }

    /**
     * This method displays dialog to delete current meals.
     *
     * @param lunchId the lunchId
     */
    private void displayDeleteMealsDialog(final int lunchId) {
        new MaterialDialog.Builder(mContext)
                .title("Alert")
                .content("Are you sure you want to delete current meals?")
                .positiveText("Delete")
                .negativeText("Cancel")

                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // Only a successful delete clears timers, cancels alarms 1 to 3 and tells
                        // the listener to show PULSE_DETAILS; a failed delete leaves the stored
                        // timers and alarms as they were.
                        boolean isDeleted = database.deleteCurrentMeals(lunchId);
                        if (isDeleted) {
                            resetBackgroundTasks(isDeleted);
                            mListener.onFragmentInteraction(Constants.Fragments.PULSE_DETAILS, null);
                        }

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
     * This method is used to clear the saved timers and alarm id, and to cancel the alarms
     * when the current meals are deleted.
     *
     * @param isFromDeletion whether the current meals were deleted
     */
    private void resetBackgroundTasks(boolean isFromDeletion) {
        // Preferences are cleared in every case; the three alarms are cancelled only for a
        // deletion, since done eating calls this with false just before scheduling new ones.
        Preferences.clearAlarmId(mContext);
        Preferences.clearEndTimer(mContext, CountDownTimerService.Intervals.THIRTY.toString());
        Preferences.clearEndTimer(mContext, CountDownTimerService.Intervals.SIXTY.toString());
        Preferences.clearEndTimer(mContext, CountDownTimerService.Intervals.NINTY.toString());
        Preferences.clearNintyMinPulseTimingTime(mContext);
        if (isFromDeletion) {
            WakefulIntentService.cancelAlarms(mContext,1);
            WakefulIntentService.cancelAlarms(mContext,2);
            WakefulIntentService.cancelAlarms(mContext,3);

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mContext is used from onCreate onward, for the database, the receiver and Preferences,
        // so it has to be set here first.
        mContext = activity;
        try {
            // A host that does not implement the listener fails here, with a message naming it,
            // rather than at the first listener call.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the receiver and resets the shared static flag, pairing with registerReceiver in
        // onCreate.
        unregisterReceiver();
        // Leaving the screen during a count stops the timer and closes its dialog.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    /**
     * This method is used to register custom receiver to receive the intent after meals count down timer finished.
     */
    private void registerReceiver() {
        Utils.log("registering the receiver");
        // Sets the shared static flag that setUserVisibleHint also toggles and unregisterReceiver
        // clears.
        Utils.isUserInCurrentMealsFragment = true;
        IntentFilter intentFilter = new IntentFilter(CUSTOM_TIMER_NOTIFY_INTENT);
        // The receiver object is made once and reused if registration runs again.
        if (notifyReceiver == null) {
            notifyReceiver = new TimerNotifyReceiver();
        }
        mContext.registerReceiver(notifyReceiver, intentFilter);
    }

    /**
     * This method is used to unregister the receiver.
     */
    private void unregisterReceiver() {
        Utils.log("Unregistering the receiver ");
        Utils.isUserInCurrentMealsFragment = false;
        if (notifyReceiver != null) {
            // Unregistering a receiver that is not registered throws IllegalArgumentException; it
            // is caught and printed, and the field then stays set.
            try {
                mContext.unregisterReceiver(notifyReceiver);
                notifyReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This method is used to start the count down timer service after the click of You finished your meals.
     */
    private void startCountDownTimerService() {
        // Removes the lastAlarm entry from the shared preferences file with that name before any
        // alarms are scheduled.
        getActivity().getSharedPreferences("com.commonsware.cwac.wakeful.WakefulIntentService", Context.MODE_PRIVATE)
                .edit()
                .remove("lastAlarm")
                .commit();
        pulse_reading_notice_board_view.setText("Waiting for your next pulse reading.");
        // Scheduling happens only when Preferences reports the service is not already running;
        // otherwise neither alarms nor end times change, though the notice text above is still
        // set.
        if(!Preferences.isWakeFulIntentServiceRunning(getActivity())){
            // Alarm ids 1, 2 and 3 are the same ids updateTheButtons reads and
            // resetBackgroundTasks cancels.
            WakefulIntentService.scheduleAlarms(new AppListener(), getActivity(), false, 1);
            WakefulIntentService.scheduleAlarms(new AppListener(), getActivity(), false, 2);
            WakefulIntentService.scheduleAlarms(new AppListener(), getActivity(), false, 3);
            // End times for 30, 60 and 90 minutes go into Preferences, where onActivityCreated
            // reads the 60 and 90 ones back to restore the clock images; only those two rows get a
            // clock here, with their due time below.
            Preferences.saveEndTimer(getActivity(), CountDownTimerService.Intervals.THIRTY.toString(), Utils.addThirtyMinutesToCurrentTime());

            Preferences.saveEndTimer(getActivity(), CountDownTimerService.Intervals.SIXTY.toString(), Utils.addSixtyMinutesToCurrentTime());

            sixtyMinPulseReadingStatusView.setText(DateFormats.getExactTime(Preferences.getEndTimer(mContext, CountDownTimerService.Intervals.SIXTY.toString())));
            sixtyMinPulseReading.setText(null);
            sixtyMinPulseReading.setPadding(convertDPIntoPx(timerImagePadding),
                    convertDPIntoPx(timerImagePadding),
                    convertDPIntoPx(timerImagePadding), convertDPIntoPx(timerImagePadding));
            sixtyMinPulseReading.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.clock, 0, 0);
            Preferences.saveEndTimer(getActivity(), CountDownTimerService.Intervals.NINTY.toString(), Utils.addNintyMinutesToCurrentTime());
            // A separate time 120 minutes ahead is saved too; resetBackgroundTasks and the last
            // redo branch clear it.
            Preferences.saveNintyMinPulseTimingTime(mContext, Utils.addOneTwentyMinutesToCurrentTime());
            nintyMinPulseReading.setPadding(convertDPIntoPx(timerImagePadding),
                    convertDPIntoPx(timerImagePadding),
                    convertDPIntoPx(timerImagePadding), convertDPIntoPx(timerImagePadding));
            nintyMinPulseReading.setText(null);
            nintyMinPulseReading.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.clock, 0, 0);
            nintyMinPulseReadingStatusView.setText(DateFormats.getExactTime(Preferences.getEndTimer(mContext, CountDownTimerService.Intervals.NINTY.toString())));

        }
    }

    /**
     * This methods takes millis and returns mm:ss format.
     *
     * @param millis the millis
     * @return the string
     */
    @SuppressLint("DefaultLocale")
    private String convertMillsToMinuteSecondFormat(long millis) {

        // Minutes and seconds are taken within the hour and minute, and hours are dropped.
        // Example: 3725000 ms is 62 minutes, less 60 gives 2, and 3725 seconds less 3720 gives 5,
        // so "02:05"; 90000 ms gives "01:30".
        String hms = String.format("%02d:%02d",

                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),

                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );

        return hms;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Keeps the shared static flag in step with whether this page is visible to the user, as
        // when it sits in a pager.
        if (isVisibleToUser) {
            Utils.isUserInCurrentMealsFragment = true;
        } else {
            Utils.isUserInCurrentMealsFragment = false;
        }
    }

    /**
     * The Class TimerNotifyReceiver. It receives the count down timer broadcasts for the current meals.
     */
    class TimerNotifyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //return unless meal readings are in progress
            if (intent == null || lunch.getmMeals_reading_completed() != 0) {
                return;
            }
            // Two kinds of broadcast arrive: progress ones with key_timer holding the milliseconds
            // left and interval naming the timer, and completion ones with key_timer_completed,
            // interval and alarmid.
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.containsKey("key_timer")) {
                pulse_reading_notice_board_view.setText("Waiting for your next pulse reading.");
                long millisRemaining = intent.getExtras().getLong("key_timer");
                if (bundle.containsKey("interval") && bundle.getString("interval").equalsIgnoreCase(CountDownTimerService.Intervals.THIRTY.toString())) {
                    // Thirty minute progress always writes the countdown into its row.
                    thirtyMinPulseReading.setText("READY IN " + convertMillsToMinuteSecondFormat(millisRemaining));
                } else if (bundle.containsKey("interval") && bundle.getString("interval").equalsIgnoreCase(CountDownTimerService.Intervals.SIXTY.toString())) {
                    // replace the clock image with the remaining time once the 30 min reading is taken or the timer is nearly over.
                    if (lunch.getmPulseReadingAfter30Min() != -1 || millisRemaining < 15000L) {
                        // Example: with the 30 min slot at -1, a tick at 20000 ms left keeps the
                        // clock; one at 12000 ms, under the 15000 ms cut, replaces it with READY
                        // IN00:12.
                        sixtyMinPulseReading.setPadding(0,0,0,0);
                        sixtyMinPulseReading.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);

                        sixtyMinPulseReading.setText("READY IN" + convertMillsToMinuteSecondFormat(millisRemaining));
                        sixtyMinPulseReadingStatusView.setText("");

                    }
                    // if 30 min reading is not taken then show the ready for pulse text.
                    if(lunch.getmPulseReadingAfter30Min() == -1){
                        thirtyMinPulseReading.setText("Ready for pulse");
                    }

                } else if (bundle.containsKey("interval") && bundle.getString("interval").equalsIgnoreCase(CountDownTimerService.Intervals.NINTY.toString())) {
                    // replace the clock image with the remaining time once the 60 min reading is taken or the timer is nearly over.
                    if (lunch.getmPulseReadingAfter60Min() != -1 || millisRemaining < 15000L) {
                        nintyMinPulseReading.setText("READY IN" + convertMillsToMinuteSecondFormat(millisRemaining));
                        nintyMinPulseReading.setPadding(0,0,0,0);
                        nintyMinPulseReading.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                        nintyMinPulseReadingStatusView.setText("");

                    }
                    // if 60 min reading is not taken then show the ready for pulse text.
                    if(lunch.getmPulseReadingAfter60Min() == -1){
                        sixtyMinPulseReading.setText("Ready for pulse");
                    }

                    Utils.log("Sixty Min Rating:"+lunch.getmPulseReadingAfter60Min());
                }
            }
            //Show "Ready for pulse" text when the count down timer of particular interval gets finished.
            else if (bundle != null && bundle.containsKey("key_timer_completed")) {
                // Completion of one interval also settles the slot before it: when the 60 min
                // timer ends with the 30 min slot still -1, that slot is stored as -2, and
                // likewise the 60 min slot when the 90 min timer ends.
                boolean isTimerFinished = bundle.getBoolean("key_timer_completed");
                pulse_reading_notice_board_view.setText("It is time for your next pulse reading");
                int alarmId = bundle.getInt("alarmid");
                if (isTimerFinished && bundle.getString("interval").equalsIgnoreCase(CountDownTimerService.Intervals.THIRTY.toString())) {
                    thirtyMinPulseReading.setText("Ready for pulse");
                    sixtyMinPulseReadingStatusView.setText("");
                } else if (isTimerFinished && bundle.getString("interval").equalsIgnoreCase(CountDownTimerService.Intervals.SIXTY.toString())) {
                    if(lunch.getmPulseReadingAfter30Min() == -1) {
                        thirtyMinPulseReading.setText("---");
                        thirtyMinPulseReadingStatusView.setText("Skipped");
                        lunch.setmPulseReadingAfter30Min(-2);
                        database.updateThirtyMinReading(lunch.getmLunchId(), lunch.getmPulseReadingAfter30Min());
                    }
                    sixtyMinPulseReading.setText("Ready for pulse");
                    nintyMinPulseReadingStatusView.setText("");
                } else if (isTimerFinished && bundle.getString("interval").equalsIgnoreCase(CountDownTimerService.Intervals.NINTY.toString())) {
                    if(lunch.getmPulseReadingAfter60Min() == -1) {
                        sixtyMinPulseReading.setText("---");
                        sixtyMinPulseReadingStatusView.setText("Skipped");
                        lunch.setmPulseReadingAfter60Min(-2);
                        database.updateSixtyMinReading(lunch.getmLunchId(),lunch.getmPulseReadingAfter60Min());

                    }
                    nintyMinPulseReading.setText("Ready for pulse");
                }
                // The view is checked because the receiver stays registered from onCreate to
                // onDestroy, which can outlast the view.
                if (getView() != null) {
                    getView().findViewById(R.id.measure_pulse).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.done_eating_layout).setVisibility(View.GONE);
                }
                // stop the alarm manager.
                WakefulIntentService.cancelAlarms(mContext,alarmId);
            }

        }
    }

    /**
     * The Class PulseCountDownTimer.
     */
    class PulseCountDownTimer extends CountDownTimer {

        public PulseCountDownTimer(long timeInMilliSeconds, long interval) {
            super(timeInMilliSeconds, interval);
        }

        @Override
        public void onTick(long timerMilliSecond) {
            // Example: 14300 ms left shows "14 seconds remaining", since the division by 1000
            // drops the fraction.
            if (countDownTimerTextView != null)
                countDownTimerTextView.setText((timerMilliSecond / 1000L) + " seconds remaining");
        }

        @Override
        public void onFinish() {
            // Measurement ends by swapping the countdown layout for the input layout where the
            // counted beats are typed.
            pulseMeasurementLayoutView.setVisibility(View.GONE);
            pulseInputLayoutView.setVisibility(View.VISIBLE);
        }
    }

}
