/*
 * Shows one Summary page: the breakfast reading, the dinner reading, and the comma-joined items
 * eaten, read from a Serializable argument. The views are found in onCreateView and filled in
 * onActivityCreated, which runs after it.
 */
package com.pritaren.stressdetective.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritaren.stressdetective.R;
import com.pritaren.stressdetective.models.Summary;
import com.pritaren.stressdetective.utils.FontUtils;

public class HistorySummaryFragment extends Fragment {

    /**
     * Argument key under which newInstance stores the Summary.
     */
    public static final String KEY_SUMMARY = "summary";

    private TextView summaryBreakfastReadingView;
    private TextView summaryDinnerReadingView;
    private TextView itemsHeHadTextView;

    /**
     * The Summary travels as a Serializable in the arguments, so it survives fragment recreation
     * as a serialized copy.
     */
    public static HistorySummaryFragment newInstance(Summary summary){
        HistorySummaryFragment historySummaryFragment = new HistorySummaryFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_SUMMARY, summary);
        historySummaryFragment.setArguments(bundle);
        return historySummaryFragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.summary, null);
        FontUtils.setCustomFont(view, getActivity().getAssets());
        summaryBreakfastReadingView = (TextView) view.findViewById(R.id.summary_breakfast_reading);
        summaryDinnerReadingView = (TextView) view.findViewById(R.id.summary_dinner_reading);
        itemsHeHadTextView =  (TextView) view.findViewById(R.id.summary_items_he_had);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // Without a summary argument, the three views keep their layout text.
        if (bundle != null && bundle.containsKey(KEY_SUMMARY)) {
            Summary summary = (Summary) bundle.getSerializable(KEY_SUMMARY);
            summaryBreakfastReadingView.setText(""+summary.getmBreakfastReading());
            // A dinner reading of 0, which HistoryResultDetailsFragment sets when no dinner row
            // exists, is shown as "---" instead of a number.
            if (summary.getmDinnerReading() == 0) {
               summaryDinnerReadingView.setText("---");
            } else {
                summaryDinnerReadingView.setText("" + summary.getmDinnerReading());
            }
            itemsHeHadTextView.setText(summary.getmItemsHeHad());
        }
    }
}
