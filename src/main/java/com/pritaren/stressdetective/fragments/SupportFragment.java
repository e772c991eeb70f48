/*
 * A support menu screen with four tappable items, each of which asks the host activity to switch
 * screens. The host must implement OnFragmentInteractionListener, captured in onAttach and cleared
 * in onDetach. The food FAQ and help items both open the SUPPORT_FOOD_SENSITIVITY screen,
 * differing only in the "faquestionsheading" string they pass. The food guide item opens the
 * ANSWER screen with a title, a URL from string resources and "isRedirectToFAQ" set to 0. Back
 * goes to GENERAL with no bundle.
 */
package com.pritaren.stressdetective.fragments;

import android.app.Activity;
import android.graphics.Typeface;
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

public class SupportFragment extends Fragment implements View.OnClickListener{
    private OnFragmentInteractionListener mListener;
    private TextView guide_food;
    TextView Faq_food;
    /**
     * Holds the bundle built by the most recent click.
     */
    Bundle bundle;

    public SupportFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout root's own layout_ attributes are not applied.
        View fragmentContentView = inflater.inflate(R.layout.support, null);
        FontUtils.setCustomFont(fragmentContentView,getActivity().getAssets());
        fragmentContentView.findViewById(R.id.general_back).setOnClickListener(this);
        ((TextView)fragmentContentView.findViewById(R.id.topbar_title)).setText("Support");
        ((TextView)fragmentContentView.findViewById(R.id.topbar_title)).setTypeface(Typeface.DEFAULT_BOLD);
        Faq_food = (TextView) fragmentContentView.findViewById(R.id.faq_food);
        Faq_food.setOnClickListener(this);
        guide_food = (TextView) fragmentContentView.findViewById(R.id.guide_food);
        guide_food.setOnClickListener(this);
        fragmentContentView.findViewById(R.id.support_help).setOnClickListener(this);

        return fragmentContentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        }
        catch (ClassCastException e) {
            // Rethrown with the activity's name so a host lacking the interface fails at attach
            // time.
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
        // A fresh bundle for each click keeps keys put by an earlier click out of the next
        // screen's arguments.
        bundle=new Bundle();
        // The two food items are matched by view reference, which works because these are the same
        // views found in onCreateView; the others are matched by id.
        if (v == Faq_food){
            bundle.putString("faquestionsheading","Food Sensitivity");
            mListener.onFragmentInteraction(Constants.Fragments.SUPPORT_FOOD_SENSITIVITY,bundle);
        }
        else  if (v == guide_food){
            bundle.putInt("isRedirectToFAQ",0);
            bundle.putString(AnswersFragment.KEY_QUESTION_TITLE,"Food Sensitivity");
            // The answer URL comes from the food_guide string resource, so it can be changed there
            // without touching this code.
            bundle.putString(AnswersFragment.KEY_ANSWER_URL,getString(R.string.food_guide));
            mListener.onFragmentInteraction(Constants.Fragments.ANSWER,bundle);
        }
        else  if (v.getId() == R.id.general_back){
            mListener.onFragmentInteraction(Constants.Fragments.GENERAL, null);
        }
        else if (v.getId() == R.id.support_help){
            // The help item reaches the same screen as the food FAQ item, told apart only by the
            // heading string.
            bundle.putString("faquestionsheading","Help");
            mListener.onFragmentInteraction(Constants.Fragments.SUPPORT_FOOD_SENSITIVITY,bundle);
        }

    }
}
