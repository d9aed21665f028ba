/*
 * Sets up the process-wide services when the app starts: Parse is pointed at the application id
 * and server URL taken from string resources, a single JobManager with a logging adapter is built
 * for background jobs, and OneSignal is started. The instance is kept in a static field so other
 * code can reach the JobManager through getInstance().
 */
package com.galletor.traverous.activities;

import android.app.Application;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.onesignal.OneSignal;
import com.parse.Parse;
import com.traverous.R;

import app.deeplink.NotificationOpenHandler;

/**
 * The application: a singleton that sets up Parse against the configured server and owns the
 * JobManager that runs the background jobs.
 */
public class TraverousApplication extends Application {

    private static TraverousApplication instance;

    private JobManager jobManager;

    public static TraverousApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so any code reached during the setup below already sees this instance.
        instance = this;
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .server(getString(R.string.parse_server_url))
                .build());
        jobManager = new JobManager(new Configuration.Builder(this)
                .customLogger(new JobLogAdapter(this))
                .build());
        // Taps on OneSignal notifications open the screen that their action names.
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new NotificationOpenHandler(this))
                .init();
    }

    public JobManager getJobManager() {
        return jobManager;
    }
}
