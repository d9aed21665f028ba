/*
 * Runnable that fully expands the suggestion screen's bottom sheet and then sets up its choices
 * list, in that order.
 */
package com.galletor.traverous.activities;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

class ExpandSheetRunnable implements Runnable {

    final CreateSuggestionActivity activity;

    ExpandSheetRunnable(CreateSuggestionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        activity.setupChoicesList();
    }
}
