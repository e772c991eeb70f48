/*
 * Shows one session by placing a SessionDetailFragment in session_detail_container, passing on the
 * launching intent's session id as the fragment's ARG_ITEM_ID argument. Fragments can reach the
 * DatabaseIntentService it holds through getDataService.
 */
package com.pritaren.stressdetective.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pritaren.stressdetective.DatabaseIntentService;
import com.pritaren.stressdetective.R;
import com.pritaren.stressdetective.fragments.SessionDetailFragment;

/**
 * Hosts SessionDetailFragment for the session whose id comes in ARG_ITEM_ID.
 */
public class SessionDetailActivity extends AppCompatActivity {

    private DatabaseIntentService mDataService = new DatabaseIntentService();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_detail);

        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putString(SessionDetailFragment.ARG_ITEM_ID,
                    getIntent().getStringExtra(SessionDetailFragment.ARG_ITEM_ID));
            SessionDetailFragment fragment = new SessionDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.session_detail_container, fragment)
                    .commit();
        }
    }

    public DatabaseIntentService getDataService() {
        return mDataService;
    }
}
