package com.galletor.traverous.activities;

import android.util.Log;

import com.birbit.android.jobqueue.log.CustomLogger;

class JobLogAdapter implements CustomLogger {

    final TraverousApplication application;

    JobLogAdapter(TraverousApplication application) {
        this.application = application;
    }

    /**
     * Returns false, reporting debug output as disabled to the job queue.
     */
    @Override
    public boolean isDebugEnabled() {
        return false;
    }

    /**
     * s is a String.format pattern filled from objects.
     */
    @Override
    public void d(String s, Object... objects) {
        Log.d("JOBS", String.format(s, objects));
    }

    @Override
    public void e(Throwable throwable, String s, Object... objects) {
        // The throwable's stack trace is logged along with the message.
        Log.e("JOBS", String.format(s, objects), throwable);
    }

    @Override
    public void e(String s, Object... objects) {
        Log.e("JOBS", String.format(s, objects));
    }

    /**
     * Verbose messages are dropped.
     */
    @Override
    public void v(String s, Object... objects) {
    }
}
