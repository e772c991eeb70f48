/*
 * Shows one help answer: the title goes in the top bar, and a document address is loaded in a
 * WebView through the Google Docs viewer. The arguments carry the title, the document address and
 * an isRedirectToFAQ code. That code picks both the back button's label and where back leads: 1
 * goes to the food-sensitivity FAQ, 2 to the help FAQ, 3 to the about screen, and any other value
 * to support. A progress dialog covers loading until a page finishes or the fragment detaches, and
 * load errors show an alert with the error description. The arguments are read in
 * onActivityCreated, so they must be set before the fragment is added.
 */
package com.pritaren.stressdetective.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pritaren.stressdetective.OnFragmentInteractionListener;
import com.pritaren.stressdetective.R;
import com.pritaren.stressdetective.utils.Constants;
import com.pritaren.stressdetective.utils.FontUtils;

@SuppressLint("SetJavaScriptEnabled")
public class AnswersFragment extends Fragment implements View.OnClickListener {

	/**
	 * Stays 0 when the argument is absent, because getInt returns 0 for a missing key. That case
	 * falls through to "Support".
	 */
	private int isRedirectToFaQ = 0;
	private String question_heading;
	private String question_solution;
	public static final String KEY_ANSWER_URL = "questionsolution";
	public static final String KEY_QUESTION_TITLE = "questiontitle";

	private OnFragmentInteractionListener mListener;
	private TextView heading;
	private WebView solution;
	private TextView backButton;
	private ProgressDialog progressBar;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing false for attachToRoot lets the container's layout params apply while the
		// fragment system does the attaching.
		View mView = inflater.inflate(R.layout.answerfragment, container,
				false);
		FontUtils.setCustomFont(mView, getActivity().getAssets());

		heading = (TextView) mView.findViewById(R.id.topbar_title);
		solution = (WebView) mView.findViewById(R.id.solution);
		backButton = (TextView) mView.findViewById(R.id.general_back);
		backButton.setOnClickListener(this);

		return mView;

	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getArguments() must be non-null here, or this line throws.
		question_heading = getArguments().getString(KEY_QUESTION_TITLE);
		question_solution = getArguments().getString(KEY_ANSWER_URL);
		// This key is a string literal, not one of the KEY_ constants, so callers must use this
		// exact spelling.
		isRedirectToFaQ = getArguments().getInt("isRedirectToFAQ");
		// The labels must match the destinations chosen in onClick. Code 1 clears the label,
		// leaving the button without text.
		if (isRedirectToFaQ == 1)
			backButton.setText(null);
			else if (isRedirectToFaQ == 2)
				backButton.setText("Help");
			else if (isRedirectToFaQ == 3)
				backButton.setText("About");
		else
			backButton.setText("Support");
		
		
		
		
		heading.setText(question_heading);
		WebSettings settings = solution.getSettings();
		settings.setJavaScriptEnabled(true);
		solution.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // A single alert is created and reused. Each later error overwrites the title and message
        // of the previous one.
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

        // Dismissed in onPageFinished, or when the screen is left; an error page keeps it showing
        // behind the error dialog.
        progressBar = ProgressDialog.show(getActivity(), "", "Please wait..");

        solution.setWebViewClient(new WebViewClient(){

            // Every link is loaded inside this same WebView, not handed to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                view.loadUrl(url);
                return true;
            }

            public void onPageFinished(WebView view, final String url) {
                // onPageFinished can fire for each page loaded. The isShowing check makes later
                // calls do nothing once the dialog is gone.
                if (progressBar.isShowing()) {
                    progressBar.dismiss();
                }
            }

            public void onReceivedError(WebView view, int errorCode, final String description, final String failingUrl) {
                //show error dialog
                alertDialog.setTitle("Error");
                alertDialog.setMessage(description);
                // The listener is empty because AlertDialog buttons close the dialog on their own
                // when pressed.
                alertDialog.setButton("OK", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                       //dismiss dialog
                    }
                });
                alertDialog.show();
            }
        });
		
		
		// The document address is appended as-is, as the viewer's url parameter.
		solution.loadUrl("https://docs.google.com/gview?embedded=true&url=" + question_solution);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
		// Left before the page finished loading, the screen closes its progress dialog.
		if (progressBar != null && progressBar.isShowing()) {
			progressBar.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.general_back:
			// Codes 1 and 2 open the same FAQ screen, told apart only by the heading passed in the
			// bundle.
			if (isRedirectToFaQ == 1) {
				Bundle bundle = new Bundle();
				bundle.putString("faquestionsheading", "Food Sensitivity");
				mListener.onFragmentInteraction(Constants.Fragments.SUPPORT_FOOD_SENSITIVITY, bundle);
			}
			else if (isRedirectToFaQ == 2) {
				Bundle bundle = new Bundle();
				bundle.putString("faquestionsheading", "Help");
				mListener.onFragmentInteraction(Constants.Fragments.SUPPORT_FOOD_SENSITIVITY, bundle);
			} else if (isRedirectToFaQ == 3) {				
				mListener.onFragmentInteraction(Constants.Fragments.ABOUT, null);
			}
			else
				mListener.onFragmentInteraction(Constants.Fragments.SUPPORT, null);			
			
			break;
		default:
			break;
		}
	}

}
