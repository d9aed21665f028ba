package com.galletor.traverous.activities;

import com.google.android.material.appbar.AppBarLayout;

class NonDraggableCallback extends AppBarLayout.Behavior.DragCallback {
    final ScrollingActivity activity;

    NonDraggableCallback(ScrollingActivity activity) {
        this.activity = activity;
    }

    /**
     * Always false, so the map in the app bar takes drags instead of the app bar.
     */
    @Override
    public boolean canDrag(AppBarLayout appBarLayout) {
        return false;
    }
}
