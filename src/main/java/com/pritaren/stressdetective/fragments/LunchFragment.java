/*
 * Shows the day's add-meals screen or, in the evening once meals exist, a bedtime pulse prompt,
 * and records a manually counted bedtime pulse. Add-meal clicks go straight to the hosting
 * activity through the listener. The bedtime button opens a dialog in which a countdown of the
 * preferred length runs, then the input layout appears. The submitted count is stored as a Dinner
 * row against today's pulse id, the upload service is started, and the activity is told to show
 * pulse details. The dialog, timer and input views live in fields shared by the click handler, the
 * timer and onDestroyView, so displayManualPulseDialog must run before any measure, submit or
 * cancel click reaches this fragment.
 */
package com.pritaren.stressdetective.fragments;

import android.app.Activity;
import android.app.Dialog;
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

import com.pritaren.stressdetective.OnFragmentInteractionListener;
import com.pritaren.stressdetective.R;
import com.pritaren.stressdetective.StressDetective;
import com.pritaren.stressdetective.db.FoodDetectiveDatabase;
import com.pritaren.stressdetective.models.Dinner;
import com.pritaren.stressdetective.models.Lunch;
import com.pritaren.stressdetective.ui.DottedPasswordLayout;
import com.pritaren.stressdetective.utils.Constants;
import com.pritaren.stressdetective.utils.DateFormats;
import com.pritaren.stressdetective.utils.FontUtils;
import com.pritaren.stressdetective.utils.Preferences;
import com.pritaren.stressdetective.utils.Utils;

import java.util.Calendar;
import java.util.List;

public class LunchFragment extends Fragment implements View.OnClickListener {

    private OnFragmentInteractionListener mListener;
    private FoodDetectiveDatabase database;

    private Dialog dialog;
    private StressDetective detective;

    private TextView countDownTimerTextView;
    private PulseCountDownTimer countDownTimer;
    private LinearLayout pulseMeasurementLayoutView;
    private LinearLayout pulseInputLayoutView;
    private DottedPasswordLayout pulseReadingInputView;
    private Button submitButtonView;
    private View bedtime_addmeals_view_include_view;
    private View addmealsView;

    /**
     * Any String argument, whatever its value, adds the "empty" key that onActivityCreated checks.
     * Any other object, null included, leaves the fragment without arguments, so neither meals
     * view is switched and both keep their layout visibility.
     */
    public static LunchFragment newInstance(Object object) {
        LunchFragment lunchFragment = new LunchFragment();
        Bundle bundle = new Bundle();

        if (object instanceof String) {
            bundle.putString("empty", "empty");
            lunchFragment.setArguments(bundle);
        }
        return lunchFragment;
    }

    /**
     * The database and application object are fetched once here and used later by
     * onActivityCreated and by the submit click.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = FoodDetectiveDatabase.shareInstance(getActivity());
        detective = (StressDetective) getActivity().getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_add_meals, null);

        FontUtils.setCustomFont(view, getActivity().getAssets());

        // Both add buttons share one branch in onClick, while the bedtime button opens the pulse
        // dialog.
        view.findViewById(R.id.add_meals_btn_add).setOnClickListener(this);
        view.findViewById(R.id.add_another_meals_btn_add).setOnClickListener(this);

        view.findViewById(R.id.add_bedtime_pulse_button).setOnClickListener(this);

        // These two views are toggled against each other in onActivityCreated, so exactly one of
        // them ends up visible.
        bedtime_addmeals_view_include_view = view.findViewById(R.id.bedtime_addmeals_include_view);
        addmealsView = view.findViewById(R.id.addmeal_view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle arguments = getArguments();
        // Only a fragment created with a String argument chooses a view. Meals are looked up by
        // today's pulse id. For example, three meals at 19:30 show the bedtime view, while the
        // same three meals at 17:59, or no meals at 21:00, show the add-meals view.
        if (arguments != null && arguments.containsKey("empty")) {
            List<Lunch> mealsList = database.getAllMealsForThisDay(database.getTodayPulseId());

            if (mealsList != null && !mealsList.isEmpty() && isEvening()) {
                bedtime_addmeals_view_include_view.setVisibility(View.VISIBLE);
                addmealsView.setVisibility(View.GONE);
            } else {
                bedtime_addmeals_view_include_view.setVisibility(View.GONE);
                addmealsView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Uses the device's local hour, so 18:00 through 23:59 count as evening: 18:00 gives true and
     * 17:59 gives false.
     */
    private boolean isEvening() {
        Calendar calendar = Calendar.getInstance();
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);

