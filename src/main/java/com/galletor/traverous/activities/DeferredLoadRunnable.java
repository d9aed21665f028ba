package com.galletor.traverous.activities;

class DeferredLoadRunnable implements Runnable {

    final LikerScrollListener listener;

    DeferredLoadRunnable(LikerScrollListener likerScrollListener) {
        listener = likerScrollListener;
    }

    @Override
    public void run() {
        // Runs after loadMore returns, because it is posted to the RecyclerView's queue.
        listener.activity.adapter.addFooter();

    }
}
