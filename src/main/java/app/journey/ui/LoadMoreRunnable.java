/*
 * Shows the feed adapter's loading footer. TravelFeedScrollListener.loadMore posts it to the
 * RecyclerView so it runs after the current scroll callback.
 */
package app.journey.ui;

class LoadMoreRunnable implements Runnable {
    final TravelFeedScrollListener listener;

    LoadMoreRunnable(TravelFeedScrollListener travelFeedScrollListener) {
        listener = travelFeedScrollListener;
    }

    @Override public void run() {
        listener.fragment.adapter.showFooter();
    }
}
