/*
 * Shows the account settings screen with a colored intro line and three actions: back to general
 * settings, create an account, or sign in. Create account and sign in open a registration or login
 * dialog as a child fragment, and each dialog is given this fragment so it can report back through
 * onResponse. A registration result of 100 makes the host activity switch to the registration
 * success screen. All navigation goes through the host activity, which must implement
 * OnFragmentInteractionListener and is held from onAttach until onDetach.
 */
package com.pritaren.stressdetective.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritaren.stressdetective.OnFragmentInteractionListener;
import com.pritaren.stressdetective.R;
import com.pritaren.stressdetective.utils.Constants;
import com.pritaren.stressdetective.utils.FontUtils;

public class AccountSettingsFragment extends Fragment implements View.OnClickListener, OnDialogResponseListener {


    private OnFragmentInteractionListener mListener;
    boolean agreed = false;

    public AccountSettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this parent_fragment
        View inflateview = inflater.inflate(R.layout.account_setting, null);

        String text1 = "Track and manage your daily \n stress  and emotional states with \n a  ";
        // Only this middle piece carries HTML markup, so after the three pieces are joined and
        // parsed, only the product name gets the color.
        String text2 = "<font color='#CC2A41'>MySweetBeat </font>";
        String text3 = "account.";

        TextView back = (TextView) inflateview.findViewById(R.id.general_back);
        back.setText("General");
        ((TextView) inflateview.findViewById(R.id.topbar_title)).setText("MySweetBeat");
        ((TextView) inflateview.findViewById(R.id.sweet_text)).setText(Html.fromHtml(text1 + text2 + text3));

        // The same view was just given the text "General". Taps on it lead back to the general
        // settings screen.
        inflateview.findViewById(R.id.general_back).setOnClickListener(this);
        inflateview.findViewById(R.id.acct_settings_btn_create_account).setOnClickListener(this);
        inflateview.findViewById(R.id.acct_settings_button_signin).setOnClickListener(this);

        FontUtils.setCustomFont(inflateview, getActivity().getAssets());
        return inflateview;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host activity does not implement the listener, the cast fails and is rethrown
            // with the activity's name, so the fragment cannot be attached to the wrong host.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is cleared so the fragment stops holding the activity after detach. Clicks
        // and dialog responses reach mListener only while the fragment is attached.
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.acct_settings_btn_create_account: {
                // The dialog keeps a reference to this fragment and reports its result through
                // onResponse.
                RegistrationDialogFragment dialogFragment = new RegistrationDialogFragment(this);
                // The child fragment manager ties the dialog to this fragment rather than to the
                // activity. The tag is empty because the dialog is never looked up again.
                dialogFragment.show(getChildFragmentManager(), "");
            }
            break;

            case R.id.acct_settings_button_signin:
                showLoginDialog();
                break;
            case R.id.general_back:
                mListener.onFragmentInteraction(Constants.Fragments.GENERAL, null);

                break;
        }
    }

    private void showLoginDialog() {
        LoginDialogFragment dialogFragment = new LoginDialogFragment(this);
        dialogFragment.show(getChildFragmentManager(), "");
    }

    /**
     * The requestCode is ignored. A non-null object must be an Integer, or the cast throws
     * ClassCastException. Any other value, including null, leaves the screen unchanged.
     */
    @Override
    public void onResponse(int requestCode, Object object) {
        //if response received as registration success then show registration success message
        if (object != null && ((int) object) == 100)
            mListener.onFragmentInteraction(Constants.Fragments.REGISTRATION_SUCCESS, null);
    }
}
