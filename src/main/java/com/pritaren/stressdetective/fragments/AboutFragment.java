/*
 * Screen with the app's version and a terms link, inflated from the about layout with the custom
 * font applied. Navigation goes through the host activity, which onAttach requires to implement
 * OnFragmentInteractionListener. The terms row asks it for the answer screen, passing the terms
 * title and URL, and the back row asks for the general screen.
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

import com.pritaren.stressdetective.BuildConfig;
import com.pritaren.stressdetective.OnFragmentInteractionListener;
import com.pritaren.stressdetective.R;
import com.pritaren.stressdetective.utils.Constants;
import com.pritaren.stressdetective.utils.FontUtils;

/**
 * The app's name and version; its terms of use open in the answer screen, which comes back here.
 */
public class AboutFragment extends Fragment implements View.OnClickListener {
    /**
     * Holds the host activity between onAttach and onDetach.
     */
    private OnFragmentInteractionListener mListener;

    public AboutFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentContentView = inflater.inflate(R.layout.about, null);
        FontUtils.setCustomFont(fragmentContentView, getActivity().getAssets());
        ((TextView) fragmentContentView.findViewById(R.id.topbar_title)).setText("About");
        ((TextView) fragmentContentView.findViewById(R.id.about_version)).setText("Version " + BuildConfig.VERSION_NAME);
        fragmentContentView.findViewById(R.id.general_back).setOnClickListener(this);
        fragmentContentView.findViewById(R.id.about_terms).setOnClickListener(this);
        return fragmentContentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host of the wrong type fails at attach, with a message naming it, instead of at
            // the first click.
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
        // Clicks from any other view fall through with no action.
        switch (v.getId()) {
            case R.id.about_terms:
                // 3 makes the answer screen's Back return to About.
                Bundle bundle = new Bundle();
                bundle.putInt("isRedirectToFAQ", 3);
                bundle.putString(AnswersFragment.KEY_QUESTION_TITLE, getString(R.string.about_terms));
                bundle.putString(AnswersFragment.KEY_ANSWER_URL, getString(R.string.about_terms_url));
                mListener.onFragmentInteraction(Constants.Fragments.ANSWER, bundle);
                break;
            case R.id.general_back:
                // The general screen gets no arguments, hence the null bundle.
                mListener.onFragmentInteraction(Constants.Fragments.GENERAL, null);
                break;
        }
    }
}
