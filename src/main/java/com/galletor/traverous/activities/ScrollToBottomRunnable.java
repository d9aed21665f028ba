/*
 * Scrolls PostCommentsActivity's comment list smoothly to its last item, reading the adapter and
 * the recycler through package-private fields; nothing happens while the list is empty.
 */
package com.galletor.traverous.activities;

class ScrollToBottomRunnable implements Runnable {
    final PostCommentsActivity activity;

    ScrollToBottomRunnable(PostCommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Scrolls to the last adapter item, so it has to run after the new item has been added.
        if (activity.commentsAdapter.getItemCount() > 0) {
            activity.commentsRecycler.smoothScrollToPosition(activity.commentsAdapter.getItemCount() - 1);
        }
    }
}
