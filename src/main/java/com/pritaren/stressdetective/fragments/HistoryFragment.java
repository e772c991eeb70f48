/*
 * Shows the stored pulse history as a list and hands a tapped entry's pulse id to the hosting
 * activity, which must implement OnFragmentInteractionListener. The database handle is taken in
 * onCreate, and the views are inflated once and cached in onCreateView. Each onActivityCreated
 * call queries the history and chooses between the list and the empty-state text. Item clicks go
 * back through the activity listener with the details-screen key and a bundle holding the id.
 */
package com.pritaren.stressdetective.fragments;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.pritaren.stressdetective.db.FoodDetectiveDatabase;
import com.pritaren.stressdetective.models.Pulse;
import com.pritaren.stressdetective.utils.Constants;
import com.pritaren.stressdetective.utils.FontUtils;
import com.pritaren.stressdetective.utils.Utils;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link HistoryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HistoryFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Argument keys that newInstance uses to store its two strings.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private OnFragmentInteractionListener mListener;
    /**
     * Cached root view; it outlives onDestroyView, so a later onCreateView reuses it and the child
     * views already found in it.
     */
    private View fragmentContentView;
    private TextView headerTitle;

    private FoodDetectiveDatabase database;
    private ListView listView;
    private TextView emptyView;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HistoryFragment.
     */
    public static HistoryFragment newInstance(String param1, String param2) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public HistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained here so it is ready before onActivityCreated queries it.
        database = FoodDetectiveDatabase.shareInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Utils.log("HistoryFragment OnCreate View");
        // The inflated view is kept across view re-creation. When reused, it is detached from its
        // old parent first if it still has one, because a view can have only one parent.
        if (fragmentContentView == null) {
            fragmentContentView = inflater.inflate(R.layout.fragment_history, null);
            FontUtils.setCustomFont(fragmentContentView, getActivity().getAssets());
            listView = (ListView) fragmentContentView.findViewById(android.R.id.list);
            // The shared top bar's back button is hidden, and its title is fixed to History.
            fragmentContentView.findViewById(R.id.general_back).setVisibility(View.GONE);
            headerTitle = (TextView) fragmentContentView.findViewById(R.id.topbar_title);
            headerTitle.setText("History");
            emptyView = (TextView) fragmentContentView.findViewById(android.R.id.empty);
        } else if (fragmentContentView.getParent() != null) {
            ((ViewGroup) fragmentContentView.getParent()).removeView(fragmentContentView);
        }
        return fragmentContentView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri, null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Utils.log("OnDestroyView");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // The query runs on every onActivityCreated call, so each pass rebuilds the adapter from
        // the rows currently in the database.
        List<Pulse> pulseList = database.getPulseHistory();
        // A null result and an empty list are handled the same way, by showing No History and
        // hiding the list.
        if (pulseList != null && !pulseList.isEmpty()) {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // simple_list_item_1 shows each Pulse using its toString text.
            listView.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, pulseList));

        } else {
            emptyView.setText("No History");
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        // Set in both branches, but in the empty branch the list is hidden, so no item can be
        // tapped.
        listView.setOnItemClickListener(this);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that lacks the interface fails here with a ClassCastException whose message
            // names the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so no callbacks reach an activity that is gone; onButtonPressed checks
        // for this null.
        mListener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the Pulse at the tapped row from the adapter that onActivityCreated set.
        Pulse pulse = (Pulse) listView.getAdapter().getItem(position);
        Bundle bundle = new Bundle();
        bundle.putInt(HistoryResultDetailsFragment.KEY_PULSE_ID, pulse.getPulse_id());
        Fragment fragment = new HistoryResultDetailsFragment();
        fragment.setArguments(bundle);
        // The activity receives the details-screen key and the bundle, where the pulse id is
        // stored under HistoryResultDetailsFragment.KEY_PULSE_ID.
        mListener.onFragmentInteraction(Constants.Fragments.HISTORY_DETAILS, bundle);

    }

}
