/*
 * Runnable that smoothly scrolls the comments list of a CommentsActivity to the last adapter
 * position when run.
 */
package com.galletor.traverous.activities;

class CommentsScrollToBottomRunnable implements Runnable {
    final CommentsActivity activity;

    CommentsScrollToBottomRunnable(CommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.commentsRecycler.smoothScrollToPosition(activity.adapter.getItemCount() - 1);
    }
}
