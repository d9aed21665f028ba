/*
 * Ties the suggestion bottom sheet to its screen. Sliding the sheet dims the outside overlay, and
 * hiding it closes the activity with no transition animation.
 */
package com.galletor.traverous.activities;

import android.util.Log;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

class SuggestionSheetCallback extends BottomSheetBehavior.BottomSheetCallback {

    final CreateSuggestionActivity activity;

    SuggestionSheetCallback(CreateSuggestionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSlide(View bottomSheet, float slideOffset) {
        // slideOffset runs from -1 when hidden through 0 when collapsed to 1 when expanded. This
        // gives alpha values of 0, 50 and 100 on the drawable's 0 to 255 scale.
        float alpha = (slideOffset + 1) * 50;
        Log.d("test", alpha + "");
        // NaN offsets are skipped, since casting NaN to int would otherwise set alpha to 0.
        if (!Double.isNaN(alpha)) {
            activity.touchOutside.getForeground().setAlpha((int) alpha);
        }
    }

    @Override
    public void onStateChanged(View bottomSheet, int newState) {
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            activity.finish();
            // Passing 0, 0 suppresses the exit animation that finish would otherwise play.
            activity.overridePendingTransition(0, 0);
        }
    }
}
