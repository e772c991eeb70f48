/*
 * Exercises the account screen's create-account, sign-in and forgot-password dialogs over HTTP
 * against a PulseService started on a free local port. The server's URL is handed to
 * FoodDetectiveClient through a system property before any test runs, and both are cleared once
 * all tests finish. Each test builds AccountActivity anew and finds its dialogs under the empty
 * tag. Clicks wait on ParseExecutor and then idle the main looper, so responses, toasts and stored
 * users are in place before the assertions.
 */
package com.pritaren.stressdetective.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.pritaren.stressdetective.AccountActivity;
import com.pritaren.stressdetective.HomeScreenActivity;
import com.pritaren.stressdetective.R;
import com.pritaren.stressdetective.models.SweetHealthUser;
import com.pritaren.stressdetective.network.FoodDetectiveClient;
import com.pritaren.stressdetective.network.ParseExecutor;
import com.pritaren.stressdetective.utils.Preferences;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pulseservice.PulseService;

/** The account screen's dialogs through the real HttpRestConnection against the stand-in server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class AccountDialogsTest {

    private static PulseService server;

    private ActivityController<AccountActivity> controller;
    private AccountActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port; url() reports the address it got.
        server = PulseService.start(0);
        System.setProperty(FoodDetectiveClient.BASE_URL_PROPERTY, server.url());
    }

    @AfterClass
    public static void stopServer() {
        // The property is cleared first, then the server is stopped after the last test of the
        // class.
        System.clearProperty(FoodDetectiveClient.BASE_URL_PROPERTY);
        server.stop();
    }

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(AccountActivity.class).setup();
        activity = controller.get();
    }

    /** Opens the account screen's dialog behind the given button. */
    private DialogFragment open(int button) {
        activity.findViewById(button).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        // The screen adds its dialogs with the empty tag, so that is the tag looked up.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
    }

    /** The open dialog as the system makes it again when the screen is recreated (a rotation). */
    private DialogFragment recreated() {
        // Recreating the controller rebuilds the activity as a rotation would, and the dialog
        // fragment is restored under the same tag.
        controller.recreate();
        activity = controller.get();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
    }

    /** The screen that the account screen went on to, if any. */
    private String next() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Returns null when no screen was started; otherwise it takes the intent off the queue.
        return next == null ? null : next.getComponent().getClassName();
    }

    private static void type(DialogFragment dialog, int id, String text) {
        ((EditText) dialog.getView().findViewById(id)).setText(text);
    }

    /** Clicks and waits until the request, if one was sent, is answered on the main thread. */
    private static void click(DialogFragment dialog, int id) throws Exception {
        dialog.getView().findViewById(id).performClick();
        // Waits for an empty task submitted after the click; if the executor runs tasks in order,
        // the request sent by the click has finished by then.
        ParseExecutor.getExecutor().submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void register(DialogFragment dialog, String email, String password, String year, boolean female) throws Exception {
        type(dialog, R.id.email, email);
        type(dialog, R.id.password, password);
        type(dialog, R.id.birth_year, year);
        // Gender is chosen by clicking the matching button before submitting.
        dialog.getView().findViewById(female ? R.id.gender_female : R.id.gender_male).performClick();
        click(dialog, R.id.sign_up_submit);
    }

    @Test
    public void createAccountStoresTheUserAndRefusesAnEmptyOrTakenEmail() throws Exception {
        open(R.id.acct_settings_btn_create_account);
        // The form is filled in on the recreated dialog, so the flow must survive a rotation.
        DialogFragment dialog = recreated();
        // A blank email is refused with a toast and no request: the form dialog is still the
        // latest dialog shown.
        register(dialog, " ", "secret", "1980", true);
        assertEquals("Email id Can't be blank.", ShadowToast.getTextOfLatestToast());
        assertSame(dialog.getDialog(), ShadowDialog.getLatestDialog());

        register(dialog, "ann@mail.example", "secret", "1980", true);
        // A successful sign-up stores the user with the values typed, gender as "Female", and
        // moves on to HomeScreenActivity.
        SweetHealthUser user = Preferences.getSweetHealthUser(activity);
        assertEquals("ann@mail.example", user.getmUserEmail());
        assertEquals("1980", user.getmUserBirthYear());
        assertEquals("Female", user.getmUserGender());
        assertEquals("secret", user.getmUserPassword());
        assertEquals(HomeScreenActivity.class.getName(), next());

        // With the stored user cleared and a fresh screen, the same email is submitted again.
        Preferences.clearUserDetails(activity);
        activity = Robolectric.setupActivity(AccountActivity.class);
        register(open(R.id.acct_settings_btn_create_account), "ann@mail.example", "other", "1990", false);
        // The server refuses the taken email, so no user is stored and no screen is started.
        assertEquals("This Email id is already registered Please Try Again", ShadowToast.getTextOfLatestToast());
        assertNull(Preferences.getSweetHealthUser(activity));
        assertNull(next());
    }

    @Test
    public void signInStoresTheUserOnlyForTheRightPassword() throws Exception {
        // createAccount returns comma-separated fields, and the first one is the new account's id.
        String id = server.createAccount("bob@mail.example", "pass1", "1975", "Female").split(",")[0];

        open(R.id.acct_settings_button_signin);
        DialogFragment dialog = recreated();
        type(dialog, R.id.email, "bob@mail.example");
        type(dialog, R.id.password, "wrong");
        click(dialog, R.id.sign_in_submit);
        // A wrong password shows the mismatch toast, stores nothing and stays on the screen.
        assertEquals("Username and PassWord Doesnot Match  Please Try Again", ShadowToast.getTextOfLatestToast());
        assertNull(Preferences.getSweetHealthUser(activity));
        assertNull(next());

        type(dialog, R.id.password, "pass1");
        click(dialog, R.id.sign_in_submit);
        SweetHealthUser user = Preferences.getSweetHealthUser(activity);
        // The right password stores the user under the server's id and moves on to
        // HomeScreenActivity.
        assertEquals(id, user.getmUserId());
        assertEquals("bob@mail.example", user.getmUserEmail());
        assertEquals("1975", user.getmUserBirthYear());
        assertEquals("Female", user.getmUserGender());
        assertEquals(HomeScreenActivity.class.getName(), next());
    }

    @Test
    public void forgotPasswordShowsTheServersAnswerAndRefusesABadEmailBeforeAnyRequest() throws Exception {
        server.createAccount("cy@mail.example", "pw", "1990", "Male");
        DialogFragment signIn = open(R.id.acct_settings_button_signin);
        // Forgot-password opens as a child dialog of the sign-in dialog, so it is looked up in the
        // child fragment manager.
        signIn.getView().findViewById(R.id.Forgot_pwd).performClick();
        signIn.getChildFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) signIn.getChildFragmentManager().findFragmentByTag("");
        // An empty email and one with nothing after "@" are both rejected locally with "Invalid
        // Email Id".
        for (String bad : new String[]{"", "cy@"}) {
            type(dialog, R.id.email, bad);
            click(dialog, R.id.sign_in_submit);
            assertEquals("Invalid Email Id", ShadowToast.getTextOfLatestToast());
            // No progress dialog: no request went out.
            assertSame(dialog.getDialog(), ShadowDialog.getLatestDialog());
        }

        type(dialog, R.id.email, "cy@mail.example");
        click(dialog, R.id.sign_in_submit);
        // For a registered email, the toast shows the server's answer.
        assertEquals("Your password has been sent to cy@mail.example", ShadowToast.getTextOfLatestToast());
    }
}
