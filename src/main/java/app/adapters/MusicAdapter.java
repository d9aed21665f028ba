/*
 * Shows tracks, held as Contact objects, with a title, artist, cover image and a mark on the entry
 * whose getName() equals selectedId. Rows are filled from the Contact getters: getEmail gives the
 * title, getAvatarUrl the artist and getLocation the cover URL. Tapping a row posts a ResultPage
 * on the default EventBus carrying the whole list, the tapped entry's lowercased getPhone value
 * and its position. What happens next is left to subscribers.
 */
package app.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.Transformation;
import com.traverous.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import app.model.ResultPage;
import app.model2.Contact;
import app.tracking.AppUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class MusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Compared against each entry's getName(); it must not be null, because equals is called on
     * it.
     */
    private final String selectedId;
    private final RequestManager glide;

    /**
     * Replaced by the constructor argument and handed whole to subscribers in each ResultPage.
     */
    public ArrayList<Contact> tracks = new ArrayList<>();

    private boolean flag = false;

    public MusicAdapter(Context context, ArrayList<Contact> tracks, String selectedId) {
        this.tracks = tracks;
        this.selectedId = selectedId;
        this.context = context;
        // A single RequestManager tied to the context is reused for every cover load.
        this.glide = Glide.with(context);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                bindTrack(holder, position);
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
                view = inflater.inflate(R.layout.item_music, parent, false);
                viewHolder = new MusicViewHolder(view);
                break;
            default:
                Log.e("MusicRecyclerAdapter", "type not supported");
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    private class MusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private TextView artistView;
        private ImageView coverView;
        private ImageView selectedIcon;

        public MusicViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.txt_music_title);
            this.artistView = itemView.findViewById(R.id.txt_music_artist);
            this.coverView = itemView.findViewById(R.id.img_music_cover);
            this.selectedIcon = itemView.findViewById(R.id.img_music_selected);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_music:
                    // Read at click time, so inserts or removals made after binding still resolve
                    // to the right entry.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        // getPhone() must not be null here, or toLowerCase throws.
                        EventBus.getDefault().post(new ResultPage(tracks, tracks.get(position).getPhone().toLowerCase(), position));
                    }
                    break;
            }
        }
    }

    private void bindTrack(RecyclerView.ViewHolder holder, int position) {
        MusicViewHolder viewHolder = (MusicViewHolder) holder;

        // title and artist
        viewHolder.artistView.setText(tracks.get(position).getAvatarUrl());
        viewHolder.titleView.setText(tracks.get(position).getEmail());

        // is it the track that is selected?
        if (selectedId.equals(tracks.get(position).getName())) {
            // Both branches set the visibility because holders are recycled and could still show a
            // previous row's mark.
            viewHolder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so text does not shift between
            // selected and unselected rows.
            viewHolder.selectedIcon.setVisibility(View.INVISIBLE);
        }

        // image
        if (tracks.get(position).getLocation() != null && tracks.get(position).getLocation().length() != 0) {
            // The entry's own cover is loaded only when its location is non-null and non-empty.
            // Otherwise a fixed default cover is loaded with the same center crop and 4dp corners,
            // so a recycled row never keeps an old cover.
            RequestBuilder<Drawable> requestBuilder = glide.load(tracks.get(position).getLocation());
            requestBuilder.apply(new com.bumptech.glide.request.RequestOptions().transform(new Transformation[]{new CenterCrop(), new RoundedCorners(AppUtils.dpToPx(4f, context))}));
            requestBuilder.into(viewHolder.coverView);
        } else {
            RequestBuilder<Drawable> requestBuilder = glide.load("https://files.example/default-music-cover.png");
            requestBuilder.apply(new com.bumptech.glide.request.RequestOptions().transform(new Transformation[]{new CenterCrop(), new RoundedCorners(AppUtils.dpToPx(4f, context))}));
            requestBuilder.into(viewHolder.coverView);
        }
    }
}
