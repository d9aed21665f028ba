/*
 * Swaps the home indicator between the activity's two preloaded back-arrow drawables as the app
 * bar scrolls. The white flag remembers which arrow is set, so the indicator changes only when the
 * state flips, not on every offset callback.
 */
package com.galletor.traverous.activities;

import com.google.android.material.appbar.AppBarLayout;

/**
 * The back arrow is drawn in the primary colour over the open search header and in white once
 * the collapsing toolbar's primary-coloured scrim takes over, within an action bar height of the
 * collapsed state.
 */
class SearchOffsetListener implements AppBarLayout.OnOffsetChangedListener {
    final SearchActivity activity;
    private boolean white = false;

    SearchOffsetListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (activity.getSupportActionBar() == null) {
            return;
        }
        // The remaining scroll is range plus offset, and the offset is zero or negative. Example:
        // with a range of 500 and an action bar of 150, an offset of -350 leaves 150 and turns the
        // arrow white, while -349 leaves 151 and keeps it primary.
        boolean nearCollapsed = appBarLayout.getTotalScrollRange() + verticalOffset <= activity.actionBarHeight;
        if (nearCollapsed && !white) {
            white = true;
            activity.getSupportActionBar().setHomeAsUpIndicator(activity.backArrowWhite);
        } else if (!nearCollapsed && white) {
            white = false;
            activity.getSupportActionBar().setHomeAsUpIndicator(activity.backArrowPrimary);
        }
    }
}
