package com.galletor.traverous.activities;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.deeplink.EndlessScrollListener;

class CommentsEndlessScrollListener extends EndlessScrollListener {

    final CommentsActivity activity;

    CommentsEndlessScrollListener(CommentsActivity activity, LinearLayoutManager layoutManager, int visibleThreshold) {
        super(layoutManager, visibleThreshold);
        this.activity = activity;
    }

    /**
     * Reports activity.finished to the base class's isLoading check.
     */
    @Override
    public boolean isLoading() {
        return activity.finished;
    }

    /**
     * Reports loading or sending to the base class's isLastPage check.
     */
    @Override
    public boolean isLastPage() {
        return activity.loading || activity.sending;
    }

    /**
     * The loading row is posted first. CommentsLoadCallback hides it when the query returns.
     */
    @Override
    public void loadMore() {
        activity.commentsRecycler.post(new CommentsScrollRunnable(this));
        activity.loadComments();
    }
}
