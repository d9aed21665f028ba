/*
 * Adapts the endless-scroll helper to ViewCollectionActivity. The loading and last-page checks
 * read the activity's loading and endReached fields live on each call, so the activity must keep
 * both fields current for paging to start and stop.
 */
package com.galletor.traverous.activities;

import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.deeplink.EndlessScrollListener;

class CollectionScrollListener extends EndlessScrollListener {
    final ViewCollectionActivity activity;

    CollectionScrollListener(ViewCollectionActivity viewCollectionActivity, LinearLayoutManager linearLayoutManager) {
        super(linearLayoutManager);
        activity = viewCollectionActivity;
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
        Log.d("test", "load more");
    }
}
