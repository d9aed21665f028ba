/*
 * Reads the activity's trackId when the button is pressed, not when the callback is built, and
 * passes it to discardJourney; the pressed action is not checked.
 */
package com.galletor.traverous.activities;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Confirms the discard dialog: the recording is deleted and the screen closes.
 */
class ScrollingFinishDialogCallback implements MaterialDialog.SingleButtonCallback {
    final ScrollingActivity activity;

    ScrollingFinishDialogCallback(ScrollingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        activity.discardJourney(activity.trackId);
    }
}
