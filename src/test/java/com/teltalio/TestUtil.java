/*
 * Helpers that drive Robolectric's paused main looper. waitFor polls a condition between idles.
 * findText walks a view tree depth first for a TextView whose text or hint matches exactly.
 * clickText clicks that view and then runs what the click posted.
 */
package com.teltalio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.Callable;


/** Helpers for the tests: waiting on background work, finding views by text. */
public class TestUtil {

    /** Idles the main looper until the condition holds (at most about 10 s). */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // Runs 200 rounds of idling plus a 50 ms sleep. It returns false instead of throwing on
        // timeout, so callers must check the result.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    public static TextView findText(View root, String text) {
        // The hint goes through String.valueOf, so a view without a hint compares as "null".
        if (root instanceof TextView && (text.equals(((TextView) root).getText().toString())
                || text.equals(String.valueOf(((TextView) root).getHint())))) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void clickText(Dialog dialog, String text) {
        clickText(dialog.getWindow().getDecorView(), text);
    }

    public static void clickText(View root, String text) {
        // If no view matches, this throws NullPointerException, which fails the test at the click.
        findText(root, text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
