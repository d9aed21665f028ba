/*
 * Adds the loading footer to the likers list when run, reaching the adapter through the scroll
 * listener's activity.
 */
package com.galletor.traverous.activities;

class AddFooterRunnable implements Runnable {

    final LikerScrollListener listener;

    AddFooterRunnable(LikerScrollListener likerScrollListener) {
        listener = likerScrollListener;
    }

    @Override
    public void run() {
        // Runs after loadMore returns, because it is posted to the RecyclerView's queue.
        listener.activity.adapter.addFooter();

    }
}
