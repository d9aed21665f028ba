/*
 * Lists candidate videos as selectable cards, each with a center-cropped thumbnail, a checkbox and
 * a play button. The first entry of each Moment's splitCaption() serves as a local file path for
 * the thumbnail, the stored Uri and the fullscreen player. Ticking a card goes through
 * VideoCheckListener, which flips the Moment's visible flag in the shared videos list and posts
 * the new selection state on the EventBus; getSelectedVideos reads that same flag back.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.Transformation;
import com.galletor.traverous.activities.FullscreenExoVideoActivity;
import com.traverous.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import app.model2.Moment;
import app.tracking.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ConflictVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Public so VideoCheckListener can read and update entries; each Moment's visible flag also
     * serves as its selection state.
     */
    public List<Moment> videos = null;
    private final Context context;
    private final RequestManager imageLoader;
    private LayoutInflater inflater;

    public ConflictVideoAdapter(Context context, List<Moment> videos) {
        this.videos = videos;

        inflater = LayoutInflater.from(context);
        this.context = context;

        imageLoader = Glide.with(context);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoHolder viewHolder = (VideoHolder) holder;
        viewHolder.videoUri = Uri.parse(videos.get(position).splitCaption().get(0));

        RequestBuilder<Drawable> builder = imageLoader.load("file://" + videos.get(position).splitCaption().get(0));
        builder.apply(new com.bumptech.glide.request.RequestOptions().transform(new Transformation[]{new CenterCrop()}));
        builder.into(viewHolder.thumbnail);

        // The listener is cleared before setChecked, so restoring a recycled holder's state does
        // not fire the previous row's listener and toggle the wrong Moment.
        viewHolder.selectBox.setOnCheckedChangeListener(null);
        viewHolder.selectBox.setChecked(videos.get(position).isVisible());
        // The new listener holds the position from this bind.
        viewHolder.selectBox.setOnCheckedChangeListener(new VideoCheckListener(this, position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;

        switch (viewType) {
            // getItemViewType always returns 10, so this is the only case that occurs.
            case 10:
                view = inflater.inflate(R.layout.item_conflict_video_recycler, parent, false);
                viewHolder = new VideoHolder(view);
                break;
        }

        return viewHolder;
    }

    /**
     * Returns, in list order, the Moments whose visible flag is set; an empty input gives an empty
     * list.
     */
    public static List<Moment> getSelectedVideos(List<Moment> media) {
        List<Moment> list = new ArrayList<>();
        for (Moment m : media) {
            if (m.isVisible()) {
                list.add(m);
            }
        }
        return list;
    }

    @Override
    public int getItemViewType(int position) {
        return 10;
    }

    private class VideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView thumbnail;
        ImageButton playButton;
        Uri videoUri = null;
        CheckBox selectBox;

        public VideoHolder(View videoView) {
            super(videoView);

            playButton = videoView.findViewById(R.id.imgbtn_convid_play);
            thumbnail = videoView.findViewById(R.id.img_vid_thumb);
            selectBox = videoView.findViewById(R.id.check_conflict_video);
            FrameLayout frame = videoView.findViewById(R.id.card_carousal);

            // Cards span the screen width minus 12dp, and their height is 0.56206088993 times that
            // width. For example, a 1080 px screen where 12dp is 36 px gives a 1044 px width and a
            // height of (int)(1044 × 0.56206088993) = 586 px.
            Double width = (double) videoView.getContext().getResources().getDisplayMetrics().widthPixels - AppUtils.dpToPx(12.0F, videoView.getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(videoView.getContext().getResources().getDisplayMetrics().widthPixels - AppUtils.dpToPx(12.0F, videoView.getContext()),
                    (int) (width * 0.56206088993));

            // setMargins takes pixels, so these are 6 px and not 6dp.
            params.setMargins(6, 6, 6, 6);
            frame.setLayoutParams(params);

            playButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.imgbtn_convid_play:
                    int position = getAdapterPosition();
                    // A holder that is being removed has no adapter position, and the tap is then
                    // ignored.
                    if (position != RecyclerView.NO_POSITION) {
                        Intent intent = new Intent(context, FullscreenExoVideoActivity.class);
                        intent.putExtra(FullscreenExoVideoActivity.EXTRA_VIDEO_URL, videos.get(position).splitCaption().get(0));
                        context.startActivity(intent);
                    }

                    break;
            }
        }
    }
}
