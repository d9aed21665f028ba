package com.galletor.traverous.activities;

import android.util.Log;

import com.galletor.traverous.services.GPSService;
import com.traverous.R;

class RestoreStateRunnable implements Runnable {

    final TrackingActivity activity;

    RestoreStateRunnable(TrackingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Only the LOGGING and PAUSED states restore the screen. LOGGING labels the button PAUSE
        // and PAUSED RESUME; any other state leaves the screen untouched.
        if (activity.trackingService.getLoggingState() == GPSService.LOGGING || activity.trackingService.getLoggingState() == GPSService.PAUSED) {
            Log.d(TrackingActivity.TAG, "in restore");

            activity.reminderButton.hide();
            activity.pinButton.show();
            activity.tracking = true;

            if (activity.trackingService.getLoggingState() == GPSService.LOGGING) activity.startButton.setText("PAUSE");
            else if (activity.trackingService.getLoggingState() == GPSService.PAUSED) activity.startButton.setText("RESUME");

            activity.stopButton.setTextColor(activity.getResources().getColor(R.color.colorNegativeButton));

            activity.loadTrack(activity.trackingService.getTrackId(), false);
        }
    }
}
