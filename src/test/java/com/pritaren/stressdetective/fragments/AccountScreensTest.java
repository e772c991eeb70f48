package com.pritaren.stressdetective.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.pritaren.stressdetective.OnFragmentInteractionListener;
import com.pritaren.stressdetective.R;
import com.pritaren.stressdetective.network.FoodDetectiveClient;
import com.pritaren.stressdetective.network.ParseExecutor;
import com.pritaren.stressdetective.utils.Constants;
import com.pritaren.stressdetective.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import pulseservice.PulseService;

/** The settings tab's account screens against the stand-in server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /** Stands for the home screen: shows the account screens that the fragments ask for. */
    public static class Host extends FragmentActivity implements OnFragmentInteractionListener {
        final List<Object> asked = new ArrayList<>();

        @Override
        public void onFragmentInteraction(Object object, Bundle bundle) {
            asked.add(object);
            Fragment fragment = object == Constants.Fragments.REGISTRATION_SUCCESS ? new RegistrationSuccessFragment()
                    : object == Constants.Fragments.ACCOUNT_SETTINGS ? new AccountSettingsFragment() : null;
            if (fragment != null)
                getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    private PulseService server;

    @Before
    public void startServer() throws Exception {
        server = PulseService.start(0);
        System.setProperty(FoodDetectiveClient.BASE_URL_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty(FoodDetectiveClient.BASE_URL_PROPERTY);
        server.stop();
    }

    private static Fragment shown(Host host) {
        host.getSupportFragmentManager().executePendingTransactions();
        return host.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void createdAccountShowsOnTheSuccessScreenUntilSignOut() throws Exception {
        Host host = Robolectric.setupActivity(Host.class);
        host.onFragmentInteraction(Constants.Fragments.ACCOUNT_SETTINGS, null);
        Fragment accountSettings = shown(host);
        accountSettings.getView().findViewById(R.id.acct_settings_btn_create_account).performClick();
        accountSettings.getChildFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) accountSettings.getChildFragmentManager().getFragments().get(0);
        ((EditText) dialog.getView().findViewById(R.id.email)).setText("dee@mail.example");
        ((EditText) dialog.getView().findViewById(R.id.password)).setText("pw");
        ((EditText) dialog.getView().findViewById(R.id.birth_year)).setText("1984");
        dialog.getView().findViewById(R.id.gender_female).performClick();
        dialog.getView().findViewById(R.id.sign_up_submit).performClick();
        ParseExecutor.getExecutor().submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment success = shown(host);
        assertEquals(RegistrationSuccessFragment.class, success.getClass());
        assertEquals("dee@mail.example", ((TextView) success.getView().findViewById(R.id.display_username)).getText().toString());
        assertEquals("Born in 1984", ((TextView) success.getView().findViewById(R.id.display_birth)).getText().toString());
        assertEquals(R.drawable.female_sel, shadowOf(((android.widget.ImageView) success.getView().findViewById(R.id.gender_image)).getDrawable()).getCreatedFromResId());

        success.getView().findViewById(R.id.gotosweetbeat).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(host).getNextStartedActivity().getAction());

        success.getView().findViewById(R.id.signout).performClick();
        assertNull(Preferences.getSweetHealthUser(host));
        assertEquals(AccountSettingsFragment.class, shown(host).getClass());
    }
}
