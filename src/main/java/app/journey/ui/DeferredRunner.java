package app.journey.ui;

/**
 * Calls loadMore() on the owner's fragment loader when it is run.
 */
class DeferredRunner implements Runnable {

    final NotificationScrollListener owner;

    DeferredRunner(NotificationScrollListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.fragment.loader.loadMore();
    }
}
