package com.galletor.traverous.activities;

class ScrollToBottomRunnable2 implements Runnable {
    final CommentsActivity activity;

    ScrollToBottomRunnable2(CommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Scrolls to the last adapter item, so it has to run after the new item has been added.
        activity.commentsRecycler.smoothScrollToPosition(activity.adapter.getItemCount() - 1);
    }
}
