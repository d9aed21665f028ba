/*
 * Adds the pending comment row to the comments adapter when run, reaching the adapter through the
 * scroll listener's activity.
 */
package com.galletor.traverous.activities;

class AddPendingCommentRunnable implements Runnable {

    final CommentsEndlessScrollListener listener;

    AddPendingCommentRunnable(CommentsEndlessScrollListener listener) {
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
