/*
 * Home screen with two tiles, one opening the monitor screen and one opening the session list,
 * plus a settings menu item. It reads the disclaimer agreement flag from its own preference file
 * once in onCreate and checks that field in every onStart. So the disclaimer, which cannot be
 * cancelled, appears each time the screen starts until the user agrees. Agreeing updates both the
 * field and the stored flag, and disagreeing closes the screen.
 */
package com.pritaren.stressdetective.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.pritaren.stressdetective.R;
import com.pritaren.stressdetective.ui.ForegroundLinearLayout;

public class DashboardActivity extends AppCompatActivity {

    private SharedPreferences mSharedPreferences;
    /**
     * Boxed flag loaded once per creation; only the agree button changes it afterwards.
     */
    private Boolean mHasAgreedToDisclaimer;

    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // Agreement is read from the preference file named by preference_file_key, not from the
        // default preferences the application class uses.
        mSharedPreferences = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);
        mHasAgreedToDisclaimer = mSharedPreferences.getBoolean(getString(R.string.pref_key_has_agreed_to_disclaimer),false);

        ImageView buttonImg = (ImageView) findViewById(R.id.dashboardMonitorImg);
        // Tints both tile icons with the primary color.
        buttonImg.setColorFilter(getResources().getColor(R.color.primary));
        ImageView buttonImg1 = (ImageView) findViewById(R.id.dashboardHistoryImg);
        buttonImg1.setColorFilter(getResources().getColor(R.color.primary));

        ForegroundLinearLayout monitorView = (ForegroundLinearLayout) findViewById(R.id.dashboard_monitor_layout);
        monitorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply the theme's selectable item background
                int[] attrs = new int[]{R.attr.selectableItemBackground};
                TypedArray typedArray = DashboardActivity.this.getTheme().obtainStyledAttributes(attrs);
                // Index 0 is the only requested attribute; if the theme does not resolve it, 0 is
                // returned and setBackgroundResource(0) leaves the tile with no background.
                int backgroundResource = typedArray.getResourceId(0, 0);
                // The TypedArray is recycled before the id is used, which is fine because the
                // resource id has already been copied out.
                typedArray.recycle();
                v.setBackgroundResource(backgroundResource);

                Intent intent = new Intent(DashboardActivity.this,MonitorActivity.class);
                // SINGLE_TOP reuses the monitor screen if it is already on top of the stack
                // instead of stacking a second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        ForegroundLinearLayout historyView = (ForegroundLinearLayout) findViewById(R.id.dashboard_history_layout);
        historyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply the theme's selectable item background
                int[] attrs = new int[]{R.attr.selectableItemBackground};
                TypedArray typedArray = DashboardActivity.this.getTheme().obtainStyledAttributes(attrs);
                int backgroundResource = typedArray.getResourceId(0, 0);
                typedArray.recycle();
                v.setBackgroundResource(backgroundResource);

                Intent intent = new Intent(DashboardActivity.this,SessionListActivity.class);
                startActivity(intent);
            }
        });
    }


    public void onStart () {
        super.onStart();
        // until the user has agreed, prompt with the disclaimer
        if ( mHasAgreedToDisclaimer != true ) {
            showDisclaimer();
        }
    }

    private void showDisclaimer() {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(R.string.stress_detective_disclaimer_title);
            // setCancelable(false) keeps back presses and outside taps from dismissing the dialog,
            // leaving the two buttons as the only ways out.
            alertDialogBuilder.setMessage(R.string.stress_detective_disclaimer_body)
                    .setCancelable(false)
                    .setPositiveButton("AGREE",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            mHasAgreedToDisclaimer = true;
                            SharedPreferences.Editor editor = mSharedPreferences.edit();
                            editor.putBoolean(getString(R.string.pref_key_has_agreed_to_disclaimer), mHasAgreedToDisclaimer);
                            // commit writes synchronously, so the next onCreate reads true and
                            // skips the dialog.
                            editor.commit();
                        }
                    })
                    .setNegativeButton("DISAGREE",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            // if this button is clicked, close
                            // current activity
                            DashboardActivity.this.finish();
                        }
                    });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_dashboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Any item other than settings falls through to the superclass.
        if (id == R.id.action_settings) {

            // launch settings activity
            Intent i = new Intent(DashboardActivity.this, SettingsActivity.class);
            startActivity(i);
            return true;

        }

        else {
            return super.onOptionsItemSelected(item);
        }
    }
}
