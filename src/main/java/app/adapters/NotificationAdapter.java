/*
 * Shows notification items in a RecyclerView with one row type per action: likes and comments get
 * their own layouts, shares and any other action get empty rows, and a footer row can be appended
 * last. Tapping a like or comment row marks the item read on its target object, saved with
 * saveEventually, and on the local item. It then opens LikerActivity or CommentsActivity and
 * rebinds the row so its background turns white. The footer is a placeholder NotificationItem in
 * the same items list, marked by footerVisible, so showFooter and hideFooter change the list and
 * its size.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.model2.NotificationItem;

import com.galletor.traverous.activities.CommentsActivity;
import com.galletor.traverous.activities.LikerActivity;
import com.traverous.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final LayoutInflater inflater;
    private List<NotificationItem> items = new ArrayList<>();
    private RequestManager imageLoader;
    /**
     * When true, the last element of items is the placeholder added by showFooter, and
     * getItemViewType reports it as type 5.
     */
    private boolean footerVisible = false;

    private class LikeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView avatar;
        private TextView contentText, dateText;
        private View layout;

        public LikeViewHolder(final View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.notification_like_layout);
            avatar = itemView.findViewById(R.id.img_notification_user);
            contentText = itemView.findViewById(R.id.txt_notification_content);
            dateText = itemView.findViewById(R.id.txt_notification_date);
            layout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is NO_POSITION once the row has been removed or while a full data
            // change awaits layout, so the guard keeps items.get from reading a stale index.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                NotificationItem item = items.get(position);
                // The read state is set both on the target and on the local item so that the
                // rebind at notifyItemChanged shows the white background at once, without waiting
                // for the queued save.
                item.getTarget().put("state", "read");
                item.getTarget().saveEventually();
                item.setReadState("read");

                // The context must be an Activity, because the transition override after
                // startActivity casts it.
                Intent i = new Intent(context, LikerActivity.class);
                i.putExtra("objectId", item.getObjectId());
                i.putExtra("title", item.getAffectedObjectTitle());
                context.startActivity(i);
                ((Activity) context).overridePendingTransition(R.anim.up_from_bottom, R.anim.no_anim);

                notifyItemChanged(position);
            }
        }
    }

    /**
     * Same click handling as LikeViewHolder, but opens CommentsActivity with a commentBelong extra
     * of 1.
     */
    private class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView avatar;
        private TextView contentText, dateText;
        private View layout;

        public CommentViewHolder(final View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.notification_comment_layout);
            avatar = itemView.findViewById(R.id.img_notification_user);
            contentText = itemView.findViewById(R.id.txt_notification_content);
            dateText = itemView.findViewById(R.id.txt_notification_date);
            layout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                NotificationItem item = items.get(position);
                item.getTarget().put("state", "read");
                item.getTarget().saveEventually();
                item.setReadState("read");

                Intent i = new Intent(context, CommentsActivity.class);
                i.putExtra("commentBelong", 1);
                i.putExtra("objectId", item.getObjectId());
                i.putExtra("title", item.getAffectedObjectTitle());
                context.startActivity(i);

                ((Activity) context).overridePendingTransition(R.anim.up_from_bottom, R.anim.no_anim);
                notifyItemChanged(position);
            }
        }
    }

    /**
     * Keeps the caller's list itself, so showFooter and hideFooter change that same list, and the
     * Glide request manager is bound to the given context.
     */
    public NotificationAdapter(List<NotificationItem> items, Context context) {
        this.items = items;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = Glide.with(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer check comes first, so the placeholder item is never switched on by action
        // type; with four items and the footer shown, position 3 returns 5.
        if ((position == items.size() - 1) && footerVisible) {
            return 5;
        }
        // The action type must be non-null, since a switch on a null String throws
        // NullPointerException.
        String type = items.get(position).getActionType();
        switch (type) {
            case "liked":
                return 1;
            case "commented":
                return 2;
            case "shared":
                return 3;
            default:
                return 4;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only types 1, 2 and 5 are bound here. Types 3 and 4 are empty rows and get no binding.
        switch (getItemViewType(position)) {
            case 1:
                bindLikeHolder(holder, position);
                break;
            case 2:
                bindCommentHolder(holder, position);
                break;
            case 5:
                bindFooterHolder(holder);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1: {
                View view = inflater.inflate(R.layout.notification_like_list_item, parent, false);
                holder = new LikeViewHolder(view);
                break;
            }
            case 2: {
                View view = inflater.inflate(R.layout.notification_comment_list_item, parent, false);
                holder = new CommentViewHolder(view);
                break;
            }
            case 3:
            case 4:
                // Shared and other actions have no layout of their own and get an empty row.
                holder = new FooterViewHolder(new View(context));
                break;
            case 5: {
                View view = inflater.inflate(R.layout.footer_travel_feed, parent, false);
                holder = new FooterViewHolder(view);
                break;
            }
            default:
                Log.e("NotifRecyclerAdapter", "type not supported");
                break;
        }
        return holder;
    }

    /**
     * The flag is set before the placeholder is added and notifyItemInserted is sent, so the new
     * last position already reads as type 5; with 10 items the add makes 11 and index is 10. The
     * size check is always true after the add.
     */
    public void showFooter() {
        footerVisible = true;
        NotificationItem noti = new NotificationItem();
        items.add(noti);
        int index = 0;
        if (items.size() > 0) {
            index = items.size() - 1;
        }
        Log.d("test", index + "");
        notifyItemInserted(index);
    }

    /**
     * Removes whatever element is last, which is the placeholder only if nothing was appended to
     * items after showFooter; with 11 items, index is 10.
     */
    public void hideFooter() {
        if (!footerVisible) return;
        footerVisible = false;
        int index = items.size() - 1;
        NotificationItem p = items.get(index);
        if (p != null) {
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * The footer layout carries no per-item data, so binding only casts the holder.
     */
    private void bindFooterHolder(RecyclerView.ViewHolder holder) {
        FooterViewHolder fholder = (FooterViewHolder) holder;
    }

    /**
     * Fills the comment row from the item at position; bindLikeHolder does the same for the like
     * row.
     */
    private void bindCommentHolder(RecyclerView.ViewHolder holder, int position) {
        CommentViewHolder holder1 = (CommentViewHolder) holder;
        NotificationItem item = items.get(position);
        holder1.contentText.setText(item.getDisplayText());
        holder1.dateText.setText(item.getRelativeTime(context));

        // getMessage supplies the avatar image source; a null value loads the bundled ic_avatar
        // instead, which also replaces any image left from the recycled holder's previous row.
        if (item.getMessage() != null) {
            imageLoader.load(item.getMessage())
                    .into(holder1.avatar);
        } else {
            imageLoader.load(R.drawable.ic_avatar)
                    .into(holder1.avatar);
        }

        // Only the exact state "unread" gets the screen background color and every other state
        // gets white; the read state must be non-null because equals is called on it.
        if (item.getReadState().equals("unread")) {
            holder1.layout.setBackgroundColor(ContextCompat.getColor(context, R.color.screen_bg_color));
        } else {
            holder1.layout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }
    }

    private void bindLikeHolder(RecyclerView.ViewHolder holder, int position) {
        LikeViewHolder holder1 = (LikeViewHolder) holder;
        NotificationItem item = items.get(position);

        holder1.contentText.setText(item.getDisplayText());
        holder1.dateText.setText(item.getRelativeTime(context));

        if (item.getMessage() != null) {
            imageLoader.load(item.getMessage())
                    .into(holder1.avatar);
        } else {
            imageLoader.load(R.drawable.ic_avatar)
                    .into(holder1.avatar);
        }

        if (item.getReadState().equals("unread")) {
            holder1.layout.setBackgroundColor(ContextCompat.getColor(context, R.color.screen_bg_color));
        } else {
            holder1.layout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }
    }

    /**
     * Wraps both the inflated footer and the bare empty views of types 3 and 4.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {
        private FooterViewHolder(final View itemView) {
            super(itemView);
        }
    }

}
