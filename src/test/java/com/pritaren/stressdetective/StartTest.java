/*
 * Robolectric tests of the app's start and its home screen. They launch through StartApp, which
 * runs the main looper in real time past the splash and starts each activity the app starts. The
 * tests cover the disclaimer on first start, a splash recreated while it waits, how skip or a
 * stored user leads to the home screen, the home tabs, and the pulse alert broadcast. After each
 * test the static database instance is cleared, so no test reuses another's.
 */
package com.pritaren.stressdetective;

import static com.pritaren.stressdetective.StartApp.dialogsOf;
import static com.pritaren.stressdetective.StartApp.launch;
import static com.pritaren.stressdetective.StartApp.run;
import static com.pritaren.stressdetective.StartApp.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;

import com.pritaren.stressdetective.activities.DashboardActivity;
import com.pritaren.stressdetective.db.FoodDetectiveDatabase;
import com.pritaren.stressdetective.fragments.FoodFragment;
import com.pritaren.stressdetective.fragments.HistoryFragment;
import com.pritaren.stressdetective.fragments.PulseDetailsViewPagerFragment;
import com.pritaren.stressdetective.fragments.SettingsFragment;
import com.pritaren.stressdetective.models.Pulse;
import com.pritaren.stressdetective.models.SweetHealthUser;
import com.pritaren.stressdetective.utils.DateFormats;
import com.pritaren.stressdetective.utils.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void forgetDatabase() {
        FoodDetectiveDatabase.foodDetectiveDatabase = null;
    }

    @Test
    public void firstStartShowsTheDisclaimerUntilAgreedThenTheAccountScreen() throws Exception {
        // With nothing agreed yet, launch still ends on the splash, which holds the disclaimer
        // dialog.
        Activity splash = launch();
        assertTrue(splash instanceof SplashscreenActivity);
        List<Dialog> dialogs = dialogsOf(splash);
        // Exactly one dialog belongs to the splash.
        assertEquals(1, dialogs.size());
        Dialog disclaimer = dialogs.get(0);
        assertTrue(visibleTexts(disclaimer.getWindow().getDecorView()).contains("Disclaimer"));

        // A back press and a touch at -100,-100, outside the dialog's window, are both sent; the
        // test asserts that neither dismisses the dialog.
        disclaimer.onBackPressed();
        disclaimer.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -100, -100, 0));
        disclaimer.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -100, -100, 0));
        // The disclaimer stays up and the splash stays on screen.
        assertTrue(disclaimer.isShowing());
        assertTrue(splash.getWindow().getDecorView().isShown());

        disclaimer.findViewById(R.id.disclaimer_agree).performClick();
        // run(0) idles once and starts any queued activity without sleeping; agreeing leads to
        // AccountActivity.
        assertTrue(run(0) instanceof AccountActivity);
        assertTrue(((StressDetective) splash.getApplication()).hasAgreedToDisclaimer());
        // StartApp destroys the previous top activity when it is finishing, so this shows that the
        // splash finished itself.
        assertTrue(splash.isDestroyed());

        // On a second launch the stored agreement skips the disclaimer: no dialog is added and the
        // account screen comes up directly.
        int shown = ShadowDialog.getShownDialogs().size();
        Activity second = launch();
        assertTrue(second instanceof AccountActivity);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aSplashRecreatedDuringItsWaitShowsTheDisclaimerOnceOnTheNewScreen() throws Exception {
        // The splash is built directly rather than through launch, so the test can recreate it
        // itself.
        ActivityController<SplashscreenActivity> splash = Robolectric.buildActivity(SplashscreenActivity.class).setup();
        Activity first = splash.get();
        // Recreating during the splash's wait replaces the activity; splash.get() now returns the
        // new instance.
        splash.recreate();
        // The splash waits in real time on its own thread, so the test sleeps past that wait and
        // then idles to deliver the result.
        Thread.sleep(StartApp.PAST_SPLASH_MS);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the new instance gets the disclaimer, and only once; the old one gets none.
        assertEquals(0, dialogsOf(first).size());
        assertEquals(1, dialogsOf(splash.get()).size());
    }

    @Test
    public void skipOrAStoredUserLeadsToTheHomeScreen() throws Exception {
        StressDetective app = StressDetective.getInstance();
        // Agreement alone, with no skip and no user, leaves launch on the account screen.
        app.setDisclaimerAgree(true);
        Activity account = launch();
        assertTrue(account instanceof AccountActivity);
        assertTrue(visibleTexts(account.getWindow().getDecorView()).containsAll(Arrays.asList("Create account", "Sign in", "Skip")));

        // Skip sets the app's skip flag, finishes the account screen and starts the home screen.
        account.findViewById(R.id.skipbutton).performClick();
        assertTrue(run(0) instanceof HomeScreenActivity);
        assertTrue(app.isSkip());
        assertTrue(account.isFinishing());

        // With skip stored, a new launch goes straight to the home screen.
        assertTrue(launch() instanceof HomeScreenActivity);

        // Skip is cleared, so here a stored user alone must lead to the home screen.
        app.skipLoggedIn(false);
        SweetHealthUser user = new SweetHealthUser();
        user.setmUserId("7");
        user.setmUserEmail("ann@example.org");
        Preferences.saveUser(app, user);
        assertTrue(launch() instanceof HomeScreenActivity);
    }

    private static Fragment shown(Activity home) {
        return ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    @Test
    public void theHomeScreenStartsOnTheFoodTabAndEachTabOpensItsScreen() throws Exception {
        StressDetective app = StressDetective.getInstance();
        app.setDisclaimerAgree(true);
        app.skipLoggedIn(true);
        Activity home = launch();
        LinearLayout tabs = (LinearLayout) home.findViewById(R.id.tab_parent);
        assertEquals(4, tabs.getChildCount());
        assertTrue(tabs.getChildAt(0).isSelected());
        assertTrue(shown(home) instanceof FoodFragment);

        // Indexed by tab. Tab 1 is null because it starts DashboardActivity instead of swapping a
        // fragment.
        Class<?>[] screens = {FoodFragment.class, null, HistoryFragment.class, SettingsFragment.class};
        // The order 2, 1, 3, 0 visits every tab once, each from a different tab, and ends back on
        // food.
        for (int tab : new int[] {2, 1, 3, 0}) {
            tabs.getChildAt(tab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < 4; i++) {
                // Only the clicked tab is selected, and that holds for tab 1 too, although it
                // starts an activity.
                assertEquals(i == tab, tabs.getChildAt(i).isSelected());
            }
            if (screens[tab] == null) {
                // The started activity is only recorded by the shadow and is not brought up, so
                // the home screen stays current.
                assertEquals(DashboardActivity.class.getName(),
                        shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            } else {
                assertEquals(screens[tab], shown(home).getClass());
            }
        }

        // A pulse dated now, in SQLite format, makes the food tab show
        // PulseDetailsViewPagerFragment instead of FoodFragment.
        Pulse today = new Pulse();
        today.setPulse_taken_date(DateFormats.getCurrentDateTimeIntoSqliteDateFormat());
        FoodDetectiveDatabase.shareInstance(app).insertPulseData(today);
        tabs.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(home) instanceof PulseDetailsViewPagerFragment);
        // A fresh launch also picks the pulse screen, so the choice rests on the stored data and
        // not on the tab history.
        assertTrue(shown(launch()) instanceof PulseDetailsViewPagerFragment);
    }

    @Test
    public void aPulseAlertBroadcastShowsItsMessageOnlyWhenAskedTo() throws Exception {
        StressDetective app = StressDetective.getInstance();
        app.setDisclaimerAgree(true);
        app.skipLoggedIn(true);
        Activity home = launch();

        // Without KEY_NEED_TO_SHOW_ALERT the broadcast shows no dialog, even though it carries a
        // message.
        home.sendBroadcast(new Intent(HomeScreenActivity.CUSTOM_DIALOG_NOTIFY_INTENT)
                .putExtra(HomeScreenActivity.KEY_DIALOG_MESSAGE, "Your 30 minute pulse"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, dialogsOf(home).size());

        // With the flag set to true, exactly one dialog appears, holding the fixed title and the
        // message.
        home.sendBroadcast(new Intent(HomeScreenActivity.CUSTOM_DIALOG_NOTIFY_INTENT)
                .putExtra(HomeScreenActivity.KEY_NEED_TO_SHOW_ALERT, true)
                .putExtra(HomeScreenActivity.KEY_DIALOG_MESSAGE, "Your 30 minute pulse"));
        shadowOf(Looper.getMainLooper()).idle();
        List<Dialog> dialogs = dialogsOf(home);
        assertEquals(1, dialogs.size());
        List<String> texts = visibleTexts(dialogs.get(0).getWindow().getDecorView());
        // Passing the texts as the failure message shows what the dialog held if the check fails.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Time To Take Your Pulse", "Your 30 minute pulse")));
    }
}
