/*
 * Adapts the generic endless-scroll listener to the followers screen. The loading and end-of-list
 * states come from the activity's flags, and each page request shows a footer and then starts the
 * next user load.
 */
package com.galletor.traverous.activities;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.deeplink.EndlessScrollListener;

class FollowersScrollListener extends EndlessScrollListener {

    final FollowersActivity activity;

    FollowersScrollListener(FollowersActivity activity, LinearLayoutManager layoutManager) {
        super(layoutManager);
        this.activity = activity;
    }

    @Override
    public boolean isLoading() {
        return activity.loading;
    }

    @Override
    public boolean isLastPage() {
        return activity.endReached;
    }

    @Override
    public void loadMore() {
        // Posted rather than called directly, so the footer is inserted after the current scroll
        // callback instead of in the middle of it.
        activity.recyclerView.post(() -> activity.adapter.addFooter());
        activity.loadUsers();
    }
}
