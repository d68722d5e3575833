package com.vellaza.baselib.utils;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Rounded button backgrounds that change while pressed.
 */
public class ButtonStyles {

    private static final int CORNER_RADIUS_DP = 4;

    /**
     * Normal colour at rest and a darker shade of it while pressed.
     */
    public static StateListDrawable createStateListDrawable(int color) {
        return selector(rounded(darken(color)), rounded(color));
    }

    /**
     * A bordered button: outlined in the normal colour at rest, filled with the pressed colour
     * while pressed.
     */
    public static StateListDrawable getTwoColorSelector(int pressed, int normal) {
        GradientDrawable outline = rounded(Color.TRANSPARENT);
        outline.setStroke(DimensionUtils.dpToPx(1), normal);
        return selector(rounded(pressed), outline);
    }

    private static StateListDrawable selector(GradientDrawable pressed, GradientDrawable normal) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    private static GradientDrawable rounded(int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(DimensionUtils.dpToPx(CORNER_RADIUS_DP));
        shape.setColor(color);
        return shape;
    }

    /**
     * The same colour at 80% of each channel, alpha unchanged.
     */
    private static int darken(int color) {
        return Color.argb(Color.alpha(color),
                (int) (Color.red(color) * 0.8f),
                (int) (Color.green(color) * 0.8f),
                (int) (Color.blue(color) * 0.8f));
    }
}
