/*
 * Runs a background looper thread whose Handler is stored in the activity's mHandler; the
 * semaphore is released only once that handler exists, so a waiting caller can then post to it.
 */
package com.galletor.traverous.activities;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Semaphore;

class ActivityLooperThread extends Thread {

    final TrackingActivity activity;
    final Semaphore ready;

    ActivityLooperThread(TrackingActivity activity, String threadName, Semaphore ready) {
        super(threadName);
        this.activity = activity;
        this.ready = ready;
    }

    @Override
    public void run() {
        Looper.prepare();
        activity.mHandler = new Handler();
        ready.release();
        Looper.loop();
    }
}
