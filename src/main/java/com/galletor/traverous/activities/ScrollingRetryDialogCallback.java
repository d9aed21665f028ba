/*
 * Forwards any click to saveDraftAndExit on the activity and keeps no state besides that activity.
 */
package com.galletor.traverous.activities;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * OK on the "saved as draft" dialog saves the journey as a draft and closes the screen.
 */
class ScrollingRetryDialogCallback implements MaterialDialog.SingleButtonCallback {
    final ScrollingActivity activity;

    ScrollingRetryDialogCallback(ScrollingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        activity.saveDraftAndExit();
    }
}
