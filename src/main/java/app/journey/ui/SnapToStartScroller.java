/*
 * Smoothly scrolls to a target position, then lines the target's top edge up with the list's top
 * padding edge instead of moving it the least distance needed.
 */
package app.journey.ui;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

// smooth scroller that snaps the target view to the start
class SnapToStartScroller extends LinearSmoothScroller {
    final JourneyOverviewFragment parent;
    SnapToStartScroller(JourneyOverviewFragment parent, Context context) {
        super(context);
        this.parent = parent;
    }
    @Override
    protected int getVerticalSnapPreference()
    {
        // Only vertical scrolls are affected; horizontal ones keep the default.
        return SNAP_TO_START;
    }
}
