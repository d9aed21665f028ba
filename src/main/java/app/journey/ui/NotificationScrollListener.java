package app.journey.ui;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.deeplink.EndlessScrollListener;

class NotificationScrollListener extends EndlessScrollListener {

    final NotificationsFragment fragment;

    NotificationScrollListener(NotificationsFragment fragment, LinearLayoutManager mLayoutManager) {
        super(mLayoutManager);
        this.fragment = fragment;
    }

    @Override
    public boolean isLoading() {
        return fragment.loading;
    }

    @Override
    public boolean isLastPage() {
        return fragment.endReached;
    }

    /**
     * Posts a DeferredRunner (shows the footer) to the list's queue, then starts the next page query right away.
     */
    @Override
    public void loadMore() {
        fragment.recyclerView.post(new DeferredRunner(this));
        fragment.loadNotifications();
    }
}
