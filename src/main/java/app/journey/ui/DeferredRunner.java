package app.journey.ui;

/**
 * Shows the notifications footer; posted so the adapter is not changed inside a scroll callback.
 */
class DeferredRunner implements Runnable {

    final NotificationScrollListener owner;

    DeferredRunner(NotificationScrollListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.fragment.adapter.showFooter();
    }
}
