/*
 * Dialog button callback that hands a confirmed pin deletion back to the tracking activity.
 */
package com.galletor.traverous.activities;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class DeletePinDialogCallback implements MaterialDialog.SingleButtonCallback {

    final TrackingActivity activity;

    DeletePinDialogCallback(TrackingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        // Neither the dialog nor the button is checked, so any click routed here counts as
        // confirmation.
        activity.onDeletePinConfirmed();
    }
}
