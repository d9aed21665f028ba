package com.galletor.traverous.activities;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the activity's selected timeline index on the first fully visible row once the timeline
 * stops scrolling. toggleMedia resets it to -1.
 */
class JourneyScrollListener extends RecyclerView.OnScrollListener {
    final ViewJourneyActivity activity;
    private final LinearLayoutManager layoutManager;

    JourneyScrollListener(ViewJourneyActivity activity, LinearLayoutManager layoutManager) {
        this.activity = activity;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Only the timeline list is tracked; in grid mode the positions are media, not rows.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getLayoutManager() == layoutManager) {
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position != RecyclerView.NO_POSITION) {
                activity.selectedIndex = position;
            }
        }
    }
}
