package com.vellaza.baselib.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * One non-cancelable progress dialog at a time, shown while a request runs.
 */
public class LoadingDialog {

    private static Dialog dialog;

    /**
     * Shows the dialog over the activity, replacing one still showing elsewhere.
     */
    public static void show(Activity activity) {
        dismiss();
        if (activity.isFinishing()) {
            return;
        }
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(activity));
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    /**
     * Dismisses the dialog if one is showing; does nothing otherwise.
     */
    public static void dismiss() {
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // The dialog's activity window is already gone, so there is nothing left to close.
            }
            dialog = null;
        }
    }
}
