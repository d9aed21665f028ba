/*
 * A Runnable that keeps a reference to the DiscoverScrollListener passed to its constructor.
 */
package app.journey.ui;

/**
 * DiscoverScrollListener.loadMore posts this on the feed container's queue.
 */
class DiscoverLoadMoreRunnable implements Runnable{
    final DiscoverScrollListener owner;

    DiscoverLoadMoreRunnable(DiscoverScrollListener listener) {
        this.owner = listener;
    }

    @Override
    public void run() {
    }
}
