/*
 * Lists users as rows showing a name, an "@" username and an avatar; a tap opens that user's
 * profile. A loading footer is kept as an empty Liker appended to the list itself, and hasFooter
 * marks that the last element is that footer. addFooter appends it and removeFooter takes it away,
 * so removeFooter should come before new likers are appended. Otherwise the empty Liker would be
 * bound as an ordinary row.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galletor.traverous.activities.ProfileActivity;
import com.traverous.R;

import com.bumptech.glide.Glide;
import app.model2.Liker;

import java.util.List;

public class LikerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * True only while the list's last element is the footer placeholder.
     */
    private boolean hasFooter = false;
    private final Context context;
    /**
     * Public and shared with callers, who must call a notify method after any change they make.
     */
    public List<Liker> likers;
    private final LayoutInflater inflater;

    public LikerAdapter(List<Liker> likers, Context context) {
        this.likers = likers;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void removeFooter() {
        if (!hasFooter) {
            return;
        }
        hasFooter = false;
        // Removes the last element, which hasFooter marks as the footer.
        int position = likers.size() - 1;
        Liker item = likers.get(position);

        if (item != null) {
            likers.remove(position);
            notifyItemRemoved(position);
        }
    }

    @Override
    public int getItemCount() {
        return likers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 elements and a footer, position 4 is type 1 and positions 0 to 3 are type 0.
        if (position == (likers.size() - 1) && hasFooter)
            return 1;
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder
                                         holder, int position) {
        int type = getItemViewType(position);

        switch (type) {
            case 0:
                bindLiker(holder, position);
                break;
            case 1:
                bindFooter(holder);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (type) {
            case 0:
                View view = inflater.inflate(R.layout.item_liker, parent, false);
                viewHolder = new LikerHolder(view);
                break;
            case 1:
                view = inflater.inflate(R.layout.footer_travel_feed, parent, false);
                viewHolder = new FooterHolder(view);
                break;
            default:
                Log.e("FollowerRecyclerAdapter", "type not supported");
        }
        return viewHolder;
    }

    /**
     * The footer layout needs no data, so nothing is bound.
     */
    private void bindFooter(RecyclerView.ViewHolder viewHolder) {
        FooterHolder holder = (FooterHolder) viewHolder;

    }

    private void bindLiker(RecyclerView.ViewHolder viewHolder, int position) {
        LikerHolder holder = (LikerHolder) viewHolder;
        final Liker liker = likers.get(position);
        holder.nameView.setText(liker.getName());
        // The username gets an "@" prefix: "traveler" shows as "@traveler".
        holder.usernameView.setText(String.format("@%s", liker.getUsername()));

        // A null avatar URL loads the bundled ic_avatar instead, which also clears a recycled
        // image.
        if (liker.getAvatarUrl() != null) {
            Glide.with(context).load(liker.getAvatarUrl())
                    .into(holder.avatarView);
        } else {
            Glide.with(context).load(R.drawable.ic_avatar)
                    .into(holder.avatarView);
        }
    }

    private class FooterHolder extends RecyclerView.ViewHolder {
        private FooterHolder(View itemView) {
            super(itemView);
        }
    }

    private class LikerHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private TextView nameView;
        private TextView usernameView;
        private ImageView avatarView;

        public LikerHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.txt_liker_name);
            usernameView = itemView.findViewById(R.id.txt_liker_username);
            avatarView = itemView.findViewById(R.id.img_liker);
            // The click handler matches R.id.layout_liker, so it acts only if the item's root view
            // carries that id.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.layout_liker:
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        Liker liker = likers.get(position);
                        Intent i = new Intent(context, ProfileActivity.class);
                        i.putExtra("parseUserId", liker.getUserId());
                        context.startActivity(i);
                    }
                    break;
            }
        }

    }

    public void addFooter() {
        this.hasFooter = true;
        // The placeholder is appended before notifying: a list of 3 becomes 4, and the insert is
        // reported at index 3.
        likers.add(new Liker());
        int contentSize = likers.size();
        int itemInsertPosition = 0;
        if (contentSize > 0) {
            itemInsertPosition = likers.size() - 1;
        }
        Log.d("test", "" + itemInsertPosition);
        notifyItemInserted(itemInsertPosition);
    }
}
