package app.journey.ui;

/**
 * DiscoverScrollListener.loadMore posts this on the feed container's queue.
 */
class LoadMoreRunnable2 implements Runnable{
    final DiscoverScrollListener owner;

    LoadMoreRunnable2(DiscoverScrollListener listener) {
        this.owner = listener;
    }

    @Override
    public void run() {
    }
}
