package com.galletor.traverous.activities;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Dismisses the share sheet; ShareSheetCallback then finishes the activity.
 */
class HideSheetRunnable implements Runnable {
    final ShareDialogActivity activity;

    HideSheetRunnable(ShareDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }
}
