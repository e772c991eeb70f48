/*
 * Runs the food-sensitivity start screen, where a morning pulse reading is taken and saved as the
 * day's breakfast record. The measure button opens ManualPulseDialogFragment with this fragment as
 * its listener, and onResponse with request code 1 delivers the reading.
 * storeBreakfastPulseReadingInDB saves it as a new pulse row, then a breakfast row linked to that
 * row, then starts the upload service and moves to pulse details. A second, inline dialog path
 * times the count with PulseCountDownTimer, swaps to a number input when time runs out, and
 * submits through the same store method. The options menu opens the pulse-time preference dialog
 * on the home screen.
 */
package com.pritaren.stressdetective.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritaren.stressdetective.HomeScreenActivity;
import com.pritaren.stressdetective.OnFragmentInteractionListener;
import com.pritaren.stressdetective.R;
import com.pritaren.stressdetective.StressDetective;
import com.pritaren.stressdetective.db.FoodDetectiveDatabase;
import com.pritaren.stressdetective.models.Breakfast;
import com.pritaren.stressdetective.models.Pulse;
import com.pritaren.stressdetective.ui.DottedPasswordLayout;
import com.pritaren.stressdetective.utils.Constants;
import com.pritaren.stressdetective.utils.DateFormats;
import com.pritaren.stressdetective.utils.FontUtils;
import com.pritaren.stressdetective.utils.Preferences;
import com.pritaren.stressdetective.utils.Utils;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FoodFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FoodFragment extends Fragment implements View.OnClickListener, OnDialogResponseListener {
    /**
     * Argument keys read nowhere in this class; newInstance writes them.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private OnFragmentInteractionListener mListener;
    private Dialog dialog;
    private TextView countDownTimerTextView;
    private PulseCountDownTimer countDownTimer;
    private LinearLayout pulseMeasurementLayoutView;
    private LinearLayout pulseInputLayoutView;
    private Button submitButtonView;
    private DottedPasswordLayout pulseReadingInputView;
    private StressDetective detective;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FoodFragment.
     */
    public static FoodFragment newInstance(String param1, String param2) {
        // Stores both strings in the argument bundle so they survive the framework recreating the
        // fragment through the empty constructor.
        FoodFragment fragment = new FoodFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public FoodFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object must be a StressDetective, and the host must be an
        // AppCompatActivity with a support action bar, for these casts and calls to succeed.
        detective = (StressDetective) getActivity().getApplication();
        getActionBar().setTitle(R.string.foodSensitivity);
        // Needed so that onCreateOptionsMenu is called to add the food-sensitivity menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflateView = inflater.inflate(R.layout.fragment_food, null);
        FontUtils.setCustomFont(inflateView, getActivity().getAssets());
        inflateView.findViewById(R.id.measure_morning_pulse).setOnClickListener(this);
        return inflateView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.food_sensitivity, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts out as handled; only unknown ids fall through to the superclass. The help item is
        // consumed without any action here.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.help:
                break;
            case R.id.pulse_time_prefs_view:
                // The preference dialog opens only under HomeScreenActivity; under any other host
                // the item is still reported as handled.
                if(getActivity() instanceof HomeScreenActivity) {
                    HomeScreenActivity mainActivity = ((HomeScreenActivity)getActivity());
                    mainActivity.createDialog(Constants.Dialogs.FOOD_SENSITIVITY_OPTIONS);
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Forwards the uri with no bundle, and does nothing while detached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri, null);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; onButtonPressed checks it before calling.
        mListener = null;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.measure_morning_pulse:
                showManualPulseDialog();
                break;
            case R.id.cancel_dialog:
                // Cancelling stops and discards the running timer, so the next measure press
                // builds a new one from the current preference time.
                if (dialog != null && dialog.isShowing()) {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    dialog.dismiss();
                }
                break;
            case R.id.measure:
                // The measure button hides itself so the countdown is started once per dialog; an
                // existing timer is reused and start restarts it from its full duration.
                v.setVisibility(View.GONE);
                countDownTimerTextView.setVisibility(View.VISIBLE);
                if (countDownTimer == null) {
                    // The duration is the preference time in milliseconds, and the timer ticks
                    // every DEFAULT_PULSE_COUNT_DOWN_UPDATE_TIME.
                    countDownTimer = new PulseCountDownTimer(Preferences.getPreferenceTime(getActivity()), Utils.DEFAULT_PULSE_COUNT_DOWN_UPDATE_TIME);
                }
                countDownTimer.start();
                break;
            case R.id.pulse_count_btn_submit:
                // Reset before the input is checked, whether or not a value was entered.
                Utils.isKeyboardShowing = false;
                if (!TextUtils.isEmpty(pulseReadingInputView.getText().toString())) {
                    int reading = Integer.parseInt(pulseReadingInputView.getText().toString());
                    // A 15000 ms count covers a quarter of a minute, so the count is multiplied by
                    // 4 to give a per-minute rate: 18 beats counted becomes 72. Any other
                    // preference time stores the count unchanged.
                    if(Preferences.getPreferenceTime(getActivity()) == 15000L) {
                        reading = reading * 4;
                    }
                    storeBreakfastPulseReadingInDB(reading);
                }
                break;
        }
    }

    private ActionBar getActionBar() {
        // The cast throws unless the host is an AppCompatActivity.
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    private void showManualPulseDialog() {
        // Passes this fragment as the response listener; the entered reading returns through
        // onResponse with request code 1.
        ManualPulseDialogFragment dialogFragment = new ManualPulseDialogFragment(this);
        dialogFragment.show(getChildFragmentManager(), "");
    }

    private void storeBreakfastPulseReadingInDB(int reading) {
        // A pulse row dated now is created first because its generated id is stored on the
        // breakfast row.
        FoodDetectiveDatabase foodDetectiveDatabase = FoodDetectiveDatabase.shareInstance(getActivity());
        Pulse pulse = new Pulse();
        pulse.setPulse_taken_date(DateFormats.getCurrentDateTimeIntoSqliteDateFormat());
        int pulseId = foodDetectiveDatabase.insertPulseData(pulse);
        // A -1 id stops the whole save: no breakfast row is written and the screen does not
        // change.
        if (pulseId != -1) {
            pulse.setPulse_id(pulseId);
            Breakfast breakfast = new Breakfast();
            breakfast.setBreakfast_pulse_reading(reading);
            breakfast.setPulse_id(pulseId);
            breakfast.setPulse_taken_time(DateFormats.getCurrentTimeIntoSqliteDateFormat());
            int breakfastId = foodDetectiveDatabase.insertBreakfastReading(breakfast);

            // The upload service starts once the pulse row exists, even if the breakfast insert
            // returns -1; only the navigation depends on breakfastId.
            detective.startUploadService();
            if (breakfastId != -1) {
                mListener.onFragmentInteraction(Constants.Fragments.PULSE_DETAILS, null);
            }
        }

    }

    private void displayManualPulseDialog() {
        // The measuring layout shows first, and PulseCountDownTimer.onFinish reveals the input
        // layout. setCancelable(false) blocks the back key, so cancel_dialog is the way to close
        // it.
        dialog = new Dialog(getActivity(), R.style.Food_Dialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_measure_pulsereading, null);
        FontUtils.setCustomFont(view, getActivity().getAssets());
        view.findViewById(R.id.measure).setOnClickListener(this);
        countDownTimerTextView = (TextView) view.findViewById(R.id.count_down_timer_text);
        pulseMeasurementLayoutView = (LinearLayout) view.findViewById(R.id.layout_pulse_measure_ment);
        pulseInputLayoutView = (LinearLayout) view.findViewById(R.id.layout_pulse_input);
        pulseReadingInputView = (DottedPasswordLayout) view.findViewById(R.id.pulse_reading_value);
        submitButtonView = (Button) view.findViewById(R.id.pulse_count_btn_submit);

        view.findViewById(R.id.cancel_dialog).setOnClickListener(this);
        submitButtonView.setOnClickListener(this);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onResponse(int requestCode, Object object) {
        switch (requestCode) {
            // breakfast pulse reading entered in the manual pulse dialog
            case 1:
                // Request code 1 carries the reading as an Integer, and it is saved as given,
                // without the quarter-minute scaling used by the inline submit path.
                int value = (Integer) object;
                storeBreakfastPulseReadingInDB(value);
                break;
        }
    }

    /**
     * An inner class so that it can update this fragment's dialog views directly; it relies on
     * displayManualPulseDialog having assigned those views.
     */
    class PulseCountDownTimer extends CountDownTimer {


        public PulseCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (countDownTimerTextView != null) {
                // Integer division truncates, so 14999 ms left shows as 14 seconds.
                countDownTimerTextView.setText(millisUntilFinished / 1000 + " seconds remaining...");
            }
        }

        @Override
        public void onFinish() {
            // Swaps the measuring layout for the reading input and sets the keyboard flag, which
            // the submit handler clears again.
            countDownTimerTextView.setText("0 seconds remaining");
            pulseMeasurementLayoutView.setVisibility(View.GONE);
            pulseInputLayoutView.setVisibility(View.VISIBLE);
            Utils.isKeyboardShowing = true;
        }
    }

}
