/*
 * Runs on every app bar offset change and shows the title once the absolute offset reaches the
 * total scroll range. Example: with a range of 600, an offset of -600 counts as collapsed, while
 * -599 hides the title.
 */
package com.galletor.traverous.activities;

import com.google.android.material.appbar.AppBarLayout;

/**
 * The toolbar shows its title only while the app bar (the map) is fully collapsed.
 */
class ScrollingOffsetListener implements AppBarLayout.OnOffsetChangedListener {
    final ScrollingActivity activity;

    ScrollingOffsetListener(ScrollingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Without an action bar the listener does nothing.
        if (activity.getSupportActionBar() == null) {
            return;
        }
        boolean collapsed = Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange();
        activity.getSupportActionBar().setDisplayShowTitleEnabled(collapsed);
    }
}
