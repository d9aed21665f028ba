/*
 * Shows a moment's photo URLs as tiles and lets the user move photos into a second "removed" strip
 * and back again. The constructor builds a RemovedMediaAdapter over the same removedUrls list and
 * installs it, with a horizontal layout, on the passed RecyclerView. This adapter therefore drives
 * that strip, not the view it is itself attached to. Tapping a tile's remove area moves its URL
 * from mediaUrls to removedUrls, and RemovedMediaAdapter hands URLs back through addMediaUrl.
 * After each move the moment's photo list and joined URI are rewritten, and a MediaItem is posted
 * on the default EventBus with a flag saying whether the count fits the image limit.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.Transformation;
import com.galletor.traverous.activities.SlidingImageViewActivity;
import com.traverous.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import app.model.MediaItem;
import app.model2.Moment;
import app.tracking.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ConflictMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final LayoutInflater inflater;
    private final RequestManager glide;
    private Moment conflict;
    /**
     * Edited in place by removals and additions, then written back to conflict with setPhotoUrls
     * so the moment and the tiles stay in agreement.
     */
    private List<String> mediaUrls;
    /**
     * Shared by reference with removedAdapter, so it must be cleared or changed in place rather
     * than reassigned, or the strip would keep showing a different list.
     */
    private List<String> removedUrls;
    /**
     * The strip that displays removedAdapter, not the view this adapter is set on; it is made
     * visible after a removal and hidden when no removed URLs remain.
     */
    private RecyclerView recyclerView;
    private RemovedMediaAdapter removedAdapter;

    public ConflictMediaAdapter(Context context, Moment conflict, RecyclerView recyclerView) {
        this.context = context;
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.conflict = conflict;
        this.mediaUrls = conflict.getPhotoUrls();
        this.removedUrls = new ArrayList<>();
        this.glide = Glide.with(context);
        this.recyclerView = recyclerView;
        // The removed adapter gets this adapter so its add taps can call addMediaUrl.
        this.removedAdapter = new RemovedMediaAdapter(context, removedUrls, this);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setAdapter(this.removedAdapter);
    }

    @Override
    public int getItemCount() {
        return mediaUrls.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // getItemViewType returns 0 for every position, so this is the only branch reached.
        switch (getItemViewType(position)) {
            case 0:
                bindMedia(holder, position);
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
                view = inflater.inflate(R.layout.item_conflict_media_recycler, parent, false);
                viewHolder = new ConflictMediaViewHolder(view);
                break;
            default:
                Log.e("MediaConflictAdapter", "type not supported");
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    private class ConflictMediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView mediaView;
        private final ImageButton removeButton;
        private final View removeLayout;

        public ConflictMediaViewHolder(View itemView) {
            super(itemView);
            this.mediaView = itemView.findViewById(R.id.imgConflictMedia);
            this.removeButton = itemView.findViewById(R.id.imgBtnRemoveConflict);
            this.removeLayout = itemView.findViewById(R.id.layout_conflict_remove);

            removeLayout.setOnClickListener(this);
            mediaView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            switch (v.getId()) {
                case R.id.layout_conflict_remove:
                    if (position != RecyclerView.NO_POSITION) {
                        // The URL is taken out and appended before either adapter is notified, so
                        // each notify call sees the lists at their new sizes. Example: removing
                        // position 1 of [a, b, c] leaves [a, c], appends b to removedUrls, and
                        // notifies an insertion at its last index.
                        String removed = mediaUrls.remove(position);
                        removedUrls.add(removed);
                        removedAdapter.notifyItemInserted(removedUrls.size() - 1);
                        notifyItemRemoved(position);
                        recyclerView.setVisibility(View.VISIBLE);

                        conflict.setPhotoUrls(mediaUrls);
                        // The URI joins the remaining URLs with "__,__" as the separator, so [a,
                        // c] becomes a__,__c.
                        conflict.setUri(android.text.TextUtils.join("__,__", conflict.getPhotoUrls()));

                        // The flag is true when the remaining count is at or under
                        // AppUtils.getImageLimit(). With a limit of 10, going from 11 photos to 10
                        // turns it true.
                        EventBus.getDefault().post(new MediaItem(mediaUrls.size() <= AppUtils.getImageLimit(), conflict));
                    }
                    break;
                case R.id.imgConflictMedia:
                    if (position != RecyclerView.NO_POSITION) {
                        String mediaUrl = mediaUrls.get(position);
                        Intent intent = new Intent(context, SlidingImageViewActivity.class);
                        // Only the tapped URL is passed, as a one-element array, together with a
                        // blank location.
                        intent.putExtra("mediaUrls", new String[] {mediaUrl});
                        intent.putExtra("mediaLocation", " ");
                        context.startActivity(intent);
                    }
                    break;
            }
        }
    }

    private void bindMedia(RecyclerView.ViewHolder holder, int position) {
        ConflictMediaViewHolder viewHolder = (ConflictMediaViewHolder) holder;

        String photoUrl = mediaUrls.get(position);
        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(photoUrl);
        // Center crop, then corners rounded by 3dp converted to pixels, matching the tiles in the
        // removed strip.
        requestBuilder.apply(new com.bumptech.glide.request.RequestOptions().transform(new Transformation[]{new CenterCrop(), new RoundedCorners(AppUtils.dpToPx(3f, context))}));
        requestBuilder.into(viewHolder.mediaView);
    }

    /**
     * Switches to another moment. The removed list is cleared in place because removedAdapter
     * shares it, the strip is hidden, and both adapters redraw in full because every row may have
     * changed.
     */
    public void setConflict(Moment conflict) {
        this.conflict = conflict;
        this.mediaUrls = conflict.getPhotoUrls();
        this.removedUrls.clear();
        this.recyclerView.setVisibility(View.GONE);
        this.removedAdapter.notifyDataSetChanged();
        notifyDataSetChanged();
    }

    /**
     * RemovedMediaAdapter calls this after it has already taken the URL out of the shared list, so
     * the empty check below sees the count after the move, and returning the last removed photo
     * hides the strip. The URL is appended at the end rather than at its old position.
     */
    public void addMediaUrl(String url) {
        mediaUrls.add(url);
        conflict.setPhotoUrls(mediaUrls);
        conflict.setUri(android.text.TextUtils.join("__,__", conflict.getPhotoUrls()));
        notifyItemInserted(mediaUrls.size() - 1);
        if (removedUrls.size() == 0) {
            recyclerView.setVisibility(View.GONE);
        }
        EventBus.getDefault().post(new MediaItem(mediaUrls.size() <= AppUtils.getImageLimit(), conflict));
    }
}
