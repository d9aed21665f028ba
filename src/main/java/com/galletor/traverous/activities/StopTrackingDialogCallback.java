/*
 * Holds the TrackingActivity and forwards the dialog click to its onStopConfirmed.
 * TrackingActivity attaches this callback only as the STOP dialog's positive action.
 */
package com.galletor.traverous.activities;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class StopTrackingDialogCallback implements MaterialDialog.SingleButtonCallback {

    final TrackingActivity activity;

    StopTrackingDialogCallback(TrackingActivity activity) {
        this.activity = activity;
    }

    /**
     * Every dialog action, whichever button was pressed, leads to onStopConfirmed.
     */
    @Override
    public void onClick(MaterialDialog dialog, DialogAction action) {
        activity.onStopConfirmed();
    }
}
