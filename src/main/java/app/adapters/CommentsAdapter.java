/*
 * Shows Itinerary records as comment rows in a RecyclerView, with an empty placeholder row at
 * index 0 while a comment is being posted. The adapter keeps the caller's list and changes it in
 * place; addPendingComment and removePendingComment work as a pair on index 0, kept in step with
 * pendingAdded. A long click on one's own comment opens an options dialog whose callback calls
 * deleteComment. CommentDeleteCallback then removes the row once the server delete succeeds, and a
 * plain click opens the author's profile.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.galletor.traverous.activities.ProfileActivity;
import com.galletor.traverous.ui.DialogUtils;
import com.traverous.R;

import de.hdodenhof.circleimageview.CircleImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import app.model2.Itinerary;

import java.util.List;

public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Kept by reference: the pending and delete paths change this same list, so any outside change
     * needs a matching notify call.
     */
    final List<Itinerary> comments;
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * True from addPendingComment until removePendingComment; while set, index 0 of comments is
     * the placeholder and gets view type 0.
     */
    private boolean pendingAdded = false;
    private RequestManager imageLoader;


    public CommentsAdapter(List<Itinerary> comments, Context context) {
        this.comments = comments;
        this.context = context;

        imageLoader = Glide.with(context);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Checked before the subtitle is read, so the placeholder's type comes from the flag alone
        // and not from its own fields.
        if (pendingAdded) {
            if (position == 0) {
                return 0;
            }
        }

        // Only "plain_comment" rows get a comment layout; view types are 0 for the placeholder, 1
        // for a comment and 2 for any other kind, which gets an empty row.
        switch (comments.get(position).getSubtitle()) {
            case "plain_comment":
                return 1;
            default:
                return 2;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The type is worked out again from the position; type 2 rows fall through with nothing to
        // bind.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0:
                bindFooter(viewHolder);
                break;
            case 1:
                bindComment(viewHolder, position);
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;

        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.footer_travel_feed, parent, false);
                viewHolder = new FooterHolder(view);
                break;
            case 1:
                view = inflater.inflate(R.layout.comment_list_item, parent, false);
                viewHolder = new CommentHolder(view);
                break;
            case 2:
                // Type 2 gets a bare View, so a non-comment entry takes a row but shows nothing.
                viewHolder = new FooterHolder(new View(context));
                break;
            default:
                Log.e("CommentsRecyclerAdapter", "type not supported");
        }

        return viewHolder;
    }

    /**
     * Shifts every existing comment down one position; notifyItemInserted(0) lets the list animate
     * the new top row.
     */
    public void addPendingComment() {
        this.pendingAdded = true;
        comments.add(0, new Itinerary());
        notifyItemInserted(0);
    }

    public void removePendingComment() {
        // Returns at once unless a placeholder was added, so a stray call cannot remove a real
        // comment at index 0.
        if (!pendingAdded) {
            return;
        }

        pendingAdded = false;
        Itinerary placeholder = comments.get(0);
        if (placeholder != null) {
            int position = 0;
            comments.remove(position);
            notifyItemRemoved(position);
        }
    }

    private void bindFooter(RecyclerView.ViewHolder viewHolder) {
        FooterHolder footer = ((FooterHolder) viewHolder);
    }

    private void bindComment(RecyclerView.ViewHolder viewHolder, int position) {
        CommentHolder commentHolder = ((CommentHolder) viewHolder);
        Itinerary comment = comments.get(position);

        commentHolder.content.setText(comment.getNote());
        // Relative time with one-second resolution; once the comment is older than a day, the date
        // part switches to an absolute date.
        commentHolder.date.setText(DateUtils.
                getRelativeDateTimeString(context, comment.getDate().getTime(),
                        DateUtils.SECOND_IN_MILLIS, DateUtils.DAY_IN_MILLIS, 0).
                toString());

        // The username view is filled from getImageUrl, and the avatar border colour from
        // getRating, which is passed as a colour int.
        commentHolder.username.setText(comment.getImageUrl());

        commentHolder.avatar.setBorderColor(comments.get(position).getRating());


        // progress state
        if (comment.getVersion() == 0) {
            // Version 0 shows the spinner, 2 shows the error icon and any other value hides both;
            // both views are set on every bind because holders are recycled.
            commentHolder.progressBar.setVisibility(View.VISIBLE);
            commentHolder.errorIcon.setVisibility(View.GONE);
        } else if (comment.getVersion() == 2) {
            commentHolder.progressBar.setVisibility(View.GONE);
            commentHolder.errorIcon.setVisibility(View.VISIBLE);
        } else {
            commentHolder.progressBar.setVisibility(View.GONE);
            commentHolder.errorIcon.setVisibility(View.GONE);
        }

        // load avatar
        if (comment.getCountry() != null) {
            // A non-null getCountry value is loaded as the avatar image; otherwise the bundled
            // ic_avatar drawable is loaded, which also replaces an image left over from a recycled
            // row.
            imageLoader
                    .load(comment.getCountry())
                    .into(commentHolder.avatar);
        } else {
            imageLoader
                    .load(Integer.valueOf(R.drawable.ic_avatar))
                    .into(commentHolder.avatar);
        }
    }

    private class FooterHolder extends RecyclerView.ViewHolder {
        private FooterHolder(View view) {
            super(view);
        }
    }

    class CommentHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener {
        /**
         * Gives CommentDeleteCallback, a separate class, access to this adapter's list and notify
         * calls.
         */
        final CommentsAdapter adapter = CommentsAdapter.this;
        private CircleImageView avatar;
        private TextView content;
        private TextView username;
        private TextView date;
        private ProgressBar progressBar;
        private AppCompatImageView errorIcon;

        public CommentHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.img_comment_user);
            errorIcon = view.findViewById(R.id.img_comment_error);
            username = view.findViewById(R.id.txt_comment_usrname);
            content = view.findViewById(R.id.txt_comment_content);
            date = view.findViewById(R.id.txt_comment_date);
            progressBar = view.findViewById(R.id.progress_comment);

            view.setOnLongClickListener(this);
            view.setOnClickListener(this);
        }

        final void deleteComment() {
            // NO_POSITION is returned while the row is being removed or the data is mid-update,
            // and in that case nothing is deleted.
            final int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                final Itinerary comment = comments.get(position);
                // Deletes the CommentJourney object whose id is the comment's getTitle value; the
                // callback finds the row again by object, because its position may have changed
                // before the delete finishes.
                ParseObject.createWithoutData("CommentJourney", comment.getTitle())
                        .deleteInBackground(new CommentDeleteCallback(this, comment));
            }
        }

        @Override
        public void onClick(View view) {
            final int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                final Itinerary comment = comments.get(position);
                // The profile is chosen by the object id of the comment's getJourney() value,
                // passed as parseUserId.
                Intent intent = new Intent(context, ProfileActivity.class);
                intent.putExtra("parseUserId", comment.getJourney().getObjectId());
                context.startActivity(intent);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Only the comment_layout view reacts, and the options dialog appears only when the
            // comment's getJourney object id equals the signed-in user's id.
            switch (view.getId()) {
                case R.id.comment_layout:
                    boolean ownComment = comments.get(getAdapterPosition()).getJourney().getObjectId().equals(ParseUser.getCurrentUser().getObjectId());
                    if (ownComment) {
                        DialogUtils.showResultDialog(new CommentOptionsCallback(this), R.array.comment_options, context);
                    }
                    break;

            }
            // not consumed, so a regular click may follow
            return false;
        }
    }

}
