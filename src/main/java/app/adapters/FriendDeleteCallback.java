/*
 * Receives the outcome of a Parse background delete made from a profile header. With no exception
 * it marks the given user and the adapter's first item NOTFRIEND, shows the add icon on the follow
 * button and redraws position 0. Otherwise it only shows a retry toast.
 */
package app.adapters;

import android.widget.Toast;

import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.traverous.R;

import app.model2.Journey;

class FriendDeleteCallback implements DeleteCallback {
    final Journey user;
    final ProfileAdapter.HeaderViewHolder holder;

    FriendDeleteCallback(ProfileAdapter.HeaderViewHolder holder, Journey user) {
        this.holder = holder;
        this.user = user;
    }

    @Override
    public void done(ParseException e) {
        if (e == null) {
            // Both the passed user and list item 0 are updated, and item 0 must be a Journey or
            // the cast on the next line throws ClassCastException.
            this.user.setVisibility(Journey.Visibility.NOTFRIEND);
            ((Journey) holder.adapter.items.get(0)).setVisibility(Journey.Visibility.NOTFRIEND);
            try {
                holder.followButton.setImageResource(R.drawable.fab_add);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            holder.adapter.notifyItemChanged(0);
            return;
        }
        Toast.makeText(holder.adapter.context, "Please try again.", Toast.LENGTH_LONG).show();
    }
}
