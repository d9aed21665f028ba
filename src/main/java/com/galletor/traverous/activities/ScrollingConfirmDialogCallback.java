/*
 * Holds the activity and the Track to publish, and on any click calls publishJourney again with
 * that same track. The pressed action is not checked, so the callback belongs only on the retry
 * button.
 */
package com.galletor.traverous.activities;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.model2.Track;

/**
 * RETRY on the offline dialog tries to publish the journey again.
 */
class ScrollingConfirmDialogCallback implements MaterialDialog.SingleButtonCallback {
    final ScrollingActivity activity;
    final Track journey;

    ScrollingConfirmDialogCallback(ScrollingActivity activity, Track journey) {
        this.activity = activity;
        this.journey = journey;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        activity.publishJourney(journey);
    }
}
