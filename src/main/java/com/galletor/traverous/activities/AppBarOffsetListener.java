/*
 * Follows the app bar's offset while it scrolls and switches the screen between its collapsed and
 * expanded looks, touching the views only when that state flips.
 */
package com.galletor.traverous.activities;

import android.view.View;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Shows the journey name in the action bar once the app bar is fully collapsed and hides it (with
 * the overlay buttons shown again) as soon as the app bar opens.
 */
class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {
    final ViewJourneyActivity activity;
    /**
     * Whether the collapsed state was applied last, so each change of state acts only once.
     */
    private boolean collapsed = false;

    AppBarOffsetListener(ViewJourneyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset runs from 0 when fully open down to minus the total scroll range when
        // collapsed. Example: with range 300, offset -300 counts as collapsed and -299 does not.
        boolean nowCollapsed = Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange();
        if (nowCollapsed && !collapsed) {
            collapsed = true;
            activity.showActionBarTitle();
            activity.buttonsHeader.setVisibility(View.INVISIBLE);
        } else if (!nowCollapsed && collapsed) {
            collapsed = false;
            activity.hideActionBarTitle();
            activity.buttonsHeader.setVisibility(View.VISIBLE);
        }
    }
}
