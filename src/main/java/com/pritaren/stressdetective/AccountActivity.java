/*
 * Entry screen for accounts. It sends the user straight to HomeScreenActivity when the
 * application's skip flag is set or a SweetHealthUser is saved in Preferences. Otherwise it offers
 * buttons to register, sign in or skip. The registration and login dialogs report back through
 * onResponse, which opens the home screen on a value of 100, and skip sets the flag first so later
 * launches bypass this screen.
 */
package com.pritaren.stressdetective;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pritaren.stressdetective.fragments.LoginDialogFragment;
import com.pritaren.stressdetective.fragments.OnDialogResponseListener;
import com.pritaren.stressdetective.fragments.RegistrationDialogFragment;
import com.pritaren.stressdetective.models.SweetHealthUser;
import com.pritaren.stressdetective.utils.FontUtils;
import com.pritaren.stressdetective.utils.Preferences;

public class AccountActivity extends FragmentActivity implements View.OnClickListener, OnDialogResponseListener {


    private TextView sweetBeatHeaderTextView;
    private StressDetective mStressDetective;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Application object is cast to StressDetective, which holds the skip flag read below
        // and set by the skip button.
        mStressDetective = (StressDetective) getApplication();
        SweetHealthUser sweetHealthUser= Preferences.getSweetHealthUser(this);
        // Launching does not return from onCreate, so the layout below is still built before
        // finish() takes effect.
        if (mStressDetective.isSkip()){
            launchHomeScreenActivity();
        }
        else if (sweetHealthUser != null){
            launchHomeScreenActivity();
        }

     View root= LayoutInflater.from(this).inflate(R.layout.activity_account, null);

        FontUtils.setCustomFont(root, getAssets());
        setContentView(root);
        sweetBeatHeaderTextView = (TextView) findViewById(R.id.sweet_text);

        findViewById(R.id.acct_settings_btn_create_account).setOnClickListener(this);
        findViewById(R.id.acct_settings_button_signin).setOnClickListener(this);
        findViewById(R.id.skipbutton).setOnClickListener(this);
        // The header is assembled as HTML so that only the middle span is coloured.
        String str1 ="Track and manage your daily \n stress  and emotional states with \n a  ";
        String str2 = "<font color='#CC2A41'>MySweetBeat </font>";
        String str3 ="account.";

        sweetBeatHeaderTextView.setText(Html.fromHtml(str1+str2+str3));


    }

    /**
     * finish() removes this screen, so back from the home screen does not return here.
     */
    private void launchHomeScreenActivity() {
        Intent intent = new Intent(AccountActivity.this, HomeScreenActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.acct_settings_btn_create_account:
                // Both dialogs get this activity as their OnDialogResponseListener, so their
                // result arrives in onResponse.
                RegistrationDialogFragment dialogFragment = new RegistrationDialogFragment(this);
                dialogFragment.show(getSupportFragmentManager(), "");
                break;

            case R.id.acct_settings_button_signin:
                LoginDialogFragment loginDialogFragment = new LoginDialogFragment(this);
                loginDialogFragment.show(getSupportFragmentManager(), "");
                break;

            case R.id.skipbutton:
                mStressDetective.skipLoggedIn(true);
                launchHomeScreenActivity();
                break;

            default:

                break;
        }
    }

    @Override
    public void onResponse(int requestCode, Object object) {
        // Only an Integer equal to 100 opens the home screen, and requestCode is not consulted.
        // The cast unboxes the object, so it expects an Integer.
        if(object != null && (int)object == 100) {
            launchHomeScreenActivity();
        }

    }
}
