/*
 * Shows one morning or bedtime pulse reading as a pager page and lets the user redo it in a
 * dialog: tapping measure starts a countdown of the preference time, its end reveals the input
 * row, and submitting saves the value and refreshes the page. newInstance stores either a
 * Breakfast or a Dinner under its own key, and onActivityCreated restores whichever key is
 * present. onPulseValueSubmitted writes to breakfast when it is non-null and to dinner otherwise.
 * The dialog views and the timer are shared fields that displayManualPulseDialog fills, so the
 * measure, submit and cancel clicks and the timer callbacks depend on that method having run
 * first.
 */
package com.pritaren.stressdetective.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritaren.stressdetective.OnFragmentInteractionListener;
import com.pritaren.stressdetective.R;
import com.pritaren.stressdetective.db.FoodDetectiveDatabase;
import com.pritaren.stressdetective.models.Breakfast;
import com.pritaren.stressdetective.models.Dinner;
import com.pritaren.stressdetective.models.Lunch;
import com.pritaren.stressdetective.ui.DottedPasswordLayout;
import com.pritaren.stressdetective.utils.Constants;
import com.pritaren.stressdetective.utils.DateFormats;
import com.pritaren.stressdetective.utils.FontUtils;
import com.pritaren.stressdetective.utils.Preferences;
import com.pritaren.stressdetective.utils.Utils;

import java.util.List;

/**
 * Serves as the single click listener for the redo button and for every dialog button, telling
 * them apart by view id in onClick.
 */
public class BreakfastFragment extends Fragment implements View.OnClickListener,TextView.OnEditorActionListener {
    /**
     * Argument keys; each instance carries only one of them, and onActivityCreated checks
     * ARG_BREAKFAST first.
     */
    private static final String ARG_BREAKFAST = "breakfast";
    private static final String ARG_DINNER = "dinner";

    private OnFragmentInteractionListener mListener;

    private Button redoPulseView;
    private ImageView imageView;
    private TextView pulseReadingValueView;
    private TextView pulseReadingTakenTimeView;

    private DottedPasswordLayout pulseReadingInputView;
    private LinearLayout pulseMeasurementLayoutView;
    private LinearLayout pulseInputLayoutView;
    private Button submitButtonView;


    private TextView countDownTimerTextView;
    private PulseCountDownTimer countDownTimer;
    private Dialog dialog;


    private Breakfast breakfast;
    private Dinner dinner;
    private FoodDetectiveDatabase database;

    /**
     * Use this factory method to create a new instance of
     * this fragment for a breakfast or a dinner reading.
     *
     * @param object a Breakfast or a Dinner.
     * @return A new instance of fragment BreakfastFragment.
     */


    public static BreakfastFragment newInstance(Object object) {

        // Anything that is not a Breakfast is cast to Dinner, so passing another type throws
        // ClassCastException here.
        if(object instanceof Breakfast) {
            Breakfast breakfast = (Breakfast) object;
            BreakfastFragment fragment = new BreakfastFragment();
            Bundle args = new Bundle();
            args.putSerializable(ARG_BREAKFAST, breakfast);
            fragment.setArguments(args);
            return fragment;

        }else {
            Dinner dinner = (Dinner) object;
            BreakfastFragment fragment = new BreakfastFragment();
            Bundle args = new Bundle();
            args.putSerializable(ARG_DINNER,dinner);
            fragment.setArguments(args);
            return fragment;

        }

    }

