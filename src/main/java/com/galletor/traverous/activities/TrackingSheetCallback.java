/*
 * Bottom-sheet callback for TrackingActivity in which only hiding has an effect, passed on to
 * bottomSheetHandler.onHidden; the other listed states and every slide offset are only logged.
 */
package com.galletor.traverous.activities;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

class TrackingSheetCallback extends BottomSheetBehavior.BottomSheetCallback {

    final TrackingActivity activity;

    TrackingSheetCallback(TrackingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
        // States not listed here, such as half-expanded, match no case and are neither handled nor
        // logged.
        switch (newState) {
            case BottomSheetBehavior.STATE_HIDDEN:
                activity.bottomSheetHandler.onHidden();
                break;
            case BottomSheetBehavior.STATE_DRAGGING:
                Log.i("BottomSheetCallback", "BottomSheetBehavior.STATE_DRAGGING");
                break;
            case BottomSheetBehavior.STATE_SETTLING:
                Log.i("BottomSheetCallback", "BottomSheetBehavior.STATE_SETTLING");
                break;
            case BottomSheetBehavior.STATE_EXPANDED:
                Log.i("BottomSheetCallback", "BottomSheetBehavior.STATE_EXPANDED");
                break;
            case BottomSheetBehavior.STATE_COLLAPSED:
                Log.i("BottomSheetCallback", "BottomSheetBehavior.STATE_COLLAPSED");
                break;
        }
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        // Runs on each slide step, with offsets from -1 when hidden to 1 when fully expanded, so a
        // drag logs many lines.
        Log.i("BottomSheetCallback", "slideOffset: " + slideOffset);
    }
}
