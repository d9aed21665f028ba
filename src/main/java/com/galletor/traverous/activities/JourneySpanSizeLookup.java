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
        return activity.gridAdapter.getItemViewType(position) == 2 ? 3 : 1;
    }
}
