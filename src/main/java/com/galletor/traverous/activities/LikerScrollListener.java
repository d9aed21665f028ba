/*
 * Pages LikerActivity's list as it scrolls, reading the activity's loading and endReached fields
 * to decide when to ask for more.
 */
package com.galletor.traverous.activities;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.deeplink.EndlessScrollListener;

class LikerScrollListener extends EndlessScrollListener {
    final LikerActivity activity;

    LikerScrollListener(LikerActivity likerActivity, LinearLayoutManager linearLayoutManager) {
        super(linearLayoutManager);
        activity = likerActivity;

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
        // The footer is posted to run after the current scroll callback returns, and loadLikers
        // starts the next fetch straight away.
        activity.recyclerView.post(new AddFooterRunnable(this));
        activity.loadLikers();
    }

}
