package app.journey.ui;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

// smooth scroller that snaps the target view to the start
class NonScrollableLayoutManager extends LinearSmoothScroller {
    final JourneyOverviewFragment parent;
    NonScrollableLayoutManager(JourneyOverviewFragment parent, Context context) {
        super(context);
        this.parent = parent;
    }
    @Override
    protected int getVerticalSnapPreference()
    {
        // -1 equals LinearSmoothScroller.SNAP_TO_START. Only vertical scrolls are affected;
        // horizontal ones keep the default.
        return -1;
    }
}
