/*
 * Wraps a BottomSheetBehavior for the tracking screen, keeping the sheet's visibility and the pin
 * button in step.
 */
package com.galletor.traverous.activities;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * The tracking screen's pin-media bottom sheet (photo, video, gallery, check-in). It opens from
 * the pin button, which hides while the sheet is up; TrackingSheetCallback reports when the sheet
 * is hidden, by the user or by hide().
 */
class BottomSheetHandler {

    final TrackingActivity activity;
    final BottomSheetBehavior<View> behavior;

    BottomSheetHandler(TrackingActivity activity, View sheet) {
        this.activity = activity;
        this.behavior = BottomSheetBehavior.from(sheet);
        // Hideable is set before the hidden state, which the behavior does not accept for a sheet
        // that cannot hide.
        behavior.setHideable(true);
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        behavior.addBottomSheetCallback(new TrackingSheetCallback(activity));
    }

    void show() {
        // The button is hidden first and comes back only through onHidden, and only while
        // tracking.
        activity.pinButton.hide();
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    void hide() {
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    boolean isShown() {
        // Any state but hidden, including collapsed, dragging and settling, counts as shown.
        return behavior.getState() != BottomSheetBehavior.STATE_HIDDEN;
    }

    /** The sheet is gone: the pin button comes back while a journey is recorded. */
    void onHidden() {
        if (activity.tracking) {
            activity.pinButton.show();
        }
    }
}
