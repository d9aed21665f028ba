/*
 * Connects the endless-scroll base class to CommentsActivity. The activity's loading, sending and
 * finished flags decide whether another page may load, and loadMore posts an
 * AddPendingCommentRunnable to the comments list before starting loadComments.
 */
package com.galletor.traverous.activities;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.deeplink.EndlessScrollListener;

class CommentsEndlessScrollListener extends EndlessScrollListener {

    final CommentsActivity activity;

    CommentsEndlessScrollListener(CommentsActivity activity, LinearLayoutManager layoutManager, int triggerMode) {
        super(layoutManager, triggerMode);
        this.activity = activity;
    }

    /**
     * A page load or a comment being sent both hold off the next page.
     */
    @Override
    public boolean isLoading() {
        return activity.loading || activity.sending;
    }

    @Override
    public boolean isLastPage() {
        return activity.finished;
    }

    @Override
    public void loadMore() {
        // Being posted, the runnable runs on a later pass of the UI loop, after loadComments has
        // already been called.
        activity.commentsRecycler.post(new AddPendingCommentRunnable(this));
        activity.loadComments();
    }
}
