/*
 * Drives the settings tab of HomeScreenActivity through creating an account, against a
 * PulseService whose URL reaches the network client through a system property. That property is
 * set before each test and removed after it. The test clicks through the tab strip, the settings
 * screen, account settings and the sign-up dialog. It waits for the submit to run on the parse
 * executor and the main looper, then checks the success screen's fields, its outbound link and
 * sign-out.
 */
package com.pritaren.stressdetective.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritaren.stressdetective.HomeScreenActivity;
import com.pritaren.stressdetective.R;
import com.pritaren.stressdetective.network.FoodDetectiveClient;
import com.pritaren.stressdetective.network.ParseExecutor;
import com.pritaren.stressdetective.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pulseservice.PulseService;

/** The settings tab's account screens against the stand-in server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * A new server is started in startServer and stopped in stopServer, so each test gets its own
     * instance.
     */
    private PulseService server;

    @Before
    public void startServer() throws Exception {
        server = PulseService.start(0);
        // Set in @Before, so it is in place before the test builds the activity and before any
        // request is sent.
        System.setProperty(FoodDetectiveClient.BASE_URL_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        // Cleared before stopping, so later tests in the same JVM do not point the client at a
        // server that is closed.
        System.clearProperty(FoodDetectiveClient.BASE_URL_PROPERTY);
        server.stop();
    }

    private static Fragment shown(HomeScreenActivity home) {
        // Clicks only queue fragment transactions. Running them first makes the lookup below
        // return the fragment the last click asked for, not the previous one.
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    @Test
    public void createdAccountShowsOnTheSuccessScreenUntilSignOut() throws Exception {
        HomeScreenActivity host = Robolectric.setupActivity(HomeScreenActivity.class);
        ((ViewGroup) host.findViewById(R.id.tab_parent)).getChildAt(3).performClick();
        shown(host).getView().findViewById(R.id.settings_account).performClick();
        Fragment accountSettings = shown(host);
        // Going back and opening the screen again checks that back returns to SettingsFragment and
        // that account settings can be reopened.
        accountSettings.getView().findViewById(R.id.general_back).performClick();
        assertEquals(SettingsFragment.class, shown(host).getClass());
        shown(host).getView().findViewById(R.id.settings_account).performClick();
        accountSettings = shown(host);
        accountSettings.getView().findViewById(R.id.acct_settings_btn_create_account).performClick();
        // The sign-up dialog is added to the account screen's child manager, so running its
        // transactions makes it the first child fragment.
        accountSettings.getChildFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) accountSettings.getChildFragmentManager().getFragments().get(0);
        ((EditText) dialog.getView().findViewById(R.id.email)).setText("dee@mail.example");
        ((EditText) dialog.getView().findViewById(R.id.password)).setText("pw");
        ((EditText) dialog.getView().findViewById(R.id.birth_year)).setText("1984");
        dialog.getView().findViewById(R.id.gender_female).performClick();
        dialog.getView().findViewById(R.id.sign_up_submit).performClick();
        // Waits on an empty task queued behind the sign-up work on the same executor. Idling the
        // main looper then delivers what that work posted back to the screens.
        ParseExecutor.getExecutor().submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment success = shown(host);
        assertEquals(RegistrationSuccessFragment.class, success.getClass());
        assertEquals("dee@mail.example", ((TextView) success.getView().findViewById(R.id.display_username)).getText().toString());
        assertEquals("Born in 1984", ((TextView) success.getView().findViewById(R.id.display_birth)).getText().toString());
        // The image is identified by the resource it was created from: choosing female must show
        // female_sel.
        assertEquals(R.drawable.female_sel, shadowOf(((ImageView) success.getView().findViewById(R.id.gender_image)).getDrawable()).getCreatedFromResId());

        success.getView().findViewById(R.id.gotosweetbeat).performClick();
        // Robolectric records the started ACTION_VIEW intent instead of leaving the app.
        assertEquals(Intent.ACTION_VIEW, shadowOf(host).getNextStartedActivity().getAction());

        success.getView().findViewById(R.id.signout).performClick();
        // Signing out removes the stored user and returns to account settings.
        assertNull(Preferences.getSweetHealthUser(host));
        assertEquals(AccountSettingsFragment.class, shown(host).getClass());
    }
}
