package com.galletor.traverous.activities;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import app.model2.Itinerary;

/**
 * Callback present when a new comment is send
 */
class CommentSaveCallback2 implements SaveCallback {
    final CommentsActivity activity;
    final Itinerary listener;
    final ParseObject comment;

    CommentSaveCallback2(CommentsActivity activity, Itinerary listener, ParseObject comment) {
        this.activity = activity;
        this.listener = listener;
        this.comment = comment;
    }

    @Override
    public void done(ParseException e) {
        if (e == null) {
            listener.setVersion(1);
            listener.setTitle(comment.getObjectId());
            listener.setDate(comment.getCreatedAt());
        } else {
            listener.setVersion(2);
        }
        // Assumes the sent comment is still the last entry in the list. Clearing sending lets the
        // next comment be sent.
        activity.adapter.notifyItemChanged(activity.comments.size() - 1);
        activity.scrollToBottom();
        activity.sending = false;
    }
}
