package com.galletor.traverous.activities;

import android.content.Intent;
import android.util.Log;

class GalleryPickRunnable implements Runnable {

    final TrackingActivity activity;
    final Intent intent;

    GalleryPickRunnable(TrackingActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        String filePath = activity.galleryPicker.getImagePathsFromIntent(intent);
        Log.d(TrackingActivity.TAG, "Gallery pick result: " + filePath);
        // When getImagePathsFromIntent returns null, no pin is added. The null result is still
        // logged above.
        if (filePath != null) {
            activity.pinMediaManager.addPin(filePath, "IMAGE", "");
        }
    }
}
