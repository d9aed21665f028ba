/*
 * Registers a newly captured image as a pin on the tracking activity. It reads the image path,
 * passes the file to the media scan helper, then adds an IMAGE pin with an empty third argument.
 */
package com.galletor.traverous.activities;

import android.widget.Toast;

import app.tracking.PinMediaHandler;
import app.tracking.AppUtils;

import java.io.File;

class AddImageRunnable implements Runnable {

    final TrackingActivity activity;

    AddImageRunnable(TrackingActivity activity) {
        this.activity = activity;
    }

    @Override public void run() {
        String imagePath = PinMediaHandler.getImagePath();
        // A null path makes new File throw, so it ends in the catch branch with the toast rather
        // than adding a pin.
        try {
            File finalFile = new File(imagePath);
            AppUtils.scanMediaFile(activity, finalFile);
            activity.pinMediaManager.addPin(imagePath, "IMAGE", "");
        } catch (Exception e) {
            AppUtils.logException(e);
            Toast.makeText(activity, "Problem adding image!", Toast.LENGTH_LONG).show();
        }
    }
}
