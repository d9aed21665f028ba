package com.galletor.traverous.activities;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Dims the area outside the music sheet as it slides and closes the screen when the sheet is
 * hidden.
 */
class MusicSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
    final MusicActivity activity;

    MusicSheetCallback(MusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateChanged(View bottomSheet, int newState) {
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onSlide(View bottomSheet, float slideOffset) {
        // slideOffset runs from -1 (hidden) to 1 (expanded), so the alpha runs from 0 to 100.
        float alpha = (slideOffset + 1) * 50;
        if (!Float.isNaN(alpha)) {
            activity.touchOutside.getForeground().setAlpha((int) alpha);
        }
    }
}
