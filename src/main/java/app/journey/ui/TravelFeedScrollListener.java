/*
 * Connects EndlessScrollListener to TravelFeedFragment's paging flags, reporting loading and
 * reachedEnd as the busy and last-page checks. When more rows are needed, it posts the loading
 * footer and starts the next page query, which continues from oldestDate.
 */
package app.journey.ui;

import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.deeplink.EndlessScrollListener;

class TravelFeedScrollListener extends EndlessScrollListener {

    final TravelFeedFragment fragment;

    TravelFeedScrollListener(TravelFeedFragment travelFeedFragment, LinearLayoutManager mLayoutManager) {
        super(mLayoutManager);
        fragment = travelFeedFragment;
    }

    @Override
    public boolean isLoading() {
        return fragment.loading;
    }

    @Override
    public boolean isLastPage() {
        return fragment.reachedEnd;
    }

    @Override
    public void loadMore() {
        Log.d("test","load more");
        // The footer insert is posted so it runs after the current scroll callback rather than
        // inside it.
        fragment.recyclerView.post(new LoadMoreRunnable(this));
        fragment.loadActivities();
    }
}
