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

import com.bumptech.glide.load.d.a.g_2;
import com.bumptech.glide.load.d.a.u;
import com.bumptech.glide.load.n_2;
import com.traverous.R;

import e.d.a.c_2;
import e.d.a.l_2;
import e.d.a.o_2;

import app.tracking.AppUtils;

import java.util.List;

/**
 * Shows the URLs taken out of a ConflictMediaAdapter. Tapping the add view gives a URL back to
 * that adapter.
 */
public class RemovedMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final LayoutInflater inflater;
    private final ConflictMediaAdapter parentAdapter;
    /**
     * This is the same list as the parent's removedUrls, so the parent's clear() and add() change
     * what this adapter shows.
     */
    private List<String> urls;
    private final o_2 glide;

    public RemovedMediaAdapter(Context context, List<String> urls, ConflictMediaAdapter parentAdapter) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.urls = urls;
        this.parentAdapter = parentAdapter;
        this.glide = c_2.b(context);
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
        l_2<Drawable> requestBuilder = c_2.b(context).a(url);
        requestBuilder.a(new e.d.a.f.g_2().a(new n_2[]{new g_2(), new u(AppUtils.dpToPx(3f, context))}));
        requestBuilder.a(viewHolder.mediaView);
    }

    @Override
    public int getItemViewType(int position) {
        // There is only one view type, so the default branch in onCreateViewHolder is never
        // reached.
        return 0;
    }

    private class RemovedMediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView mediaView;
        private final View addView;
        public RemovedMediaViewHolder(View itemView) {
            super(itemView);
            this.mediaView = (ImageView) itemView.findViewById(R.id.img_removed_media);
            this.addView = (View) itemView.findViewById(R.id.view_add_removed_media);
            addView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_add_removed_media:
                    int position = getAdapterPosition();
                    if (position != -1) {
                        // Removing before calling the parent matters. The parent checks whether
                        // this list is now empty to decide whether to hide the strip.
                        String addedUrl = urls.remove(position);
                        parentAdapter.addMediaUrl(addedUrl);
                        // Notified after the parent has updated, at the position the URL had in
                        // this list.
                        notifyItemRemoved(position);
                    }
                    break;
            }
        }
    }

}
