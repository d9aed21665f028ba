/*
 * Drag callback for ViewJourneyActivity's app bar that refuses every drag, so dragging the bar
 * itself never moves it.
 */
package com.galletor.traverous.activities;

import com.google.android.material.appbar.AppBarLayout;

class NoDragCallback extends AppBarLayout.Behavior.DragCallback {
    final ViewJourneyActivity activity;

    NoDragCallback(ViewJourneyActivity viewJourneyActivity) {
        activity = viewJourneyActivity;
    }

    @Override
    public boolean canDrag(AppBarLayout appBarLayout) {
        return false;
    }
}
