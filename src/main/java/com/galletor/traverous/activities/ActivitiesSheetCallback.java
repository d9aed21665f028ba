/*
 * Bottom-sheet callback for ActivitiesDialogActivity: hiding the sheet finishes the activity with
 * no closing animation, and sliding fades the foreground of its touchOutside view in step with the
 * sheet.
 */
package com.galletor.traverous.activities;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

class ActivitiesSheetCallback extends BottomSheetBehavior.BottomSheetCallback {

    final ActivitiesDialogActivity activity;

    ActivitiesSheetCallback(ActivitiesDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        // Bottom-sheet slide offsets run from -1 (hidden) through 0 (collapsed) to 1 (expanded),
        // so alpha runs 0, 50, 100; an offset of -0.5 gives 25.
        float alpha = (slideOffset + 1) * 50;
        Log.d("test", alpha+"");
        if (!Float.isNaN(alpha))
            activity.touchOutside.getForeground().setAlpha((int) alpha);
    }
}
