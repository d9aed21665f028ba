/*
 * Connects EndlessScrollListener to SearchActivity's paging state: the loading and endReached
 * fields hold back further requests, and loadMore calls the search for the active mode.
 */
package com.galletor.traverous.activities;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.deeplink.EndlessScrollListener;

/**
 * Loads the next page of the current search, journeys or travellers, near the end of the list.
 */
class SearchScrollListener extends EndlessScrollListener {
    final SearchActivity activity;

    SearchScrollListener(SearchActivity activity, LinearLayoutManager layoutManager) {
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
        if (activity.searchMode == SearchActivity.SearchMode.JOURNEY) {
            activity.searchJourneys();
        } else if (activity.searchMode == SearchActivity.SearchMode.USER && activity.query != null) {
            activity.searchUsers(activity.query);
        }
    }
}
