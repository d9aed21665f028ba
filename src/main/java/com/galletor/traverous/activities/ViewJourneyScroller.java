/*
 * Makes every smooth scroll end with the target row's top against the top of the list, whichever
 * way the list moves.
 */
package com.galletor.traverous.activities;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * Smooth scroller for a tapped map pin: the pin's timeline row ends at the top of the list.
 */
class ViewJourneyScroller extends LinearSmoothScroller {
    final ViewJourneyActivity activity;

    ViewJourneyScroller(ViewJourneyActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    protected int getVerticalSnapPreference() {
        return SNAP_TO_START;
    }
}
