package com.galletor.traverous.activities;

import android.util.Log;

import com.traverous.R;

class RestoreStateRunnable implements Runnable {

    final TrackingActivity activity;

    RestoreStateRunnable(TrackingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Only service states 1 and 2 restore the screen. 1 labels the button PAUSE and 2 RESUME;
        // any other state leaves the screen untouched.
        if (activity.trackingService.getLoggingState() == 1 || activity.trackingService.getLoggingState() == 2) {
            Log.d("RT.TrackingActivity", "in restore");

            activity.reminderButton.hide();
            activity.pinButton.show();
            activity.tracking = true;

            if (activity.trackingService.getLoggingState() == 1) activity.startButton.setText("PAUSE");
            else if (activity.trackingService.getLoggingState() == 2) activity.startButton.setText("RESUME");

            activity.stopButton.setTextColor(activity.getResources().getColor(R.color.colorNegativeButton));

            activity.loadTrack(activity.trackingService.getTrackId(), false);
        }
    }
}
