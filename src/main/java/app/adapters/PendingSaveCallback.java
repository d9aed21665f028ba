/*
 * Reacts to the save of a follow request on a profile header. On success it marks the saved
 * Journey and the adapter's first item as PENDING, switches the follow button to the pending icon
 * and redraws row 0; on failure it shows a retry toast.
 */
package app.adapters;

import android.widget.Toast;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.traverous.R;

import app.model2.Journey;

class PendingSaveCallback implements SaveCallback {
    final ProfileAdapter.HeaderViewHolder holder;
    final Journey submission;

    PendingSaveCallback(ProfileAdapter.HeaderViewHolder holder, Journey submission) {
        this.holder = holder;
        this.submission = submission;
    }

    @Override
    public void done(ParseException e) {
        if (e == null) {
            submission.setVisibility(Journey.Visibility.PENDING);
            ((Journey) holder.adapter.items.get(0)).setVisibility(Journey.Visibility.PENDING);
            try {
                holder.followButton.setImageResource(R.drawable.ic_pending);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            holder.adapter.notifyItemChanged(0);
        } else {
            Toast.makeText(holder.adapter.context, "Please try again.", Toast.LENGTH_LONG).show();
        }
    }
}
