package com.vellaza.baselib.utils;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.vellaza.baselib.BaseApplication;

/**
 * Size, price and network helpers. trackScreen is the analytics stand-in: it only writes the
 * screen view to the log, there is no analytics service behind it.
 */
public class DimensionUtils {

    private static final String TAG = "ScreenTracking";

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * The saving of price against display price, e.g. 100 and 80 give "20% off".
     */
    public static String getDiscountPercent(float displayPrice, float price) {
        return Math.round((displayPrice - price) / displayPrice * 100) + "% off";
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) BaseApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void trackScreen(Context context, String screen, String id, String extra) {
        Log.i(TAG, "screen=" + screen + " id=" + id + " extra=" + extra
                + " from=" + context.getClass().getSimpleName());
    }
}
