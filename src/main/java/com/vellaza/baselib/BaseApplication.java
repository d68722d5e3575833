package com.vellaza.baselib;

import android.app.Application;

/**
 * Application of the library host. Keeps the running instance for code without a context
 * (ApiProvider, DimensionUtils, LocationHelper, jobs) and creates the job queue before any activity.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        RequestManager.init(this);
    }
}
