/*
 * A non-cancelable dialog that runs the preferred-length pulse countdown, lets the user type the
 * counted beats, and passes the count, scaled to beats per minute, to a listener. The listener
 * comes from the constructor or, failing that, from the parent fragment or activity in onCreate.
 * It receives response code 1 with the heartbeat as the value. The timer is created lazily on
 * measure and is cleared on cancel or view destruction, so a later measure builds a new one. The
 * shared Utils.isKeyboardShowing flag is set when the input appears and cleared on submit.
 */
package com.pritaren.stressdetective.fragments;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritaren.stressdetective.HomeScreenActivity;
import com.pritaren.stressdetective.R;
import com.pritaren.stressdetective.ui.DottedPasswordLayout;
import com.pritaren.stressdetective.utils.Constants;
import com.pritaren.stressdetective.utils.FontUtils;
import com.pritaren.stressdetective.utils.Preferences;
import com.pritaren.stressdetective.utils.Utils;

public class ManualPulseDialogFragment extends DialogFragment implements View.OnClickListener {

    private OnDialogResponseListener dialogResponseListener;
    private PulseCountDownTimer countDownTimer;

    private TextView countDownTimerTextView;
    private LinearLayout pulseMeasurementLayoutView;
    private LinearLayout pulseInputLayoutView;
    private DottedPasswordLayout pulseReadingInputView;
    private Button submitButtonView;

    /**
     * Reads the dialog's view fields directly. Ticks show whole seconds rounded down, so 29,400 ms
     * left reads "29 seconds remaining...". When the count ends, the text is set to zero
     * explicitly before the layouts are swapped.
     */
    private class PulseCountDownTimer extends CountDownTimer {
        public PulseCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (countDownTimerTextView != null) {
                countDownTimerTextView.setText(millisUntilFinished / 1000 + " seconds remaining...");
            }
        }

        @Override
        public void onFinish() {
            countDownTimerTextView.setText("0 seconds remaining");
            pulseMeasurementLayoutView.setVisibility(View.GONE);
            pulseInputLayoutView.setVisibility(View.VISIBLE);

            Utils.isKeyboardShowing = true;
        }
    }

    /**
     * The listener is held only in this field; a dialog that the system recreates through the
     * no-argument constructor takes the fragment or activity that showed it instead.
     */
    public ManualPulseDialogFragment(OnDialogResponseListener dialogResponseListener) {
        this.dialogResponseListener = dialogResponseListener;
    }

    public ManualPulseDialogFragment() {
        // Required empty public constructor
    }

    /**
     * If the listener is still unset and neither the parent fragment nor the activity implements
     * the interface, the cast throws ClassCastException. Being non-cancelable, the dialog ignores
     * back presses and outside taps, so the cancel button is the only way it closes itself.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (dialogResponseListener == null) {
            dialogResponseListener = (OnDialogResponseListener) (getParentFragment() != null ? getParentFragment() : getActivity());
        }
        setStyle(R.style.style_login_dialog, R.style.style_login_dialog);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_measure_pulsereading, null);

        FontUtils.setCustomFont(view, getActivity().getAssets());

        initializeViews(view);

        return view;
    }

    private void initializeViews(View view) {
        view.findViewById(R.id.measure).setOnClickListener(this);
        countDownTimerTextView = (TextView) view.findViewById(R.id.count_down_timer_text);
        pulseMeasurementLayoutView = (LinearLayout) view.findViewById(R.id.layout_pulse_measure_ment);
        pulseInputLayoutView = (LinearLayout) view.findViewById(R.id.layout_pulse_input);
        pulseReadingInputView = (DottedPasswordLayout) view.findViewById(R.id.pulse_reading_value);
        submitButtonView = (Button) view.findViewById(R.id.pulse_count_btn_submit);

        view.findViewById(R.id.cancel_dialog).setOnClickListener(this);
        submitButtonView.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A dialog closed other than by its cancel button stops its count as well.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.measure:
                v.setVisibility(View.GONE);
                countDownTimerTextView.setVisibility(View.VISIBLE);
                // An existing timer is reused, and start() runs it again from its full length. A
                // new timer, with the preference read afresh, is built only after the field has
                // been cleared.
                if (this.countDownTimer == null) {
                    long preferenceTime = Preferences.getPreferenceTime(getActivity());
                    countDownTimer = new PulseCountDownTimer(preferenceTime, Utils.DEFAULT_PULSE_COUNT_DOWN_UPDATE_TIME);
                }
                countDownTimer.start();
                break;
            case R.id.pulse_count_btn_submit:
                // The flag is cleared before the input check, so even an empty submit clears it.
                // Empty input sends nothing. The dialog does not dismiss itself on submit, so
                // closing it is left to the listener.
                Utils.isKeyboardShowing = false;

                if (!TextUtils.isEmpty(pulseReadingInputView.getText().toString())) {
                    int heartbeat = Integer.parseInt(pulseReadingInputView.getText().toString());
                    // A 15-second count is scaled up to beats per minute
                    if (Preferences.getPreferenceTime(getActivity()) == 15000L) {
                        heartbeat *= 4;
                    }
                    dialogResponseListener.onResponse(1, heartbeat);
                }
                break;
            case R.id.cancel_dialog:
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                dismiss();
                break;
            case R.id.pulse_time_prefs_view:
                // The options dialog opens only when the host is HomeScreenActivity; with any
                // other host, the click does nothing.
                if (getActivity() instanceof HomeScreenActivity) {
                    HomeScreenActivity mainActivity = (HomeScreenActivity) getActivity();
                    mainActivity.createDialog(Constants.Dialogs.FOOD_SENSITIVITY_OPTIONS);
                }
                break;
        }
    }
}
