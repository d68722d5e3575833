package com.vellaza.baselib;

import android.content.Context;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;

/**
 * Holds the app's single JobManager, created by BaseApplication.onCreate through init.
 */
public class RequestManager {

    private static RequestManager instance;

    private final JobManager jobManager;

    private RequestManager(Context context) {
        Configuration configuration = new Configuration.Builder(context).build();
        jobManager = new JobManager(configuration);
    }

    /**
     * Creates the JobManager for this application. A later call (a new Application instance, as
     * in tests) stops the previous queue and replaces it.
     */
    public static synchronized void init(Context context) {
        if (instance != null) {
            instance.jobManager.stop();
        }
        instance = new RequestManager(context.getApplicationContext());
    }

    public static synchronized RequestManager getInstance() {
        return instance;
    }

    public JobManager getJobManager() {
        return jobManager;
    }
}
