package com.pritaren.stressdetective;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start under Robolectric, its host here (no device): launches the manifest's launcher
 * activity in the real application, runs the main looper past the splash, starting each activity
 * that the app starts as the host would, and prints the visible texts of the screen and of its
 * dialogs. It clicks nothing. Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Real time that the splash's own thread waits (3 s), and a margin. */
    public static final long PAST_SPLASH_MS = 3500;

    /**
     * Controller of the activity on top. It is static so launch, run and startActivity share it.
     */
    private static ActivityController<? extends Activity> top;

    @Test
    public void start() throws Exception {
        Activity screen = launch();
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        for (String text : visibleTexts(screen.getWindow().getDecorView())) {
            System.out.println(text);
        }
        for (Dialog dialog : dialogsOf(screen)) {
            System.out.println("== dialog ==");
            for (String text : visibleTexts(dialog.getWindow().getDecorView())) {
                System.out.println(text);
            }
        }
    }

    /** Starts the launcher activity and runs the app past the splash; returns the screen on top. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first activity that answers the launcher intent.
        String launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
        main.setClassName(app, launcher);
        // Cleared so that an activity from an earlier launch is not paused or stopped.
        top = null;
        startActivity(main);
        return run(PAST_SPLASH_MS);
    }

    /**
     * Runs the main looper for about the given real time (the app's own threads sleep in real
     * time) and brings up each activity that the app starts; returns the screen on top.
     */
    @SuppressWarnings("unchecked")
    public static Activity run(long millis) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Steps are 50 ms: run(3500) idles 71 times and sleeps 70, and run(0) idles once and
        // returns.
        for (long waited = 0; ; waited += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            // Robolectric only records started activities, so each one is built here. Idling after
            // each lets it run the work it posts.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                startActivity(next);
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (waited >= millis) {
                return top.get();
            }
            // This is a real sleep, so the app's threads can finish their waits and post to the
            // main looper.
            Thread.sleep(50);
        }
    }

    @SuppressWarnings("unchecked")
    private static void startActivity(Intent intent) throws Exception {
        // The previous top is paused and stopped as the host would do, and destroyed only if it
        // has called finish.
        if (top != null) {
            if (top.get().isFinishing()) {
                top.pause().stop().destroy();
            } else {
                top.pause().stop();
            }
        }
        // Only explicit intents can be started here; an implicit one has no component.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume and makes it visible.
        top = Robolectric.buildActivity(type, intent).setup();
    }

    /** The dialogs that the activity shows now. */
    public static List<Dialog> dialogsOf(Activity activity) {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            // A dialog's context may wrap its activity, so it is unwrapped until an activity or a
            // plain context is reached.
            while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            // The shown-dialogs list also keeps dialogs that have since closed, so isShowing
            // filters them out.
            if (context == activity && dialog.isShowing()) {
                shown.add(dialog);
            }
        }
        return shown;
    }

    /** The texts of the visible TextViews of a view tree, in their order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // An invisible or gone view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(visibleTexts(group.getChildAt(i)));
            }
        }
        return texts;
    }
}
