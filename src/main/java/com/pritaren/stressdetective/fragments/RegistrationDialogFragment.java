/*
 * Collects an email, password, birth year and gender, checks them, and sends a create-account
 * request through the shared FoodDetectiveClient with this fragment as the NetworkCallBack. A
 * progress dialog opens just before the request, and onSuccess, onFailure and onCancelled each
 * close it. The registration field is rebuilt on every submit and read again in onSuccess, so the
 * gender stored with the new user is the one from the latest submit. A reply without "ERROR" is
 * parsed, saved to Preferences and reported to the listener, and then the dialog dismisses itself.
 */
package com.pritaren.stressdetective.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pritaren.stressdetective.R;
import com.pritaren.stressdetective.models.SweetHealthUser;
import com.pritaren.stressdetective.network.FoodDetectiveClient;
import com.pritaren.stressdetective.network.FoodDetectiveConstants;
import com.pritaren.stressdetective.network.NetworkCallBack;
import com.pritaren.stressdetective.network.Registration;
import com.pritaren.stressdetective.network.RequestCodes;
import com.pritaren.stressdetective.network.ResponseParser;
import com.pritaren.stressdetective.ui.FoodDetectiveProgressDialog;
import com.pritaren.stressdetective.utils.FontUtils;
import com.pritaren.stressdetective.utils.Preferences;
import com.pritaren.stressdetective.utils.Utils;

/**
 * Create-account dialog. It validates the email, password and birth year, sends the sign-up
 * request and, on success, saves the user and reports code 100 to the listener.
 */
public class RegistrationDialogFragment extends DialogFragment implements View.OnClickListener, NetworkCallBack {

    private EditText signup_email, signup_password, signup_birth_year;

    private RadioGroup signup_gender;

    /**
     * Replaced on each submit press, even when a check then fails; onSuccess takes the gender from
     * it.
     */
    private Registration registration;

    private FoodDetectiveClient foodDetectiveClient;

    private FoodDetectiveProgressDialog progressDialog;

    /**
     * Set by the one-argument constructor or, when the system recreates the fragment through the
     * empty constructor, filled in onCreate from the host.
     */
    private OnDialogResponseListener dialogResponseListener;

    /**
     * The listener is held only in this field, so a fragment rebuilt by the system comes through
     * the empty constructor and gets its listener in onCreate instead.
     */
    public RegistrationDialogFragment(OnDialogResponseListener dialogResponseListener) {
        this.dialogResponseListener = dialogResponseListener;
    }

    public RegistrationDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system, the dialog takes its host, the fragment or activity that
        // showed it, as the listener.
        if (dialogResponseListener == null) {
            // The parent fragment is preferred over the activity; the cast throws
            // ClassCastException if the chosen host does not implement OnDialogResponseListener.
            dialogResponseListener = (OnDialogResponseListener) (getParentFragment() != null ? getParentFragment() : getActivity());
        }
        // DialogFragment applies setStyle only before its dialog is created, so this has to stay
        // in onCreate.
        setStyle(R.style.style_login_dialog, R.style.style_login_dialog);
        setCancelable(true);
        // The client is obtained once here and reused for every submit.
        foodDetectiveClient = FoodDetectiveClient.shareInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated with no parent; the whole tree is then handed to FontUtils before the fields
        // are looked up.
        View fragmentContentView = inflater.inflate(R.layout.layout_registration, null);
        FontUtils.setCustomFont(fragmentContentView, getActivity().getAssets());
        signup_email = (EditText) fragmentContentView.findViewById(R.id.email);
        signup_password = (EditText) fragmentContentView.findViewById(R.id.password);
        signup_birth_year = (EditText) fragmentContentView.findViewById(R.id.birth_year);
        signup_gender = (RadioGroup) fragmentContentView.findViewById(R.id.gender);
        fragmentContentView.findViewById(R.id.signup_cancel).setOnClickListener(this);
        fragmentContentView.findViewById(R.id.sign_up_submit).setOnClickListener(this);
        ((TextView) fragmentContentView.findViewById(R.id.topbar_title)).setTypeface(Typeface.DEFAULT_BOLD);
        return fragmentContentView;
    }

    @Override
    public void onClick(View v) {
        // Only the submit and cancel buttons are registered with this listener; any other id falls
        // through and does nothing.
        switch (v.getId()) {
            case R.id.sign_up_submit:
                validateSignUpInput();
                break;

            case R.id.signup_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Validation for email, password and birth year, in that order, as the sign-in dialog does.
     */
    public void validateSignUpInput() {
        registration = new Registration();
        // Checks stop at the first failure and show one toast each. Email and birth year are
        // trimmed, but the password is not, so a password of only spaces passes. The birth year is
        // checked only for being non-empty.
        if (TextUtils.isEmpty(signup_email.getText().toString().trim())) {
            Utils.Toast(getActivity(), "Email id Can't be blank.");
        } else if (!Utils.isValid(signup_email.getText().toString().trim())) {
            Utils.Toast(getActivity(), "Please give valid email id");
        } else if (TextUtils.isEmpty(signup_password.getText().toString())) {
            Utils.Toast(getActivity(), "Password Can't be blank.");
        } else if (TextUtils.isEmpty(signup_birth_year.getText().toString().trim())) {
            Utils.Toast(getActivity(), "Birth year Can't be blank.");
        } else if (!Utils.isInternetActive(getActivity())) {
            Utils.displayNoInternetConenctionAlertToUser(getActivity(), "The Internet connection appears to be offline.");
        } else {
            registration.setmUserName(signup_email.getText().toString().trim());
            registration.setmPassWord(signup_password.getText().toString());
            registration.setmBirthYear(signup_birth_year.getText().toString().trim());
            // Any checked id other than gender_female sends "Male", and so does no selection (-1).
            registration.setmGender(signup_gender.getCheckedRadioButtonId() == R.id.gender_female ? "Female" : "Male");
            // The progress dialog opens before the request so that the callbacks always have one
            // to close.
            showProgressDialog();
            foodDetectiveClient.signUpRequest(RequestCodes.RC_CREATE_ACCOUNT, registration, this);
        }
    }

    private void showProgressDialog() {
        progressDialog = new FoodDetectiveProgressDialog(getActivity());
        progressDialog.show();
    }

    /**
     * The null and showing check lets every callback call this, even when no dialog was opened or
     * it is already closed.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onSuccess(int requestCode, Object object) {
        dismissProgressDialog();
        // Replies to other request codes, or replies that are not Strings, are ignored after the
        // progress dialog closes.
        if (requestCode == RequestCodes.RC_CREATE_ACCOUNT && object instanceof String) {
            // A reply containing "ERROR" refuses the account, as one for a taken email does.
            if (object.toString().contains("ERROR")) {
                Utils.Toast(getActivity(), "This Email id is already registered Please Try Again");
            } else {
                SweetHealthUser sweetHealthUser = ResponseParser.parseRegistrationResponse(object.toString());
                // The reply does not carry the gender; the one chosen here is stored.
                sweetHealthUser.setmUserGender(registration.getmGender());
                Preferences.saveUser(getActivity(), sweetHealthUser);
                // The listener is told before dismiss(), while the fragment is still attached.
                dialogResponseListener.onResponse(FoodDetectiveConstants.RC_SIGNUp, 100);
                dismiss();
            }
        }
    }

    @Override
    public void onFailure(int requestCode, String message) {
        dismissProgressDialog();
        // The failure message is shown as it is, with no text added.
        Utils.Toast(getActivity(), message);
    }

    @Override
    public void onCancelled() {
        dismissProgressDialog();
    }
}
