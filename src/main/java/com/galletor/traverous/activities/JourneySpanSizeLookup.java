package com.galletor.traverous.activities;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * The media grid has 3 spans. The header (view type 2) fills a row; images and videos take one
 * column each.
 */
class JourneySpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    final ViewJourneyActivity activity;

    JourneySpanSizeLookup(ViewJourneyActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getSpanSize(int position) {
        // Before the grid adapter exists, every position takes one span.
        if (activity.gridAdapter == null) {
            return 1;
        }
        return activity.gridAdapter.getItemViewType(position) == 2 ? 3 : 1;
    }
}
