package com.galletor.traverous.activities;

class CommentsScrollRunnable implements Runnable {

    final CommentsEndlessScrollListener listener;

    CommentsScrollRunnable(CommentsEndlessScrollListener listener) {
        this.listener = listener;
    }

    /**
     * Posted through commentsRecycler.post, so the loading row is shown on the UI thread.
     */
    @Override
    public void run() {
        listener.activity.adapter.addPendingComment();
    }
}
