/*
 * Shows follow invitations as rows with an avatar, a text line and accept and reject buttons. A
 * tap on accept or reject first sets a local flag and rebinds the row, which swaps the button for
 * a spinner and disables both buttons. It then saves a new "state" on the matching Parse "Request"
 * object in the background. When the save answers, the row is dropped and a
 * FollowRequestAnsweredEvent is posted, or the flag is cleared so the buttons return. The adapter
 * and its holders share one list, which both read and change.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseObject;
import com.galletor.traverous.activities.ProfileActivity;
import com.traverous.R;

import de.hdodenhof.circleimageview.CircleImageView;

import app.model.FollowRequestAnsweredEvent;
import app.model2.Invitation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class FollowRequestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    private Context context;
    private final RequestManager imageLoader;
    /**
     * The caller's list is stored as given, not copied, so removals made in the save callbacks
     * also change the caller's list. Any change made elsewhere must be followed by a notify call.
     */
    private ArrayList<Invitation> requests;

    public FollowRequestAdapter(Context context, ArrayList<Invitation> invitations) {
        this.context = context;
        this.requests = invitations;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One Glide request manager is taken from the given context and reused for every avatar
        // load.
        imageLoader = Glide.with(context);
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    @Override
    public int getItemViewType(int position) {
        Invitation invitation = requests.get(position);
        // Both branches return 0, so every row gets type 0 whatever its status.
        if (invitation.getStatus() == Invitation.Status.DEFAULT) {
            return 0;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Only type 0 is bound; a holder of any other type would be left as it was.
        int type = getItemViewType(position);
        if (type == 0) {
            bindRequest(viewHolder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (type) {
            case 0:
                View view = inflater.inflate(R.layout.item_follow_request, parent, false);
                viewHolder = new FollowRequestHolder(view);
                break;
            default:
                // After this log the method returns null, but getItemViewType only ever produces
                // 0.
                Log.e("FollowRequestAdapter", "type not supported");
        }
        return viewHolder;
    }

    private void bindRequest(RecyclerView.ViewHolder viewHolder, int position) {
        FollowRequestHolder holder = (FollowRequestHolder) viewHolder;
        final Invitation invitation = requests.get(position);

        // While either flag is set, both buttons ignore taps, so one invitation cannot start a
        // second save while the first is in flight. The flags are checked on every bind, because
        // holders are recycled between rows.
        if (invitation.isAccepted() || invitation.isDeclined()) {
            holder.rejectButton.setClickable(false);
            holder.acceptButton.setClickable(false);
        } else {
            holder.rejectButton.setClickable(true);
            holder.acceptButton.setClickable(true);
        }
        // The main text names the recipient and the second line shows the note. getAttempts() is
        // passed straight in as the avatar border color, so it is used as a color int.
        holder.contentView.setText(invitation.getRecipient() + " wants to follow you.");
        holder.dateView.setText(invitation.getNote());
        holder.avatarView.setBorderColor(invitation.getAttempts());

        // When getMessage() is null, the bundled ic_avatar drawable is loaded instead. This also
        // replaces any image a recycled holder still shows.
        if (invitation.getMessage() != null) {
            imageLoader.load(invitation.getMessage())
                    .into(holder.avatarView);
        } else {
            imageLoader.load(R.drawable.ic_avatar)
                    .into(holder.avatarView);
        }

        if (invitation.isAccepted()) {
            // INVISIBLE keeps the button's space in the layout, while the spinner is GONE when
            // idle.
            holder.acceptButton.setVisibility(View.INVISIBLE);
            holder.acceptProgress.setVisibility(View.VISIBLE);
        } else {
            holder.acceptButton.setVisibility(View.VISIBLE);
            holder.acceptProgress.setVisibility(View.GONE);
        }

        if (invitation.isDeclined()) {
            holder.rejectButton.setVisibility(View.INVISIBLE);
            holder.rejectProgress.setVisibility(View.VISIBLE);
        } else {
            holder.rejectButton.setVisibility(View.VISIBLE);
            holder.rejectProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Being an inner class, the holder reads the adapter's list and context and calls its notify
     * methods directly.
     */
    private class FollowRequestHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        CircleImageView avatarView;
        TextView contentView;
        TextView dateView;
        ImageButton acceptButton;
        ImageButton rejectButton;
        ProgressBar acceptProgress;
        ProgressBar rejectProgress;

        public FollowRequestHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.img_follow_user);
            contentView = itemView.findViewById(R.id.txt_follow_content);
            dateView = itemView.findViewById(R.id.txt_follow_date);
            acceptProgress = itemView.findViewById(R.id.prog_accept);
            rejectProgress = itemView.findViewById(R.id.prog_reject);
            acceptButton = itemView.findViewById(R.id.imgbtn_accept);
            rejectButton = itemView.findViewById(R.id.imgbtn_reject);

            avatarView.setOnClickListener(this);
            acceptButton.setOnClickListener(this);
            rejectButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.img_follow_user:
                    // Each branch reads the adapter position at click time and does nothing on
                    // NO_POSITION, for example while the row is being removed.
                    int position = getAdapterPosition();

                    if (position != RecyclerView.NO_POSITION) {
                        Intent i = new Intent(context, ProfileActivity.class);
                        Invitation invitation = requests.get(position);
                        // The profile screen receives the sender's id under "parseUserId".
                        i.putExtra("parseUserId", invitation.getSender());
                        context.startActivity(i);
                    }
                    break;
                case R.id.imgbtn_accept:
                    int layoutPosition = getAdapterPosition();

                    if (layoutPosition != RecyclerView.NO_POSITION) {
                        Invitation invitation = requests.get(layoutPosition);
                        // The flag is set and the row rebound before the save starts, so the
                        // spinner shows and both buttons are disabled before any network answer
                        // can arrive.
                        invitation.setAccepted(true);
                        notifyItemChanged(layoutPosition);
                        accept(layoutPosition);
                    }
                    break;
                case R.id.imgbtn_reject:
                    int itemPosition = getAdapterPosition();
                    if (itemPosition != RecyclerView.NO_POSITION) {
                        Invitation invitation = requests.get(itemPosition);
                        invitation.setDeclined(true);
                        notifyItemChanged(itemPosition);
                        reject(itemPosition);
                    }
                    break;
            }
        }

        private void accept(final int clickedPosition){
            // The invitation is captured before the save starts, and its row is looked up again
            // when the save answers, since rows above it may have gone meanwhile (-1: the list
            // was refreshed and no longer shows it).
            final Invitation request = requests.get(clickedPosition);
            // createWithoutData makes a reference to an existing Request object by the id from
            // getReply(), so only the "state" field put on it is sent.
            ParseObject inviteObj = ParseObject.createWithoutData("Request", request.getReply());
            inviteObj.put("state", "accepted");
            inviteObj.saveInBackground((e) -> {
                int position = requests.indexOf(request);
                // An "Object not found" error is handled like success: the row is dropped and a
                // FollowRequestAnsweredEvent is posted. Any other error clears the flag and rebinds the row,
                // which brings the buttons back.
                if (e == null || e.getMessage().contains("Object not found")) {
                    if (position != -1) {
                        requests.remove(position);
                        notifyItemRemoved(position);
                    }
                    EventBus.getDefault().post(new FollowRequestAnsweredEvent());
                } else {
                    request.setAccepted(false);
                    if (position != -1) {
                        notifyItemChanged(position);
                    }
                }
            });
        }

        /**
         * Mirrors accept with the "rejected" state and the declined flag. It follows the same
         * "Object not found" rule and looks the row up again the same way.
         */
        private void reject(final int clickedPosition){
            final Invitation request = requests.get(clickedPosition);
            final ParseObject inviteObj = ParseObject.createWithoutData("Request", request.getReply());
            inviteObj.put("state", "rejected");
            inviteObj.saveInBackground((e) -> {
                int position = requests.indexOf(request);
                if (e == null || e.getMessage().contains("Object not found")) {
                    if (position != -1) {
                        requests.remove(position);
                        notifyItemRemoved(position);
                    }
                    EventBus.getDefault().post(new FollowRequestAnsweredEvent());
                } else {
                    request.setDeclined(false);
                    if (position != -1) {
                        notifyItemChanged(position);
                    }
                }
            });
        }

    }
}
