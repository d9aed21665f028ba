/*
 * Routes the job queue library's log calls to Android's log under the JOBS tag, formatting each
 * message from its pattern and arguments.
 */
package com.galletor.traverous.activities;

import android.util.Log;

import com.birbit.android.jobqueue.log.CustomLogger;

class JobLogAdapter implements CustomLogger {

    final TraverousApplication application;

    JobLogAdapter(TraverousApplication application) {
        this.application = application;
    }

    @Override
    public boolean isDebugEnabled() {
        // Reports debug as off, yet d still writes to the log whenever it is called.
        return false;
    }

    /**
     * text is a String.format pattern filled from args.
     */
    @Override
    public void d(String text, Object... args) {
        Log.d("JOBS", String.format(text, args));
    }

    @Override
    public void e(Throwable throwable, String text, Object... args) {
        Log.e("JOBS", String.format(text, args), throwable);
    }

    @Override
    public void e(String text, Object... args) {
        Log.e("JOBS", String.format(text, args));
    }

    /**
     * Verbose messages are dropped entirely.
     */
    @Override
    public void v(String text, Object... args) {
    }
}
