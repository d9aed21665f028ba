package com.galletor.traverous.activities;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class TrackingListener implements MaterialDialog.SingleButtonCallback {

    final TrackingActivity activity;

    TrackingListener(TrackingActivity activity) {
        this.activity = activity;
    }

    /**
     * Every dialog action, whichever button was pressed, leads to onConfirmed.
     */
    @Override
    public void onClick(MaterialDialog dialog, DialogAction action) {
        activity.onConfirmed();
    }
}
