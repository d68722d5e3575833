package com.vellaza.baselib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.vellaza.baselib.BaseApplication;

/**
 * Device location through LocationManager. Callers check the location permissions first; a
 * missing permission still only leads to a null location here.
 */
public class LocationHelper {

    /**
     * How long requestLocation waits for a fix before answering null.
     */
    private static final long LOCATION_TIMEOUT_MS = 5000;

    public interface LocationCallback {
        void onLocationResult(Location location);
    }

    private final LocationManager locationManager;

    public LocationHelper(Activity activity) {
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * True when the GPS or the network provider is switched on.
     */
    public static boolean isLocationEnabled() {
        LocationManager manager = (LocationManager) BaseApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        return manager != null && findEnabledProvider(manager) != null;
    }

    /**
     * Opens the system location settings; the result comes back to the activity under requestCode.
     */
    public static void enableLocation(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
    }

    /**
     * Asks for one fresh fix and answers it on the main thread. Answers null at once when no
     * provider is enabled or the permission is missing, and null after LOCATION_TIMEOUT_MS when no
     * fix arrives. The callback is answered exactly once.
     */
    public static void requestLocation(final LocationCallback callback, Activity activity) {
        final LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        String provider = manager == null ? null : findEnabledProvider(manager);
        if (provider == null) {
            callback.onLocationResult(null);
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        final boolean[] answered = {false};
        final LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (!answered[0]) {
                    answered[0] = true;
                    handler.removeCallbacksAndMessages(null);
                    callback.onLocationResult(location);
                }
            }
        };
        try {
            manager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
        } catch (SecurityException e) {
            callback.onLocationResult(null);
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!answered[0]) {
                    answered[0] = true;
                    manager.removeUpdates(listener);
                    callback.onLocationResult(null);
                }
            }
        }, LOCATION_TIMEOUT_MS);
    }

    /**
     * The newest last known location over all enabled providers, or null.
     */
    public Location getLastLocation() {
        if (locationManager == null) {
            return null;
        }
        Location newest = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return newest;
    }

    private static String findEnabledProvider(LocationManager manager) {
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        return null;
    }
}
