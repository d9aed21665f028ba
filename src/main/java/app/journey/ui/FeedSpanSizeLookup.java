/*
 * Sizes grid cells in the four-span discover feed by the carousel adapter's view type. Types 1 and
 * 3 take a whole row and type 2 takes one span, so four type-2 items share a row.
 */
package app.journey.ui;

import androidx.recyclerview.widget.GridLayoutManager;

class FeedSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    final DiscoverFragment owner;

    FeedSpanSizeLookup(DiscoverFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public int getSpanSize(int position) {
        // Before the adapter exists, or after onDestroyView clears it, every position gets one
        // span.
        if (this.owner.feedAdapter == null) {
            return 1;
        }

        switch (this.owner.feedAdapter.getItemViewType(position)) {
            case 1:
                return 4;
            case 2:
                return 1;
            case 3:
                return 4;
            default:
                return -1;
        }
    }
}
