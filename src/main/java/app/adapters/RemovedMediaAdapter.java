/*
 * Shows the photo URLs the user took out of a ConflictMediaAdapter and lets each one be put back.
 * urls is the same list ConflictMediaAdapter created as its removed list, and the parent notifies
 * this adapter when it appends to it. Tapping a row's add view removes the URL here and passes it
 * to parentAdapter.addMediaUrl. That call restores the URL to the moment and hides this strip once
 * nothing is left.
 */
package app.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.Transformation;
import com.traverous.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import app.tracking.AppUtils;

import java.util.List;

public class RemovedMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Receives restored URLs; it also created the urls list this adapter shows.
     */
    private final ConflictMediaAdapter parentAdapter;
    /**
     * Must stay the same list object the parent holds; otherwise the two adapters would show
     * different contents.
     */
    private List<String> urls;
    private final RequestManager glide;

    public RemovedMediaAdapter(Context context, List<String> urls, ConflictMediaAdapter parentAdapter) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.urls = urls;
        this.parentAdapter = parentAdapter;
        this.glide = Glide.with(context);
    }

    @Override
    public int getItemCount() {
        return urls.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                bindUrl(holder, position);
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RemovedMediaViewHolder viewHolder = null;
        View view;
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.item_conflict_removed_recycler, parent, false);
                viewHolder = new RemovedMediaViewHolder(view);
                break;
            default:
                Log.e("ConflictRemovedAdapter", "type not supported");
        }
        return viewHolder;
    }

    private void bindUrl(RecyclerView.ViewHolder holder, int position) {
        RemovedMediaViewHolder viewHolder = (RemovedMediaViewHolder) holder;
        String url = urls.get(position);
        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(url);
        // Same center crop and 3dp corners as the parent's tiles, so both strips look alike.
        requestBuilder.apply(new com.bumptech.glide.request.RequestOptions().transform(new Transformation[]{new CenterCrop(), new RoundedCorners(AppUtils.dpToPx(3f, context))}));
        requestBuilder.into(viewHolder.mediaView);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    private class RemovedMediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView mediaView;
        private final View addView;
        public RemovedMediaViewHolder(View itemView) {
            super(itemView);
            this.mediaView = itemView.findViewById(R.id.img_removed_media);
            this.addView = itemView.findViewById(R.id.view_add_removed_media);
            addView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_add_removed_media:
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        // The URL is removed before addMediaUrl runs so that the parent's empty
                        // check already counts this removal. For example, restoring the only
                        // removed photo leaves the list empty and the strip is hidden. This
                        // adapter's own notification comes afterwards.
                        String addedUrl = urls.remove(position);
                        parentAdapter.addMediaUrl(addedUrl);
                        notifyItemRemoved(position);
                    }
                    break;
            }
        }
    }

}
