package com.vellaza.baselib.utils;

import android.content.Context;

/**
 * Text helpers for screens.
 */
public class ScreenUtils {

    /**
     * Turns a status code into words: "in_progress" gives "In Progress", null gives "".
     */
    public static String formatStatus(String status) {
        if (status == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (String word : status.split("_")) {
            if (word.isEmpty()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1).toLowerCase());
        }
        return builder.toString();
    }

    /**
     * Pixels to scaled pixels, for setTextSize(float) with a dimension read in pixels.
     */
    public static float pxToSp(float px, Context context) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }
}
