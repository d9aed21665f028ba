/*
 * On success it copies the saved object's id and creation date into the comment; on failure it
 * sets the comment's version to 2. Either way it refreshes the last list row, scrolls to the
 * bottom and clears the activity's sending flag.
 */
package com.galletor.traverous.activities;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import app.model2.Itinerary;

/**
 * Marks a comment sent from CommentsActivity as saved or failed once its save ends.
 */
class JourneyCommentSaveCallback implements SaveCallback {
    final CommentsActivity activity;
    final Itinerary comment;
    final ParseObject commentObject;

    JourneyCommentSaveCallback(CommentsActivity activity, Itinerary comment, ParseObject commentObject) {
        this.activity = activity;
        this.comment = comment;
        this.commentObject = commentObject;
    }

    @Override
    public void done(ParseException e) {
        if (e == null) {
            comment.setVersion(CommentStatus.SAVED);
            comment.setTitle(commentObject.getObjectId());
            comment.setDate(commentObject.getCreatedAt());
        } else {
            comment.setVersion(2);
        }
        // Refreshes only the last row, which assumes the comment being saved is still last in the
        // list.
        activity.adapter.notifyItemChanged(activity.comments.size() - 1);
        activity.scrollToBottom();
        activity.sending = false;
    }
}
