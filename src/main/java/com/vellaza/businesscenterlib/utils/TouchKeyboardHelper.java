package com.vellaza.businesscenterlib.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Fed every touch of a screen from dispatchTouchEvent. A touch down outside the focused text
 * field hides the keyboard and clears the focus. A horizontal fling asks the callback for a tab:
 * a right swipe gives highlightTab(3) (payment tab, on the left), a left swipe highlightTab(4)
 * (request tab).
 */
public class TouchKeyboardHelper {
    /** Minimum horizontal travel of a fling, in dp. */
    private static final int MIN_SWIPE_DP = 50;

    private final Activity activity;
    private final TabSelectionCallback callback;
    private final GestureDetector gestureDetector;
    private final float minSwipeDistance;

    public TouchKeyboardHelper(Activity activity, TabSelectionCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.minSwipeDistance = MIN_SWIPE_DP * activity.getResources().getDisplayMetrics().density;
        this.gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
                return handleFling(start, end);
            }
        });
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            hideKeyboardIfOutside(event);
        }
        return gestureDetector.onTouchEvent(event);
    }

    private void hideKeyboardIfOutside(MotionEvent event) {
        View focused = activity.getCurrentFocus();
        if (!(focused instanceof EditText)) {
            return;
        }
        Rect bounds = new Rect();
        focused.getGlobalVisibleRect(bounds);
        if (!bounds.contains((int) event.getRawX(), (int) event.getRawY())) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
            }
            focused.clearFocus();
        }
    }

    private boolean handleFling(MotionEvent start, MotionEvent end) {
        if (start == null || end == null) {
            return false;
        }
        float deltaX = end.getX() - start.getX();
        float deltaY = end.getY() - start.getY();
        if (Math.abs(deltaX) <= Math.abs(deltaY) || Math.abs(deltaX) < minSwipeDistance) {
            return false;
        }
        callback.highlightTab(deltaX > 0 ? 3 : 4);
        return true;
    }
}
