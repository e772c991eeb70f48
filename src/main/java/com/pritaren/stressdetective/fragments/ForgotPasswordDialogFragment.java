/*
 * Collects an e-mail address in a dialog, checks its format and the network, then sends a
 * forgot-password request through the shared network client with this fragment as the callback. A
 * progress dialog is shown just before the request and hidden by whichever of the three callbacks
 * arrives. A success with the matching request code shows the server's reply and closes the
 * dialog; a failure or cancel leaves it open.
 */
package com.pritaren.stressdetective.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pritaren.stressdetective.R;
import com.pritaren.stressdetective.network.FoodDetectiveClient;
import com.pritaren.stressdetective.network.NetworkCallBack;
import com.pritaren.stressdetective.network.RequestCodes;
import com.pritaren.stressdetective.ui.FoodDetectiveProgressDialog;
import com.pritaren.stressdetective.utils.FontUtils;
import com.pritaren.stressdetective.utils.Utils;

/**
 * Dialog that asks for an e-mail address and sends a forgot-password request.
 */
public class ForgotPasswordDialogFragment extends DialogFragment implements View.OnClickListener, NetworkCallBack {

    private EditText emailView;

    public ForgotPasswordDialogFragment(OnDialogResponseListener onDialogResponseListener) {

    }

    public ForgotPasswordDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the login dialog style, and setCancelable(true) lets the user close the dialog
        // without submitting.
        setStyle(R.style.style_login_dialog, R.style.style_login_dialog);
        setCancelable(true);
    }

    /**
     * Set by showProgressDialog and cleared by dismissProgressDialog once it has been dismissed,
     * so the callbacks can hide the spinner that onClick showed.
     */
    private FoodDetectiveProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, and the custom font is applied to the whole tree before the
        // views are looked up.
        View forgotPasswordContentView = inflater.inflate(R.layout.layout_forgotpassword, null);
        FontUtils.setCustomFont(forgotPasswordContentView, getActivity().getAssets());
        initializeViews(forgotPasswordContentView);
        return forgotPasswordContentView;
    }

    private void initializeViews(View forgotPasswordContentView) {
        emailView = (EditText) forgotPasswordContentView.findViewById(R.id.email);
        forgotPasswordContentView.findViewById(R.id.sign_in_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_in_submit:

                // Both checks run on the trimmed text, so an entry of only spaces counts as empty,
                // and a valid address with surrounding spaces passes and is sent without them.
                if (!TextUtils.isEmpty(emailView.getText().toString().trim()) && Utils.isValid(emailView.getText().toString().trim())) {
                    Utils.dismissKeyboard(getActivity());
                    // When offline, the user gets an alert and neither the spinner nor the request
                    // is started.
                    if (Utils.isInternetActive(getActivity())) {
                        showProgressDialog();
                        // The request sends the trimmed text that was validated. 1002 is the request
                        // code echoed back in the callbacks.
                        FoodDetectiveClient.shareInstance(getActivity()).forgotPasswordRequest(RequestCodes.RC_FORGOT_PASSWORD, emailView.getText().toString().trim(), ForgotPasswordDialogFragment.this);
                    } else {
                        Utils.displayNoInternetConenctionAlertToUser(getActivity(), "The Internet connection appears to be offline.");
                    }

                } else {
                    Utils.Toast(getActivity(), "Invalid Email Id");
                }
                break;
            default:
                break;
        }

    }

    private void showProgressDialog() {
        // Each call builds a new dialog and overwrites any earlier reference.
        progressDialog = new FoodDetectiveProgressDialog(getActivity());
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        // The guard makes repeated calls harmless, for example a callback arriving after the
        // spinner is already gone.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onSuccess(int requestCode, Object responseObject) {
        dismissProgressDialog();
        // Responses carrying any other request code only hide the spinner.
        if (requestCode == RequestCodes.RC_FORGOT_PASSWORD) {
            Utils.Toast(getActivity(), responseObject.toString());
            dismiss();
        }

    }

    @Override
    public void onFailure(int requestCode, String response) {
        // A failure hides the progress and shows its message; the dialog stays open so the
        // address can be retried.
        dismissProgressDialog();
        Utils.Toast(getActivity(), response);
    }

    @Override
    public void onCancelled() {
        // Cancellation hides the spinner without a message, and the dialog stays open.
        dismissProgressDialog();
    }
}
