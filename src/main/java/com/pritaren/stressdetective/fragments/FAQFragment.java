/*
 * Lists the questions for one help topic and opens the answer for a tapped question.
 * onActivityCreated reads the topic from the "faquestionsheading" argument and uses it to pick a
 * matching pair of question and URL arrays, where index i of one belongs with index i of the
 * other. A tap packs the question, its URL and a redirect flag into a bundle for the host's ANSWER
 * screen. The back button returns to the support screen.
 */
package com.pritaren.stressdetective.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pritaren.stressdetective.OnFragmentInteractionListener;
import com.pritaren.stressdetective.R;
import com.pritaren.stressdetective.utils.Constants;
import com.pritaren.stressdetective.utils.FontUtils;

public class FAQFragment extends Fragment implements View.OnClickListener {
    ListView LView;
    String[] FAQ_Questions;
    private OnFragmentInteractionListener mListener;
    private TextView backButton;
    private TextView heading;
    String title_heading;
    /**
     * One holder object is shared by every row; getView overwrites its title field on each call.
     */
    ViewHolder holder = new ViewHolder();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.faqfragment, container, false);
        FontUtils.setCustomFont(mView, getActivity().getAssets());
        LView = (ListView) mView.findViewById(R.id.list_faq);
        heading = (TextView) mView.findViewById(R.id.topbar_title);
        backButton = (TextView) mView.findViewById(R.id.general_back);
        backButton.setOnClickListener(this);
        return mView;
    }

    private String[] answer_urls;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires arguments containing this key. The heading must equal one of the three topic
        // names exactly, including case, because the comparisons below use equals.
        title_heading = getArguments().getString("faquestionsheading");
        if (title_heading.equals("Stress Monitor")) {
            FAQ_Questions = getResources().getStringArray(R.array.stressMonitor_FAQ);
            answer_urls = getResources().getStringArray(R.array.stressMonitor_FAQ_URLs);
        } else if (title_heading.equals("Food Sensitivity")) {
            FAQ_Questions = getResources().getStringArray(R.array.food_Sensitivity_FAQ);
            answer_urls = getResources().getStringArray(R.array.Food_Sensitivity_FAQ_URLs);
        } else if (title_heading.equals("Help")) {
            FAQ_Questions = getResources().getStringArray(R.array.help_items);
            answer_urls = getResources().getStringArray(R.array.help_item_urls);
        }
        backButton.setText("Support");
        LView.setAdapter(new CustomList(getActivity(), -1, FAQ_Questions));
        heading.setText(title_heading);
        LView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The same position indexes both arrays, so the URL array needs at least as many
                // entries as the question array.
                displaysolution(FAQ_Questions[position], answer_urls[position]);
            }
        });
    }


    /**
     * The Help topic, compared ignoring case, sends 2 as isRedirectToFAQ; any other topic sends 1.
     */
    public void displaysolution(String q_heading, String qanswer) {
        Bundle bundle = new Bundle();
        bundle.putString(AnswersFragment.KEY_QUESTION_TITLE, q_heading);
        bundle.putString(AnswersFragment.KEY_ANSWER_URL, qanswer);
        if(title_heading.equalsIgnoreCase("Help")) {
            bundle.putInt("isRedirectToFAQ", 2);
        } else {
            bundle.putInt("isRedirectToFAQ", 1);
        }
        mListener.onFragmentInteraction(Constants.Fragments.ANSWER, bundle);
    }

    public class ViewHolder {
        public TextView title;

    }

    public class CustomList extends ArrayAdapter<String> {
        Context context;
        String[] Faq_titles;

        public CustomList(Context context, int resource, String[] objects) {
            // Passes 0 as the layout resource and ignores the resource argument, because getView
            // inflates fag_list_item itself.
            super(context, 0, objects);
            this.context = context;
            Faq_titles = objects;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // New rows are inflated and restyled; recycled rows are reused, but their text view is
            // looked up again on every call.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fag_list_item, parent, false);
                FontUtils.setCustomFont(convertView, getActivity().getAssets());
            }

            holder.title = (TextView) convertView.findViewById(android.R.id.text1);
            holder.title.setText(Faq_titles[position]);


            return convertView;


        }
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
        // Cleared so that the fragment keeps no reference to the detached activity.
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.general_back:
                mListener.onFragmentInteraction(Constants.Fragments.SUPPORT, null);
                break;
        }
    }
}
