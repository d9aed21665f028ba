/*
 * Connects the endless-scroll base class to the discover fragment. The fragment's loading and
 * endReached flags decide whether more may load, and loadMore queues a DiscoverLoadMoreRunnable on
 * the feed container before asking for the next page of users.
 */
package app.journey.ui;

import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.deeplink.EndlessScrollListener;

class DiscoverScrollListener extends EndlessScrollListener {
    final DiscoverFragment owner;

    DiscoverScrollListener(DiscoverFragment fragment, LinearLayoutManager manager) {
        super(manager);
        this.owner = fragment;
    }

    @Override
    public boolean isLoading() {
        return this.owner.loading;
    }

    @Override
    public boolean isLastPage() {
        return this.owner.endReached;
    }

    @Override
    public void loadMore() {
        Log.d("test", "load more");
        this.owner.feedContainer.post(new DiscoverLoadMoreRunnable(this));
        this.owner.loadSuggestions();
    }
}
