/*
 * Runs the app's start as one JUnit test and prints what it reaches. It launches the first screen,
 * then loops: it calls idle(), builds each newly started activity from its intent, and prints each
 * newly shown alert dialog. Every new screen or dialog restarts a three-second quiet window, and
 * the loop ends once three seconds pass with neither. print and collect walk a screen's view tree
 * depth first to list its visible texts.
 */
package com.melrezo.drphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command (not part of the test suite): starts the shop-server stand-in, then
 * the app as Android does, and prints each screen and dialog it reaches until it waits for the user.
 */
public class AppStart extends AppRun {

    @Test
    public void start() throws Exception {
        System.out.println("Shop server stand-in at " + server.url());
        Activity screen = launch();
        print(screen);
        AlertDialog shown = null;
        // quietSince marks the last new screen or dialog, so a reply that arrives within 3000 ms
        // of the previous change is still printed.
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 3000) {
            idle();
            // The 10 ms sleep keeps the loop from spinning and gives other threads time to post
            // their results between passes.
            Thread.sleep(10);
            // Peeking first means an intent is taken only when one is queued;
            // getNextStartedActivity removes it, so each started screen is built once.
            if (shadowOf(app).peekNextStartedActivity() != null) {
                Intent intent = shadowOf(app).getNextStartedActivity();
                // asSubclass throws ClassCastException if the intent names a class that is not an
                // Activity.
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, intent).setup().get();
                print(screen);
                quietSince = System.currentTimeMillis();
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // shown holds the last printed dialog, so the same dialog is not printed on every
            // pass, and a dismissed one is skipped.
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                shown = dialog;
                System.out.println("  dialog: " + shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage());
                quietSince = System.currentTimeMillis();
            }
        }
        System.out.println("Waiting for the user on " + screen.getClass().getSimpleName());
    }

    private static void print(Activity screen) {
        List<String> texts = new ArrayList<String>();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("Screen " + screen.getClass().getSimpleName() + ": " + texts);
    }

    /**
     * A view that is not VISIBLE is skipped along with its whole subtree. A TextView with empty
     * text gives its hint instead, so an empty field hinted "Phone" adds "Phone". Children are
     * visited in index order, so the list follows the layout's order.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
