/*
 * Shows the stored user's email, birth year and gender after registration and offers three
 * actions: open a web page, sign out, or go back. The host activity must implement
 * OnFragmentInteractionListener. The listener is captured in onAttach and dropped in onDetach, and
 * both the sign-out and back actions go through it with a target screen constant and no bundle.
 * The views are looked up in onCreateView and filled in onActivityCreated, which runs after it.
 * Nothing is filled when no user is stored.
 */
package com.pritaren.stressdetective.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritaren.stressdetective.OnFragmentInteractionListener;
import com.pritaren.stressdetective.R;
import com.pritaren.stressdetective.models.SweetHealthUser;
import com.pritaren.stressdetective.utils.Constants;
import com.pritaren.stressdetective.utils.FontUtils;
import com.pritaren.stressdetective.utils.Preferences;

public class RegistrationSuccessFragment extends Fragment implements View.OnClickListener {
    private OnFragmentInteractionListener mListener;
    private TextView display_username;
    private TextView display_birthyear;
    String received_username;
    String received_birthyear;
    String received_gender;
    private ImageView display_gender;
    public RegistrationSuccessFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        }
        catch (ClassCastException e) {
            // The cast failure is rethrown with the activity's name, so a host that lacks the
            // interface fails as soon as it attaches, not at the first click.
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The detached activity is no longer referenced from here; clicks rely on the listener
        // being set again by the next attach.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with no parent, so the root's own layout_ attributes are not
        // applied.
        View fragmentContentView = inflater.inflate(R.layout.registration_sucess, null);
        FontUtils.setCustomFont(fragmentContentView,getActivity().getAssets());
        fragmentContentView.findViewById(R.id.general_back).setOnClickListener(this);
        ((TextView)fragmentContentView.findViewById(R.id.topbar_title)).setText("MySweetBeat");
        ((TextView)fragmentContentView.findViewById(R.id.topbar_title)).setTypeface(Typeface.DEFAULT_BOLD);
        display_username=(TextView) fragmentContentView.findViewById(R.id.display_username);

        display_birthyear=(TextView) fragmentContentView.findViewById(R.id.display_birth);

        display_gender=(ImageView) fragmentContentView.findViewById(R.id.gender_image);
        fragmentContentView.findViewById(R.id.gotosweetbeat).setOnClickListener(this);
        fragmentContentView.findViewById(R.id.signout).setOnClickListener(this);
        return fragmentContentView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This is null when no user is stored; the three views then keep whatever the layout gives
        // them.
        SweetHealthUser userDetailInPreferences = Preferences.getSweetHealthUser(getActivity());
        if (userDetailInPreferences != null) {
            display_username.setText(userDetailInPreferences.getmUserEmail());
            // The year is appended as it stands, so 1990 shows as "Born in 1990".
            display_birthyear.setText("Born in " + userDetailInPreferences.getmUserBirthYear());
            // The match ignores case, so "female" or "FEMALE" picks the female image; a null or
            // any other value shows the male image.
            if (userDetailInPreferences.getmUserGender() != null && userDetailInPreferences.getmUserGender().equalsIgnoreCase("Female")) {
                display_gender.setImageResource(R.drawable.female_sel);
            } else {
                display_gender.setImageResource(R.drawable.male_sel);
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gotosweetbeat){
            // ACTION_VIEW hands the address to whichever app the system picks to view it.
            Uri uri = Uri.parse("http://www.vendor.example");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
        else if (v.getId() == R.id.signout ){
            // The stored details are already cleared by the time the host handles the switch to
            // account settings.
            Preferences.clearUserDetails(getActivity());
            mListener.onFragmentInteraction(Constants.Fragments.ACCOUNT_SETTINGS, null);
        }
        else if (v.getId() == R.id.general_back) {
            mListener.onFragmentInteraction(Constants.Fragments.GENERAL, null);
        }
    }
}
