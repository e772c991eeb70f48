/*
 * Shows the "General" settings screen with four rows, and sends each tap to the host activity's
 * OnFragmentInteractionListener as a Constants.Fragments value with null data. The listener is
 * taken in onAttach and cleared in onDetach, so clicks only reach it while the fragment is
 * attached. The account row checks Preferences for a stored user to choose its target.
 */
package com.pritaren.stressdetective.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritaren.stressdetective.OnFragmentInteractionListener;
import com.pritaren.stressdetective.R;
import com.pritaren.stressdetective.utils.Constants;
import com.pritaren.stressdetective.utils.FontUtils;
import com.pritaren.stressdetective.utils.Preferences;

/**
 * The settings tab (GENERAL): account, support, about and application settings, each opened
 * through the host's listener.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {
    /**
     * Valid only between onAttach and onDetach; onClick uses it without a null check.
     */
    private OnFragmentInteractionListener mListener;

    public SettingsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, then the custom font is applied to the whole tree before the
        // title and rows are set up.
        View fragmentContentView = inflater.inflate(R.layout.settings, null);
        FontUtils.setCustomFont(fragmentContentView, getActivity().getAssets());
        ((TextView) fragmentContentView.findViewById(R.id.topbar_title)).setText("General");
        fragmentContentView.findViewById(R.id.settings_account).setOnClickListener(this);
        fragmentContentView.findViewById(R.id.settings_support).setOnClickListener(this);
        fragmentContentView.findViewById(R.id.settings_about).setOnClickListener(this);
        fragmentContentView.findViewById(R.id.settings_application).setOnClickListener(this);
        return fragmentContentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast is rethrown as a ClassCastException whose message names the activity, so a
            // host that lacks the interface fails as soon as it attaches.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to an activity it has left.
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // Every row sends null data; only the Constants.Fragments value tells the rows apart.
        switch (v.getId()) {
            case R.id.settings_account:
                // A stored user sees the account's details, anyone else the sign-in screen.
                if (Preferences.getSweetHealthUser(getActivity()) != null) {
                    mListener.onFragmentInteraction(Constants.Fragments.REGISTRATION_SUCCESS, null);
                } else {
                    mListener.onFragmentInteraction(Constants.Fragments.ACCOUNT_SETTINGS, null);
                }
                break;
            case R.id.settings_support:
                mListener.onFragmentInteraction(Constants.Fragments.SUPPORT, null);
                break;
            case R.id.settings_about:
                mListener.onFragmentInteraction(Constants.Fragments.ABOUT, null);
                break;
            case R.id.settings_application:
                mListener.onFragmentInteraction(Constants.Fragments.APPLICATION_SETTINGS, null);
                break;
        }
    }
}
