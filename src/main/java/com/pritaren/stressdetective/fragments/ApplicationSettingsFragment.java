/*
 * Settings screen with two rows. The pulse timing row opens the home screen's pulse timing dialog,
 * and the back row returns to the general screen through the host's OnFragmentInteractionListener.
 * onAttach casts the host to that listener and onDetach drops it.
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

import com.pritaren.stressdetective.HomeScreenActivity;
import com.pritaren.stressdetective.OnFragmentInteractionListener;
import com.pritaren.stressdetective.R;
import com.pritaren.stressdetective.utils.Constants;
import com.pritaren.stressdetective.utils.FontUtils;

/**
 * The app's own settings: the pulse timing, chosen in the home screen's pulse timing dialog.
 */
public class ApplicationSettingsFragment extends Fragment implements View.OnClickListener {
    private OnFragmentInteractionListener mListener;

    public ApplicationSettingsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentContentView = inflater.inflate(R.layout.application_settings, null);
        FontUtils.setCustomFont(fragmentContentView, getActivity().getAssets());
        ((TextView) fragmentContentView.findViewById(R.id.topbar_title)).setText("Application Settings");
        fragmentContentView.findViewById(R.id.general_back).setOnClickListener(this);
        fragmentContentView.findViewById(R.id.pulse_timing).setOnClickListener(this);
        return fragmentContentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host of the wrong type fails here, with a message naming it, instead of at the
            // first tap on back.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pulse_timing:
                // The dialog belongs to HomeScreenActivity, so under any other host the tap does
                // nothing. PulseDetailsViewPagerFragment's pulse timing menu item opens the dialog
                // with the same key.
                if (getActivity() instanceof HomeScreenActivity) {
                    ((HomeScreenActivity) getActivity()).createDialog(Constants.Dialogs.FOOD_SENSITIVITY_OPTIONS);
                }
                break;
            case R.id.general_back:
                mListener.onFragmentInteraction(Constants.Fragments.GENERAL, null);
                break;
        }
    }
}
