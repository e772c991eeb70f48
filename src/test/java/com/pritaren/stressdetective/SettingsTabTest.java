/*
 * Robolectric tests of the home screen's settings tab. They check that each entry opens its screen
 * and that back returns, that the FAQ lists open answers whose web view loads the viewer prefix
 * plus the resource URL, and that the pulse timing choice is stored. Each test starts from a fresh
 * launch on the settings tab. After each test the shared database instance is cleared. The helpers
 * tap, shown and title read the screen only after the main looper has run what a click posted.
 */
package com.pritaren.stressdetective;

import static com.pritaren.stressdetective.StartApp.launch;
import static com.pritaren.stressdetective.StartApp.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pritaren.stressdetective.db.FoodDetectiveDatabase;
import com.pritaren.stressdetective.fragments.AboutFragment;
import com.pritaren.stressdetective.fragments.AccountSettingsFragment;
import com.pritaren.stressdetective.fragments.AnswersFragment;
import com.pritaren.stressdetective.fragments.ApplicationSettingsFragment;
import com.pritaren.stressdetective.fragments.FAQFragment;
import com.pritaren.stressdetective.fragments.RegistrationSuccessFragment;
import com.pritaren.stressdetective.fragments.SettingsFragment;
import com.pritaren.stressdetective.fragments.SupportFragment;
import com.pritaren.stressdetective.models.SweetHealthUser;
import com.pritaren.stressdetective.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

    /**
     * The answer screen puts this prefix before each document URL, so an expected loaded URL is
     * this value plus the resource URL.
     */
    private static final String VIEWER = "https://docs.google.com/gview?embedded=true&url=";
    private Activity home;

    @Before
    public void openTheSettingsTab() throws Exception {
        StressDetective app = StressDetective.getInstance();
        // Agreeing and skipping make launch pass the splash and account screens and end on the
        // home screen, as StartTest shows.
        app.setDisclaimerAgree(true);
        app.skipLoggedIn(true);
        home = launch();
        ((LinearLayout) home.findViewById(R.id.tab_parent)).getChildAt(3).performClick();
        // Runs what the click posted to the main looper, so the fragment swap has happened before
        // shown() reads the container.
        idle();
    }

    @After
    public void forgetDatabase() {
        // Clears the static database instance, so the next test does not reuse this test's
        // instance.
        FoodDetectiveDatabase.foodDetectiveDatabase = null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every screen of the tab replaces the fragment in this one container, so this returns
     * whichever screen is current.
     */
    private Fragment shown() {
        return ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    /**
     * Clicks, then idles the looper, so the assertions that follow see the result of the click.
     */
    private void tap(int id) {
        home.findViewById(id).performClick();
        idle();
    }

    private String title() {
        return ((TextView) home.findViewById(R.id.topbar_title)).getText().toString();
    }

    @Test
    public void eachSettingsEntryOpensItsScreenAndBackReturns() {
        assertTrue(shown() instanceof SettingsFragment);
        // The two arrays are parallel: tapping entries[i] must show screens[i].
        int[] entries = {R.id.settings_account, R.id.settings_support, R.id.settings_about, R.id.settings_application};
        Class<?>[] screens = {AccountSettingsFragment.class, SupportFragment.class, AboutFragment.class, ApplicationSettingsFragment.class};
        for (int i = 0; i < entries.length; i++) {
            tap(entries[i]);
            assertEquals(screens[i], shown().getClass());
            tap(R.id.general_back);
            assertTrue(shown() instanceof SettingsFragment);
        }

        // Once a user with an id and an email is saved, the account entry opens
        // RegistrationSuccessFragment instead of AccountSettingsFragment.
        SweetHealthUser user = new SweetHealthUser();
        user.setmUserId("7");
        user.setmUserEmail("ann@example.org");
        Preferences.saveUser(home, user);
        tap(R.id.settings_account);
        assertTrue(shown() instanceof RegistrationSuccessFragment);
        tap(R.id.general_back);
        assertTrue(shown() instanceof SettingsFragment);
    }

    private void openQuestion(int position) {
        ListView list = (ListView) home.findViewById(R.id.list_faq);
        // Passes no item view and uses the position as the row id, then idles so the answer screen
        // is in place.
        list.performItemClick(null, position, position);
        idle();
    }

    private String loaded() {
        // Reads the last URL the answer's WebView loaded from its Robolectric shadow; the cast
        // fails if the current screen is not an AnswersFragment.
        return shadowOf((android.webkit.WebView) ((AnswersFragment) shown()).getView().findViewById(R.id.solution)).getLastLoadedUrl();
    }

    @Test
    public void supportOpensFaqListsAndAnswersThatGoBackWhereTheyCameFrom() {
        tap(R.id.settings_support);
        tap(R.id.faq_food);
        assertTrue(shown() instanceof FAQFragment);
        assertEquals("Food Sensitivity", title());
        // The questions and their URLs are parallel arrays, so equal lengths keep position i
        // matched with URL i.
        String[] questions = home.getResources().getStringArray(R.array.food_Sensitivity_FAQ);
        String[] urls = home.getResources().getStringArray(R.array.Food_Sensitivity_FAQ_URLs);
        assertEquals(questions.length, urls.length);
        ListView list = (ListView) home.findViewById(R.id.list_faq);
        // Each item of the list's adapter is the question string itself.
        assertEquals(questions[1], list.getAdapter().getItem(1));
        openQuestion(1);
        assertTrue(shown() instanceof AnswersFragment);
        assertEquals(questions[1], title());
        // Opening question 1 loads the viewer prefix followed by urls[1].
        assertEquals(VIEWER + urls[1], loaded());
        tap(R.id.general_back);
        // Back from an answer returns to the same list, with its title shown again.
        assertEquals("Food Sensitivity", title());

        tap(R.id.general_back);
        assertTrue(shown() instanceof SupportFragment);
        // Help reuses the FAQ list screen with other arrays, so back from its answer lands on
        // FAQFragment again.
        tap(R.id.support_help);
        assertEquals("Help", title());
        assertEquals(home.getResources().getStringArray(R.array.help_items).length,
                home.getResources().getStringArray(R.array.help_item_urls).length);
        openQuestion(0);
        assertEquals(VIEWER + home.getResources().getStringArray(R.array.help_item_urls)[0], loaded());
        tap(R.id.general_back);
        assertTrue(shown() instanceof FAQFragment);
        assertEquals("Help", title());

        tap(R.id.general_back);
        // The food guide opens its document directly, with no list in between, so a single back
        // returns to Support.
        tap(R.id.guide_food);
        assertEquals(VIEWER + home.getString(R.string.food_guide), loaded());
        tap(R.id.general_back);
        assertTrue(shown() instanceof SupportFragment);
        // For the stress monitor FAQ, only the pairing of questions with URLs is checked.
        assertEquals(home.getResources().getStringArray(R.array.stressMonitor_FAQ).length,
                home.getResources().getStringArray(R.array.stressMonitor_FAQ_URLs).length);
    }

    @Test
    public void aboutAndApplicationSettingsShowTheirContentAndTheSettingIsKept() {
        tap(R.id.settings_about);
        // The texts are read through visibleTexts, so only visible views count; the version comes
        // from the build's BuildConfig.
        assertTrue(visibleTexts(home.getWindow().getDecorView()).containsAll(java.util.Arrays.asList(
                "About", home.getString(R.string.app_name), "Version " + BuildConfig.VERSION_NAME)));
        tap(R.id.about_terms);
        assertEquals(VIEWER + home.getString(R.string.about_terms_url), loaded());
        tap(R.id.general_back);
        assertTrue(shown() instanceof AboutFragment);

        tap(R.id.general_back);
        tap(R.id.settings_application);
        // Before any choice is made, the stored pulse time is 60000 ms.
        assertEquals(60000L, Preferences.getPreferenceTime(home));
        tap(R.id.pulse_timing);
        // The latest dialog is the timing chooser that the tap just opened.
        Dialog timing = ShadowDialog.getLatestDialog();
        CheckedTextView shortTiming = (CheckedTextView) timing.findViewById(R.id.pulse_duration_view);
        assertTrue(!shortTiming.isChecked());
        // Picking the short timing stores 15000 ms at once, before the dialog is closed.
        shortTiming.performClick();
        assertEquals(15000L, Preferences.getPreferenceTime(home));
        // Cancel closes the dialog but keeps the stored choice.
        timing.findViewById(R.id.cancel_pulse_duration_view).performClick();
        assertTrue(!timing.isShowing());
        tap(R.id.pulse_timing);
        // A newly opened chooser shows the short timing checked, so the choice outlives the
        // cancel.
        assertTrue(((CheckedTextView) ShadowDialog.getLatestDialog().findViewById(R.id.pulse_duration_view)).isChecked());
    }
}
