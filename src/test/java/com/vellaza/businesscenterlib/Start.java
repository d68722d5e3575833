/*
 * Drives the app step by step the way a user would. For each tap text, it finds a matching visible
 * view, looking first in an open dialog of the current activity and then in the activity window.
 * It clicks that view and, if an activity was started, builds that activity and continues there.
 * Each step prints the visible texts and renders either the dialog or the activity window. A tap
 * that matches nothing prints a message and ends the run without failing.
 */
package com.vellaza.businesscenterlib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellaza.businesscenterlib.activity.BusinessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (scripts/start): runs the launcher under Robolectric against the stub back end, signed in,
 * prints each screen's texts and saves it as target/start-N.png, tapping the texts given in start.taps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Step 0 is the launcher as first shown; the step number grows only for taps that run, so
     * skipped blank entries leave no gaps in the file numbers.
     */
    @Test
    public void start() throws Exception {
        Host.begin();
        Activity activity = Robolectric.buildActivity(BusinessActivity.class).setup().get();
        show(activity, 0);
        // Splitting "Products|Request" gives two taps; an unset property yields one empty entry,
        // which the loop skips, so only step 0 is saved.
        String[] taps = System.getProperty("start.taps", "").split("\\|");
        int step = 1;
        for (String tap : taps) {
            if (tap.trim().isEmpty()) {
                continue;
            }
            // The dialog window is searched first, then the activity window behind it, so a tap
            // can reach either.
            View view = find(root(activity), tap.trim());
            if (view == null) {
                view = find(activity.getWindow().getDecorView(), tap.trim());
            }
            if (view == null) {
                System.out.println("No \"" + tap + "\" on this screen.");
                return;
            }
            System.out.println("> tap \"" + tap.trim() + "\"");
            view.performClick();
            // The condition never holds, so settle just pumps the main looper for about 1.5 s (30
            // rounds of idle plus a 50 ms sleep), letting the click's work and any network reply
            // land.
            Host.settle(() -> false, 1500);
            // Robolectric records started activities instead of launching them; each call pops the
            // next recorded intent.
            Intent next = shadowOf(activity).getNextStartedActivity();
            while (next != null && next.getComponent() == null) {
                // a system screen such as the permission request: the host has none to show
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (next != null) {
                // The activity is built from the same intent, so its extras reach the new screen
                // as they would on a device.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, next).setup().get();
                Host.settle(() -> false, 1500);
            }
            show(activity, step++);
        }
    }

    /** The window of a dialog showing over the activity if there is one, else the activity's. */
    private static View root(Activity activity) {
        // Only the most recently shown dialog is considered.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The owner check stops a dialog that belongs to an earlier activity from being taken as
        // this screen's.
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity) {
            return dialog.getWindow().getDecorView();
        }
        return activity.getWindow().getDecorView();
    }

    private static void show(Activity activity, int step) throws Exception {
        Host.settle(() -> false, 1500);
        View root = root(activity);
        System.out.println("== " + activity.getClass().getSimpleName() + " (target/start-" + step + ".png)");
        // The activity window's texts are printed even under a dialog, followed by the dialog's
        // texts after the "-- dialog" marker.
        print(activity.getWindow().getDecorView());
        if (root != activity.getWindow().getDecorView()) {
            System.out.println("-- dialog");
            print(root);
        }
        // Math.max(1, …) keeps the bitmap at least 1×1, since Bitmap.createBitmap rejects a zero
        // width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-" + step + ".png")) {
            // PNG is lossless, so the quality argument has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        // A view that is invisible or gone prunes its whole subtree, so hidden texts are neither
        // printed nor tappable.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons extend TextView, so their labels are printed too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The match ignores case and surrounding spaces, so the tap "request" finds a view whose
        // text is " Request ".
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString().trim())) {
            View clickable = view;
            // The search climbs from a label to its first clickable ancestor, since a text inside
            // a clickable row does not take the click itself; if no ancestor is clickable, the
            // topmost view reached is returned.
            while (!clickable.isClickable() && clickable.getParent() instanceof View) {
                clickable = (View) clickable.getParent();
            }
            return clickable;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The search is depth-first, and the first match in child order wins.
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
