/*
 * Shows feature requests, each a Notice, as rows with a title, an optional description, an upvote
 * count, a status badge and an upvote button. An upvote tap changes the backing Parse object in
 * the background: it adds the current user to its voters relation and increments upvoteCounter.
 * The same tap at once marks the local Notice as voted, with its count plus one, and rebinds the
 * row; a failed save reverses the local change. Notice's isUnread flag serves as the
 * already-upvoted marker.
 */
package app.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseObject;
import com.parse.ParseRelation;
import com.parse.ParseUser;
import com.traverous.R;

import app.model2.Notice;
import app.tracking.AppUtils;

import java.util.List;

public class FeatureRequestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_REQUEST = 0;

    private boolean upvoteEnabled = false;
    /**
     * Public and reassignable, so a caller can swap in a new list; the click handler and its save
     * callback read whichever list the field holds at that moment.
     */
    public List<Notice> featureRequests;
    private final LayoutInflater inflater;
    private final Context context;
    /**
     * Two tinted copies of the same icon: grey for a row not yet voted, green for an upvoted one.
     */
    private final Drawable upvoteIconGrey;
    private final Drawable upvoteIconGreen;

    public FeatureRequestAdapter(List<Notice> featureRequests, Context context) {
        super();
        this.featureRequests = featureRequests;
        this.context = context;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // mutate() gives each drawable its own state, so the colour filter set on one does not
        // show on the other or on other uses of ic_upvote.
        upvoteIconGrey = context.getResources().getDrawable(R.drawable.ic_upvote).mutate();
        upvoteIconGreen = context.getResources().getDrawable(R.drawable.ic_upvote).mutate();
        upvoteIconGrey.setColorFilter(context.getResources().getColor(R.color.colorGrey), PorterDuff.Mode.SRC_ATOP);
        upvoteIconGreen.setColorFilter(context.getResources().getColor(R.color.green_color), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public int getItemCount() {
        return this.featureRequests.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_REQUEST;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The TYPE_REQUEST case has no break and falls through into default, which only breaks, so
        // the effect is the same.
        switch (getItemViewType(position)) {
            case TYPE_REQUEST:
                bindFeatureRequest(viewHolder, position);
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case TYPE_REQUEST:
                view = inflater.inflate(R.layout.item_feature_request, parent, false);
                holder = new FeatureViewHolder(view);
                break;
            default:
                Log.e("FeatureRequestAdp", "type not supported");
                break;
        }
        return holder;
    }


    private void bindFeatureRequest(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder creates a FeatureViewHolder for the only
        // supported type.
        FeatureViewHolder holder = (FeatureViewHolder) viewHolder;

        Notice request = featureRequests.get(position);
        holder.titleView.setText(request.getTitle());

        // A null subtitle hides the description with GONE, so the row collapses; an empty string
        // still shows an empty view.
        if(request.getSubtitle() != null){
            holder.descView.setVisibility(View.VISIBLE);
            holder.descView.setText(request.getSubtitle());
        }
        else{
            holder.descView.setVisibility(View.GONE);
        }

        // A count of zero hides the counter rather than showing 0.
        if(request.getCount() != 0){
            holder.counterView.setVisibility(View.VISIBLE);
            holder.counterView.setText(String.format("%d", request.getCount()));
        }
        else{
            holder.counterView.setVisibility(View.GONE);
        }

        // The badge text comes from getUrl. It is green only when that text equals completed,
        // ignoring case, and accent-coloured otherwise.
        if(request.getUrl() != null && request.getUrl().length() > 0){
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText(request.getUrl());
            if(request.getUrl().toLowerCase().equals("completed")){
                AppUtils.styleBadge(context, R.color.green_color, R.color.lightGrey, holder.statusView);
            }
            else{
                AppUtils.styleBadge(context, R.color.appColorAccent, R.color.lightGrey, holder.statusView);
            }
        }
        else{
            holder.statusView.setVisibility(View.GONE);
        }

        // isUnread true renders the voted state: green icon and text, the label UPVOTED, and a
        // disabled button, so the row cannot be voted again from the list.
        if(request.isUnread()){
            holder.upvoteButton.setText("UPVOTED");
            holder.upvoteButton.setCompoundDrawablesWithIntrinsicBounds(null, upvoteIconGreen, null, null);
            holder.upvoteButton.setTextColor(ContextCompat.getColor(context,R.color.green_color));
            holder.upvoteButton.setEnabled(false);
            holder.upvoteButton.setClickable(false);
        }
        else{
            // Rows are recycled, so this branch must reset every property the voted branch
            // changed, including re-enabling the button.
            holder.upvoteButton.setText("UPVOTE");
            holder.upvoteButton.setCompoundDrawablesWithIntrinsicBounds(null, upvoteIconGrey, null, null);
            holder.upvoteButton.setTextColor(ContextCompat.getColor(context,R.color.more_item_color));
            holder.upvoteButton.setEnabled(true);
            holder.upvoteButton.setClickable(true);
        }
    }

    private class FeatureViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private TextView descView;
        private TextView counterView;
        private TextView statusView;
        private TextView upvoteButton;

        public FeatureViewHolder(View view) {
            super(view);

            titleView = view.findViewById(R.id.txt_feature_title);
            descView = view.findViewById(R.id.txt_feature_desc);
            counterView = view.findViewById(R.id.txt_upvote_counter);
            statusView = view.findViewById(R.id.txt_feature_status);
            upvoteButton = view.findViewById(R.id.btn_feature_upvote);
            // Only the upvote button gets a listener; taps elsewhere in the row do nothing.
            upvoteButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if(id == R.id.btn_feature_upvote) {
                if(getAdapterPosition() != RecyclerView.NO_POSITION){
                    Notice request = featureRequests.get(getAdapterPosition());
                    ParseObject thread = request.getThread();
                    // Both changes go out in one save of the thread object: the current user joins
                    // voters and upvoteCounter is incremented by one.
                    ParseRelation<ParseUser> relation = thread.getRelation("voters");
                    relation.add(ParseUser.getCurrentUser());
                    thread.increment("upvoteCounter");
                    thread.saveInBackground(e -> {
                        if (e != null) {
                            // There was an error
                            List<Notice> items = featureRequests;
                            // reset state
                            int pos = items.indexOf(request);
                            // The index is looked up again because the list may have changed since
                            // the tap; -1 means the list was reloaded and the row is gone. getCount
                            // already holds the increment, so minus one restores the original count.
                            if (pos != -1) {
                                items.get(pos).setUnread(false);
                                items.get(pos).setCount(request.getCount() - 1);
                                FeatureRequestAdapter.this.notifyItemChanged(featureRequests.indexOf(request));
                            }
                        }
                    });

                    // Runs right after the save starts, not when it ends, so the row shows the
                    // vote at once; the save callback above undoes this on error.
                    request.setUnread(true);
                    request.setCount(request.getCount() + 1);
                    // The row is found by index lookup instead of the tapped position, so the
                    // refresh targets wherever the request sits in the list now.
                    FeatureRequestAdapter.this.notifyItemChanged(featureRequests.indexOf(request));
                }
            }
        }
    }
}
