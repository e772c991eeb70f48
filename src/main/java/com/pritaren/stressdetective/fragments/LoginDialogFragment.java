/*
 * A sign-in dialog that checks the email and password fields, sends a login request through
 * FoodDetectiveClient, and shows a progress dialog until a callback arrives. On a successful
 * String reply without "ERROR", it parses and saves the user in Preferences and sends code 100 to
 * its OnDialogResponseListener before closing. Other replies show a toast, and failure or cancel
 * callbacks close the progress dialog. The listener comes from the constructor or, if that is
 * absent, from the parent fragment or activity in onCreate.
 */
package com.pritaren.stressdetective.fragments;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

public class LoginDialogFragment extends DialogFragment implements View.OnClickListener, NetworkCallBack {

    private EditText signin_email, signin_password;

    private FoodDetectiveClient foodDetectiveClient;

    private FoodDetectiveProgressDialog progressDialog;

    private OnDialogResponseListener dialogResponseListener;

    /**
     * The listener is held only in a field; a dialog that the system recreates through the
     * no-argument constructor takes its host, the fragment or activity that showed it, instead.
     */
    public LoginDialogFragment(OnDialogResponseListener dialogResponseListener){
        this.dialogResponseListener = dialogResponseListener;

    }

    /**
     * Used when the system recreates the dialog; onCreate then fills the listener from the host.
     */
    public LoginDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fallback picks the parent fragment when the dialog was shown from a child fragment
        // manager, otherwise the activity; a host not implementing OnDialogResponseListener fails
        // here with a ClassCastException.
        if (dialogResponseListener == null) {
            dialogResponseListener = (OnDialogResponseListener) (getParentFragment() != null ? getParentFragment() : getActivity());
        }
        setStyle(R.style.style_login_dialog, R.style.style_login_dialog);
        // Tapping outside or pressing back closes the dialog.
        setCancelable(true);
        // The shared client instance sends the login request and calls back onSuccess, onFailure
        // or onCancelled.
        foodDetectiveClient = FoodDetectiveClient.shareInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View fragmentContentView = inflater.inflate(R.layout.sign, null);
        FontUtils.setCustomFont(fragmentContentView, getActivity().getAssets());
        initializeViews(fragmentContentView);
        return fragmentContentView;

    }

    /**
     * @param signin_view
     * Initializing the views.
     *           EditText
     *                   Email     : Enter email id
     *                   Password   : Enter Password.
     *           TextView
     *                   Sign In  : Signin button
     *                   Cancel   : Closes the dialog
     *
     *                   Forgot Password  : Opens the forgot password dialog
     */
    private void initializeViews(View signin_view) {
        signin_email = (EditText) signin_view.findViewById(R.id.email);
        signin_password = (EditText) signin_view.findViewById(R.id.password);

        signin_view.findViewById(R.id.signin_cancel).setOnClickListener(this);
        signin_view.findViewById(R.id.sign_in_submit).setOnClickListener(this);
        ((TextView)signin_view.findViewById(R.id.topbar_title)).setTypeface(Typeface.DEFAULT_BOLD);

        ((TextView)signin_view.findViewById(R.id.signin_cancel)).setTypeface(Typeface.DEFAULT_BOLD);
        ((TextView)signin_view.findViewById(R.id.signin_cancel)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        TextView forgotPasswordView = (TextView)signin_view.findViewById(R.id.Forgot_pwd);
        // Adds the underline flag with a bitwise OR, keeping the view's other paint flags.
        forgotPasswordView.setPaintFlags(forgotPasswordView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        forgotPasswordView.setText("I forgot my password");
        forgotPasswordView.setClickable(true);
        forgotPasswordView.setOnClickListener(this);
    }


    /**
     * @param v       SignIn     : Validates the input and sends the login request.
     *                   Cancel     : Closes the dialog
     *                   Forgot Pwd : Opens the forgot password dialog
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.sign_in_submit:
                /*
                    Validate the input and send the login request.
                 */
                validateSignInInput();
                break;

            case R.id.signin_cancel:
                /*
                    Close the dialog
                 */
                dismiss();
                break;

            // The forgot-password text view is the third click target registered in
            // initializeViews.
            case R.id.Forgot_pwd:
                onForgotPasswordClicked();
                break;
        }
    }

    /**
     * Opens in this dialog's child fragment manager, so it stacks over the login dialog.
     */
    private void onForgotPasswordClicked(){
        ForgotPasswordDialogFragment dialogFragment = new ForgotPasswordDialogFragment();
        dialogFragment.show(getChildFragmentManager(), "");

    }

    private void showProgressDialog() {
        progressDialog = new FoodDetectiveProgressDialog(getActivity());
        progressDialog.show();
    }

    /**
     * The null and isShowing checks let every callback call this, even when no progress dialog is
     * open.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

    }

    /**
     * Validation  For Email and Password
     */
    public void validateSignInInput(){
        // Checks run in order: blank email, email format, blank password, then connectivity. Only
        // the first failure is reported, and a request is sent only when all pass.
        Registration registration = new Registration();
        if(!TextUtils.isEmpty(signin_email.getText().toString().trim())){
            if(Utils.isValid(signin_email.getText().toString().trim())){
                // The email is checked and sent trimmed.
                registration.setmUserName(signin_email.getText().toString().trim());
                // The password is checked and sent untrimmed, so a password of only spaces is
                // accepted.
                if(!TextUtils.isEmpty(signin_password.getText().toString())){
                    registration.setmPassWord(signin_password.getText().toString());
                    if(Utils.isInternetActive(getActivity())){
                        // The progress dialog opens before the request, and one of the three
                        // callbacks closes it.
                        showProgressDialog();
                        foodDetectiveClient.loginRequest(RequestCodes.RC_SIGNIN, registration, this);
                    }
                    else{
                        Utils.displayNoInternetConenctionAlertToUser(getActivity(), "The Internet connection appears to be offline.");
                    }
                }
                else{
                    Utils.Toast(getActivity(), "Password Can't be blank.");
                }
            }
            else{
                Utils.Toast(getActivity(), "Please give valid email id");
            }
        }
        else{
            Utils.Toast(getActivity(), "Email id Can't be blank.");
        }
    }


    @Override
    public void onSuccess(int requestCode, Object object) {
        dismissProgressDialog();

        // Only String replies are handled; any other or null object just closes the progress
        // dialog.
        if(object != null && object instanceof String){
            switch (requestCode) {
                case RequestCodes.RC_SIGNIN:

                    // Any reply containing "ERROR" is treated as a credential mismatch, and the
                    // dialog stays open for another try.
                    if (object.toString().contains("ERROR")) {
                        Utils.Toast(getActivity(), "Username and PassWord Doesnot Match  Please Try Again");

                    } else {
                        SweetHealthUser sweetHealthUser = ResponseParser.parseLoginResponse(object.toString());
                        // The user is saved before the listener is told, so a listener that checks
                        // Preferences.getSweetHealthUser, as HistoryResultDetailsFragment does,
                        // finds it.
                        Preferences.saveUser(getActivity(), sweetHealthUser);
                        /**
                         * SignIn is Success .
                         * Informing the listener that a valid user is saved.
                         */
                        dialogResponseListener.onResponse(FoodDetectiveConstants.RC_SIGNIN, 100);
                        // The dialog closes only after the listener has been called.
                        dismiss();
                    }
                    break;
            }
        }
    }


    @Override
    public void onFailure(int requestCode, String message) {
        // Failures close the progress dialog and show their message.
        dismissProgressDialog();
        // The client's failure message is shown as given.
        Utils.Toast(getActivity(), message);
    }

    @Override
    public void onCancelled() {
        // A cancelled request shows no message; it only closes the progress dialog.
        dismissProgressDialog();
    }

}
