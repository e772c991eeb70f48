/*
 * Reads every session once in onCreate through a newly opened DatabaseAccessObject and shows them
 * in a RecyclerView via SessionCardViewAdapter. The activity is also the adapter's click listener:
 * recyclerViewListClicked maps the tapped position back to a session id and starts
 * SessionDetailActivity with it.
 */
package com.pritaren.stressdetective.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pritaren.stressdetective.R;
import com.pritaren.stressdetective.RecyclerViewClickListener;
import com.pritaren.stressdetective.adapters.SessionCardViewAdapter;
import com.pritaren.stressdetective.db.DatabaseAccessObject;
import com.pritaren.stressdetective.fragments.SessionDetailFragment;

/**
 * The stored sessions, newest first, by start date and time; a tap opens the session's details.
 */
public class SessionListActivity extends AppCompatActivity implements RecyclerViewClickListener {

    private SessionCardViewAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_list);

        DatabaseAccessObject dao = new DatabaseAccessObject(this);
        dao.open();
        // The list is read only here, so sessions stored later appear only when the activity is
        // created again.
        mAdapter = new SessionCardViewAdapter(this, this, dao.getAllSessions());

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.session_list_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void recyclerViewListClicked(View v, int position) {
        Intent intent = new Intent(this, SessionDetailActivity.class);
        // The id travels under the fragment's ARG_ITEM_ID key, which SessionDetailActivity copies
        // into its fragment's arguments.
        intent.putExtra(SessionDetailFragment.ARG_ITEM_ID, mAdapter.getSessionId(position));
        startActivity(intent);
    }
}
