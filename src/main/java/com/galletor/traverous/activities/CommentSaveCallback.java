/*
 * Runs when a comment's background save to Parse ends and records the outcome on the comment
 * model.
 */
package com.galletor.traverous.activities;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import app.model2.Itinerary;

/**
 * Marks a posted comment as saved (version 1, with its server id and date) or failed (version 2)
 * once its save ends, and lets the next comment be posted.
 */
class CommentSaveCallback implements SaveCallback {
    final PostCommentsActivity activity;
    final Itinerary comment;
    final ParseObject commentObject;

    CommentSaveCallback(PostCommentsActivity activity, Itinerary comment, ParseObject commentObject) {
        this.activity = activity;
        this.comment = comment;
        this.commentObject = commentObject;
    }

    @Override
    public void done(ParseException e) {
        if (e == null) {
            comment.setVersion(CommentStatus.SAVED);
            // The server id goes into title, as in CommentsFindCallback, which also stores the
            // object id there.
            comment.setTitle(commentObject.getObjectId());
            comment.setDate(commentObject.getCreatedAt());
        } else {
            comment.setVersion(2);
        }
        // Cleared on both paths, so a failed save does not block the next post.
        activity.loading = false;
    }
}
