/*
 * Lists JourneyLiker entries, showing each one's name, @username and avatar, and opens that user's
 * profile on tap. addFooter and removeFooter append and drop a blank JourneyLiker at the end of
 * the same list. While footerShown is set, getItemViewType turns that last index into view type 1,
 * which inflates the footer layout. The constructor keeps the caller's list itself, so the caller
 * and the adapter both see footer insertions and removals.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galletor.traverous.activities.ProfileActivity;
import com.galletor.traverous.ui.CircleUserImage;
import com.traverous.R;

import app.model2.JourneyLiker;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the users in a likers list. While a footer is on, the last list entry is a blank
 * placeholder JourneyLiker drawn as the footer row.
 */
public class LikersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final LayoutInflater inflater;

    /**
     * Replaced by the constructor argument; footer placeholders are added to and removed from this
     * list directly.
     */
    public List<JourneyLiker> likers = new ArrayList<>();

    /**
     * Set only between addFooter and removeFooter; while it is set, the last index is drawn as the
     * footer instead of a liker.
     */
    private boolean footerShown = false;

    public LikersAdapter(List<JourneyLiker> likers, Context context) {
        this.likers = likers;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void removeFooter() {
        // Returns early when no footer is present so that a real liker at the end is not removed.
        if (!footerShown) return;
        footerShown = false;
        int position = likers.size() - 1;
        JourneyLiker lastItem = likers.get(position);
        if (lastItem != null) {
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
        // Example: with 20 likers plus the placeholder, the size is 21, and only position 20
        // returns 1 while footerShown is set.
        if ((position == likers.size() -1) && footerShown) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                bindLiker(holder, position);
                break;
            case 1:
                bindFooter(holder);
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
                view = inflater.inflate(R.layout.item_liker, parent, false);
                viewHolder = new LikerViewHolder(view);
                break;
            case 1:
                view = inflater.inflate(R.layout.footer_travel_feed, parent, false);
                viewHolder = new FooterViewHolder(view);
                break;
            default:
                Log.e("LikersRecyclerAdapter", "type not supported");
        }
        return viewHolder;
    }

    private class LikerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameView;
        private TextView usernameView;
        private CircleUserImage avatarView;

        public LikerViewHolder(View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.txt_liker_name);
            this.usernameView = itemView.findViewById(R.id.txt_liker_username);
            this.avatarView = itemView.findViewById(R.id.img_liker);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_liker:
                    // The position is read at click time because rows may have moved since
                    // binding; NO_POSITION means the holder is not currently bound to an item.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        JourneyLiker liker = likers.get(position);

                        Intent intent = new Intent(context, ProfileActivity.class);
                        // ProfileActivity receives the liker's user object id under the
                        // "parseUserId" key.
                        intent.putExtra("parseUserId", liker.getUser().getObjectId());
                        context.startActivity(intent);
                    }
                    break;
            }
        }
    }

    private void bindLiker(RecyclerView.ViewHolder holder, int position) {
        LikerViewHolder viewHolder = (LikerViewHolder) holder;
        JourneyLiker liker = likers.get(position);

        // name and username
        viewHolder.nameView.setText(liker.getName());
        // The username gets an @ prefix, so traveler is shown as @traveler.
        viewHolder.usernameView.setText(String.format("@%s", liker.getUsername()));

        // image
        viewHolder.avatarView.setUser(liker.getUser());
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {

        private FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    private void bindFooter(RecyclerView.ViewHolder holder) {
        // The footer row has nothing to bind and is shown as inflated.
        FooterViewHolder viewHolder = (FooterViewHolder) holder;
    }

    public void addFooter() {
        footerShown = true;
        // The placeholder is appended first, so the list is never empty at this point and position
        // always ends up as size - 1; with 20 likers the footer lands at index 20.
        likers.add(new JourneyLiker());
        int position = 0;
        if (likers.size() > 0) {
            position = likers.size() - 1;
        }
        Log.d("test", position + "");
        notifyItemInserted(position);
    }
}
