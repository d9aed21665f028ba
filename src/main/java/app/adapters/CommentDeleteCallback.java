package app.adapters;

import com.parse.DeleteCallback;
import com.parse.ParseException;

import app.model2.Itinerary;

/**
 * Removes the deleted comment's row once the delete call succeeds; after a failure the row stays.
 */
class CommentDeleteCallback implements DeleteCallback {
    final CommentsAdapter.CommentHolder holder;
    final Itinerary comment;

    CommentDeleteCallback(CommentsAdapter.CommentHolder holder, Itinerary comment) {
        this.holder = holder;
        this.comment = comment;
    }

    @Override
    public void done(ParseException e) {
        if (e != null) {
            return;
        }
        // Read the index before removing, because remove shifts later rows up.
        int position = holder.adapter.comments.indexOf(comment);
        holder.adapter.comments.remove(comment);
        holder.adapter.notifyItemRemoved(position);
    }
}
