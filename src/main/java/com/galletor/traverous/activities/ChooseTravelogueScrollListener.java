/*
 * Adapts EndlessScrollListener to ChooseTravelogueActivity: it reads the activity's loading and
 * endReached flags to decide whether more items may be fetched, and fetches them by calling
 * loadJourneys.
 */
package com.galletor.traverous.activities;

import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.deeplink.EndlessScrollListener;

class ChooseTravelogueScrollListener extends EndlessScrollListener {

    final ChooseTravelogueActivity activity;

    ChooseTravelogueScrollListener(ChooseTravelogueActivity activity, LinearLayoutManager layoutManager) {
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
        Log.d("test", "load more");
        activity.loadJourneys();
    }
}