        return hourOfDay >= 18 && hourOfDay < 24;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_meals_btn_add:
            case R.id.add_another_meals_btn_add:
                mListener.onFragmentInteraction(Constants.Fragments.ADD_MEAL_ITEMS, null);
                break;
            case R.id.add_bedtime_pulse_button:
                displayManualPulseDialog();
                break;
            // Hiding the measure button keeps a second press from starting another timer over the
            // running one.
            case R.id.measure:
                v.setVisibility(View.GONE);
                countDownTimerTextView.setVisibility(View.VISIBLE);
                // The countdown length comes from the pulse-time preference, and the display
                // updates once per second. The timer is kept, so cancelling the dialog stops it.
                countDownTimer = new PulseCountDownTimer(Preferences.getPreferenceTime(getActivity()), 
                        Utils.DEFAULT_PULSE_COUNT_DOWN_UPDATE_TIME);
                countDownTimer.start();
                break;
            case R.id.pulse_count_btn_submit:
                // Empty input does nothing and leaves the dialog open. Integer.parseInt throws if
                // the text is not a decimal integer.
                if (pulseReadingInputView.getText() != null
                        && !TextUtils.isEmpty(pulseReadingInputView.getText().toString())) {
                    int heartbeat = Integer.parseInt(pulseReadingInputView.getText().toString());
                    // A 15-second count is scaled up to beats per minute
                    if (Preferences.getPreferenceTime(getActivity()) == 15000L) {
                        // For example, 18 beats counted in 15 seconds is stored as 72.
                        heartbeat *= 4;
                    }
                    Dinner dinner = new Dinner();
                    dinner.setDinner_pulse_reading(heartbeat);
                    dinner.setPulse_id(database.getTodayPulseId());
                    dinner.setPulse_taken_time(DateFormats.getCurrentTimeIntoSqliteDateFormat());
                    // The upload service starts whatever the insert returns. The dialog closes and
                    // navigation happens only for a positive row id, so after a failed insert the
                    // dialog stays open with the entered value.
                    int resultant_id = database.insertDinnerPulseReading(dinner);
                    detective.startUploadService();
                    if (resultant_id > 0) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        mListener.onFragmentInteraction(Constants.Fragments.PULSE_DETAILS, null);
                    }
                }
                break;
            // Stopping the timer first keeps onFinish from later switching layouts inside a dialog
            // that is already closed.
            case R.id.cancel_dialog:
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
        }
    }

    /**
     * The hosting activity must implement the listener, or attaching fails with a
     * ClassCastException that names the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving the screen during a count stops the timer and closes its dialog.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Each call builds a new dialog and rebinds the view fields, so the timer and click handler
     * always work on the latest dialog's views. Because the dialog is not cancelable, back presses
     * and outside taps do not close it. It closes only through the cancel button, a successful
     * submit, or the fragment's view being destroyed.
     */
    private void displayManualPulseDialog() {
        dialog = new Dialog(getActivity(), R.style.Food_Dialog);
        View myView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_measure_pulsereading, null);

        FontUtils.setCustomFont(myView, getActivity().getAssets());
        myView.findViewById(R.id.measure).setOnClickListener(this);

        countDownTimerTextView = (TextView) myView.findViewById(R.id.count_down_timer_text);
        pulseMeasurementLayoutView = (LinearLayout) myView.findViewById(R.id.layout_pulse_measure_ment);
        pulseInputLayoutView = (LinearLayout) myView.findViewById(R.id.layout_pulse_input);
        pulseReadingInputView = (DottedPasswordLayout) myView.findViewById(R.id.pulse_reading_value);
        submitButtonView = (Button) myView.findViewById(R.id.pulse_count_btn_submit);

        submitButtonView.setOnClickListener(this);

        myView.findViewById(R.id.cancel_dialog).setOnClickListener(this);

        dialog.setContentView(myView);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * As a non-static inner class, the timer reads the fragment's current view fields. Each tick
     * shows whole seconds rounded down, so 14,600 ms left reads "14 Seconds Remaining". When the
     * count ends, the measurement layout is swapped for the input layout and the dotted field is
     * focused.
     */
    class PulseCountDownTimer extends CountDownTimer {
        public PulseCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (countDownTimerTextView != null) {
                countDownTimerTextView.setText(millisUntilFinished / 1000 + " Seconds Remaining");
            }
        }

        @Override
        public void onFinish() {
            pulseMeasurementLayoutView.setVisibility(View.GONE);
            pulseInputLayoutView.setVisibility(View.VISIBLE);

            pulseReadingInputView.requestFocus();
            pulseReadingInputView.focus();
        }
    }
}