    public BreakfastFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database is taken in onCreate, so hideRedoPulseView skips its work while this is
        // still null, as when the visibility hint arrives before onCreate.
        database =FoodDetectiveDatabase.shareInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.layout_pager_breakfast_pulse,null);
        pulseReadingValueView = view.findViewById(R.id.breakfast_pulse_reading_value);
        pulseReadingTakenTimeView = view.findViewById(R.id.breakfast_pulse_taken_time);
        redoPulseView = view.findViewById(R.id.redo_breakfast_button);
        redoPulseView.setOnClickListener(this);
        imageView = view.findViewById(R.id.imageview);

        return view;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // With neither key present, both model fields stay null and the labels keep their layout
        // defaults.
        if(bundle != null && bundle.containsKey(ARG_BREAKFAST)) {
            redoPulseView.setText("Redo Morning Pulse");
            breakfast = (Breakfast) bundle.getSerializable(ARG_BREAKFAST);
            imageView.setImageResource(R.drawable.sun_big);
            if(breakfast != null) {
                pulseReadingTakenTimeView.setText(breakfast.getPulse_taken_time());
                pulseReadingValueView.setText(breakfast.getBreakfast_pulse_reading()+"");
            }

        }else if (bundle != null &&bundle.containsKey(ARG_DINNER)){
            redoPulseView.setText("Redo BedTime Pulse");
            imageView.setImageResource(R.drawable.moon_big);
            dinner = (Dinner) bundle.getSerializable(ARG_DINNER);
            if(dinner!= null){
               pulseReadingTakenTimeView.setText(dinner.getPulse_taken_time());
               pulseReadingValueView .setText(dinner.getDinner_pulse_reading() +"");
            }

        }
        // Runs here, and not only from setUserVisibleHint, because getView() is non-null by now,
        // which the check needs.
        hideRedoPulseView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.redo_breakfast_button:
                displayManualPulseDialog();
                break;

            // The timer is cancelled before dismissing, so onFinish cannot later switch layouts
            // inside a dialog that is already closed.
            case R.id.cancel_dialog:
                if ((dialog != null) && dialog.isShowing()) {
                    // If the dialog is still running cancel the timer.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    dialog.dismiss();
                }
                break;

            case R.id.pulse_count_btn_submit:
                onPulseValueSubmitted();
                break;

            case R.id.measure:
                // Hiding the measure button stops a second countdown from being started while one
                // is running.
                v.setVisibility(View.GONE);

                countDownTimerTextView.setVisibility(View.VISIBLE);

                // Start a count down timer for the measurement time set in the preferences.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }

                // After the cancel above this is always null, so every measure tap builds a fresh
                // timer for the full preference time.
                if (countDownTimer == null) {

                    // The duration is the preference time in milliseconds, and the second argument
                    // sets how often onTick updates the text.
                    countDownTimer = new PulseCountDownTimer(Preferences.getPreferenceTime(getActivity()), Utils.DEFAULT_PULSE_COUNT_DOWN_UPDATE_TIME);
                }
                if (countDownTimer != null) {
                    countDownTimer.start();

                }

                break;

        }


    }
    /**
     * Reads the typed count, scales it to beats per minute when needed, stores it with the current
     * time on the held meal and in the database, then closes the dialog and tells the host to show
     * pulse details. When the input is empty, nothing happens and the dialog stays open.
     */
    private void onPulseValueSubmitted(){

        if (pulseReadingInputView.getText() != null
                && !TextUtils.isEmpty(pulseReadingInputView.getText().toString())) {
            int pUlseReading = Integer.parseInt(pulseReadingInputView.getText().toString());
            // A 15-second count is scaled up to beats per minute
            if (Preferences.getPreferenceTime(getActivity()) == 15000L) {
                // Example: 18 beats counted over 15000 ms gives 72. Any other preference time
                // keeps the typed value as it is.
                pUlseReading *= 4;
            }

            // A breakfast reading updates an existing row, while a dinner reading goes through an
            // insert call.
            if(breakfast != null) {
                breakfast.setBreakfast_pulse_reading(pUlseReading);
                breakfast.setPulse_taken_time(DateFormats.getCurrentTimeIntoSqliteDateFormat());
                database.updateBreakfastReading(breakfast);
            }else {
                dinner.setDinner_pulse_reading(pUlseReading);
                dinner.setPulse_taken_time(DateFormats.getCurrentTimeIntoSqliteDateFormat());
                database.insertDinnerPulseReading(dinner);
            }

            if ((dialog != null) && dialog.isShowing()) {
                dialog.dismiss();
            }
            pulseReadingValueView.setText(pUlseReading+"");
            pulseReadingTakenTimeView.setText(DateFormats.getCurrentTimeIntoSqliteDateFormat());
            // Tells the host activity to move to the pulse details screen, passing no payload.
            mListener.onFragmentInteraction(Constants.Fragments.PULSE_DETAILS,null);


        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener; otherwise attaching fails with a
            // message naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving the screen during a count stops the timer and closes its dialog.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if ((dialog != null) && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity after detaching.
        mListener = null;
    }

    /**
     * Each call builds a new dialog and replaces the shared view fields, so later clicks and timer
     * callbacks act on the newest dialog.
     */
    private void displayManualPulseDialog() {
        dialog = new Dialog(getActivity(), R.style.Food_Dialog);

        LayoutInflater layoutInflater = LayoutInflater
                .from(getActivity());
        View view = layoutInflater.inflate(R.layout.dialog_measure_pulsereading, null);
        FontUtils.setCustomFont(view,getActivity().getAssets());
        View btn = view.findViewById(R.id.measure);
        btn.setOnClickListener(this);
        countDownTimerTextView = (TextView) view.findViewById(R.id.count_down_timer_text);

        pulseMeasurementLayoutView = (LinearLayout) view.findViewById(R.id.layout_pulse_measure_ment);

        pulseInputLayoutView = (LinearLayout) view.findViewById(R.id.layout_pulse_input);

        pulseReadingInputView = (DottedPasswordLayout) view.findViewById(R.id.pulse_reading_value);

        submitButtonView = (Button) view.findViewById(R.id.pulse_count_btn_submit);
        submitButtonView.setOnClickListener(this);

        View cancelButton = view.findViewById(R.id.cancel_dialog);
        cancelButton.setOnClickListener(this);

        dialog.setContentView(view);
        // Back presses and outside touches do not close the dialog; only the cancel and submit
        // paths dismiss it.
        dialog.setCancelable(false);

        dialog.show();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            hideRedoPulseView();
        }
    }
    private void hideRedoPulseView(){
        if(database != null && getView()!= null) {
            // Only the first Lunch of today's pulse id is checked. A pre-lunch reading of -1 means
            // none is recorded, so the button stays; any other value, such as 70, hides it.
            List<Lunch> lunchList = database.getAllMealsForThisDay(database.getTodayPulseId());
            if (lunchList != null && !lunchList.isEmpty()) {
                Lunch lunch = lunchList.get(0);
                if(lunch!= null && lunch.getmPulseReadingBeforeLunch() != -1){
                    View view = getView().findViewById(R.id.redo_breakfast_button);
                    if (view != null)
                        view.setVisibility(View.GONE);
                }
            }

        }
    }



    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the IME Done action submits; returning false for other actions leaves them to
        // default handling.
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            Utils.dismissKeyboard(getActivity());
            onPulseValueSubmitted();
            handled = true;
        }
        return handled;
    }

    /**
     * An inner, non-static class, so its callbacks can reach the fragment's dialog view fields.
     */
    class PulseCountDownTimer extends CountDownTimer {

        public PulseCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (countDownTimerTextView != null) {
                // Integer division truncates, so 14500 ms left shows "14 Seconds Remaining".
                countDownTimerTextView.setText(millisUntilFinished / 1000 + " Seconds Remaining");
            }
        }

        @Override
        public void onFinish() {

            // Swaps the dialog from the counting layout to the input layout once the count is
            // over.
            pulseMeasurementLayoutView.setVisibility(View.GONE);
            pulseInputLayoutView.setVisibility(View.VISIBLE);

            // requestFocus is followed by the layout's own focus so the input is ready for
            // typing when the count ends.
            pulseReadingInputView.requestFocus();

            pulseReadingInputView.focus();
        }
    }
}
