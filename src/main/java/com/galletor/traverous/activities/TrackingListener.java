package com.galletor.traverous.activities;

import app.dialogs.base.DialogAction;
import app.dialogs.base.ConfirmDialog;

class TrackingListener implements ConfirmDialog.ConfirmCallback {

    final TrackingActivity activity;

    TrackingListener(TrackingActivity activity) {
        this.activity = activity;
    }

    /**
     * Every dialog action, whichever button was pressed, leads to onConfirmed.
     */
    @Override
    public void onClick(ConfirmDialog dialog, DialogAction action) {
        activity.onConfirmed();
    }
}
