/*
 * Completes a like toggle started from a profile row. On success, done looks the Trip up in the
 * holder's adapter list. It then changes the post reference directly, setting its draft flag and
 * moving its start time by one, and rebinds the row at the found position. On error it only logs,
 * and nothing is saved to the server here.
 */
package app.adapters;

import android.util.Log;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import app.model2.Trip;

import java.util.Map;

/**
 * Applies a like or unlike result from the server to the local post and its row.
 */
class ProfileLikeCallback implements FunctionCallback<Map<String, Object>> {
    /**
     * Gives access to the adapter whose items are searched and which is notified.
     */
    final ProfileAdapter.JourneyViewHolder holder;
    final Trip post;

    ProfileLikeCallback(ProfileAdapter.JourneyViewHolder holder, Trip post) {
        this.holder = holder;
        this.post = post;
    }

    @Override
    public void done(Map<String, Object> object, ParseException e) {
        if (e == null) {
            Log.d("UserJourneys", "Object: " + object);

            // Looks the post up again because the list may have changed while the call ran; -1
            // means it is gone.
            int position = holder.adapter.items.indexOf(post);
            if (position != -1) {
                // "liked" adds one to the count and "unliked" subtracts one; any other message
                // changes nothing.
                if (object.get("message").toString().equals("liked")) {
                    post.setDraft(true);
                    // A start time of 7 becomes 8.
                    post.setStartTime(post.getStartTime() + 1);
                    holder.adapter.notifyItemChanged(position);

                } else if (object.get("message").toString().equals("unliked")) {

                    post.setDraft(false);
                    post.setStartTime(post.getStartTime() - 1);
                    holder.adapter.notifyItemChanged(position);
                }
            }
        } else {
            e.printStackTrace();
            Log.d("UserJourneys", "Exception: " + e.toString());
        }
    }
}
