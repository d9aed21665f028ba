/*
 * Lays out a journey as a grid in which position 0 is a header and each later position is one
 * media thumbnail. A media item's list index is always its adapter position minus one. The header
 * shows the journey's counts, texts and tags and handles like, comment, share, likers and
 * layout-switch taps. Liking calls a cloud function, and JourneyLikeCallback then updates the
 * shared journey and rebinds the header. Media taps open a full-screen image viewer or a video
 * player.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.Transformation;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.parse.ParseCloud;
import com.parse.ParseUser;
import com.galletor.traverous.activities.CommentsActivity;
import com.galletor.traverous.activities.FullscreenExoVideoActivity;
import com.galletor.traverous.activities.LikerActivity;
import com.galletor.traverous.activities.ShareDialogActivity;
import com.galletor.traverous.activities.SlidingImageViewActivity;
import com.traverous.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import app.model.MediaLayoutSwitchEvent;
import app.model2.Event;
import app.model2.MediaItem;
import app.tracking.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class JourneyMediaGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    private final ArrayList<MediaItem> items;
    private final Context context;
    private final RequestManager imageLoader;
    /**
     * Package-private so that JourneyLikeCallback can change the journey's fields before rebinding
     * the header.
     */
    final Event journey;

    public JourneyMediaGridAdapter(Context context, ArrayList<MediaItem> items, Event journey, Context applicationContext) {
        this.context = context;
        // Glide is bound to the given context only when AppUtils reports it alive; otherwise the
        // application context is used.
        if(AppUtils.isContextAlive(context)) {
            this.imageLoader = Glide.with(context);
        } else {
            this.imageLoader = Glide.with(applicationContext);
        }

        this.items = items;
        this.journey = journey;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header, so an empty list still shows it: 3 items give a count of
        // 4.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The header is type 2, items typed "IMAGE" are 0, and every other type is 1 and handled
        // as video. For example, position 3 reads items[2].
        if(position==0) {
            return 2;
        }
        if(items.get(position-1).getType().equals("IMAGE")){
            return 0;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int type = getItemViewType(position);

        switch (type) {
            case 0:
                bindImageItem(viewHolder, position);
                break;
            case 1:
                bindVideoItem(viewHolder,position);
                break;
            case 2:
                bindHeader(viewHolder, position);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;

        // Types 0 and 1 share one layout and one holder class; they differ only in how they are
        // bound.
        switch(type){
            case 0:
                view = inflater.inflate(R.layout.item_img_grid, parent, false);
                viewHolder = new MediaGridHolder(view);
                break;
            case 1:
                view = inflater.inflate(R.layout.item_img_grid, parent, false);
                viewHolder = new MediaGridHolder(view);
                break;
            case 2:
                view = inflater.inflate(R.layout.header_view_journey_recycler, parent, false);
                viewHolder = new JourneyHeaderHolder (view);
                break;
            default:
                Log.e("JourneyMediaGridAdapter","type not supported");
        }

        return viewHolder;
    }

    private void bindImageItem(RecyclerView.ViewHolder viewHolder, int position) {
        MediaGridHolder holder = (MediaGridHolder) viewHolder;
        // The image URL is read at position minus one. thumbnail(0.3f) lets Glide show a version
        // at 30% size while the full image loads.
        RequestBuilder<Drawable> requestBuilder = imageLoader.load(items.get(position - 1).getUrl());
        requestBuilder.thumbnail(0.3f);
        // Both settings go on the builder before into(holder.thumbnail) is called, the same as in the
        // video path.
        requestBuilder.apply(new com.bumptech.glide.request.RequestOptions().transform(new Transformation[]{new CenterCrop()}));
        requestBuilder.into(holder.thumbnail);
        // Holders are shared between types 0 and 1, so each bind must set the play icon's
        // visibility, or a recycled video holder would keep its icon.
        holder.playIcon.setVisibility(View.GONE);
    }

    private void bindVideoItem(RecyclerView.ViewHolder viewHolder, int position) {
        MediaGridHolder mediaGridHolder = (MediaGridHolder) viewHolder;
        // Video cells load their thumbnail from getSummary(), while a tap plays getUrl().
        RequestBuilder<Drawable> requestBuilder = imageLoader.load(items.get(position - 1).getSummary());
        requestBuilder.thumbnail(0.3f);
        requestBuilder.apply(new com.bumptech.glide.request.RequestOptions().transform(new Transformation[]{new CenterCrop()}));
        requestBuilder.into(mediaGridHolder.thumbnail);
        mediaGridHolder.playIcon.setVisibility(View.VISIBLE);
    }

    private void bindHeader(RecyclerView.ViewHolder viewHolder, int position) {
        JourneyHeaderHolder holder = (JourneyHeaderHolder) viewHolder;

        // A startTime of 0 hides the like count; any other value is shown in abbreviated form by
        // AppUtils.
        if (journey.getStartTime() == 0) {
            holder.likeCountLayout.setVisibility(View.GONE);
        } else {
            holder.likesText.setText(AppUtils.abbreviateCount(
                    journey.getStartTime()));
            holder.likeCountLayout.setVisibility(View.VISIBLE);
        }

        // View counts below 50 are hidden: 49 is not shown, 50 is.
        if (journey.getEndTime() < 50) {
            holder.viewsText.setVisibility(View.GONE);
        } else {
            holder.viewsText.setVisibility(View.VISIBLE);
            holder.viewsText.setText(AppUtils.abbreviateCount(
                    journey.getEndTime()));
        }

        holder.durationText.setText(journey.getDescription());
        holder.distanceText.setText(journey.getWebsite());
        holder.pinsText.setText(journey.getContact());
        holder.titleText.setText(journey.getVenue());
        holder.descriptionText.setText(journey.getTicketUrl());
        // The switch icon is reset to ic_rows on every header bind.
        holder.switchMediaView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_rows));

        // Hides the description when the ticket URL text is null or empty.
        if (journey.getTicketUrl() == null || journey.getTicketUrl().length() <= 0) {
            holder.descriptionText.setVisibility(View.GONE);
        }

        // isFeatured, which JourneyLikeCallback changes, picks between the filled and plain like
        // icons.
        if (journey.isFeatured()) {
            holder.likeButton.setImageResource(R.drawable.ic_like_filled_plain);
        } else {
            holder.likeButton.setImageResource(R.drawable.ic_like_plain);
        }
        holder.bindChips(journey.getTags());
    }

    private void likeJourney(int position, String journeyId, String affectedUserId, final String journeyName) {
        Map<String, Object> params = new HashMap<>();
        params.put("journeyid", journeyId);
        params.put("journeyName", journeyName);
        params.put("affectedUserId", affectedUserId);
        // isCreator is 1 when the journey's getCurrency() equals the current user's objectId, and
        // 0 otherwise. The position is handed to the callback so the header can be rebound.
        if(journey.getCurrency().equals(ParseUser.getCurrentUser().getObjectId())){
            params.put("isCreator", 1);
        } else {
            params.put("isCreator", 0);
        }
        ParseCloud.callFunctionInBackground("likeJourney", params, new JourneyLikeCallback(this, position));
    }

    private class MediaGridHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private ImageView playIcon;
        private ImageView thumbnail;

        public MediaGridHolder(View view) {
            super(view);
            this.playIcon = view.findViewById(R.id.img_grid_play);
            this.thumbnail = view.findViewById(R.id.img_media_content);
            // The listener is on the item's root view, so onClick acts only if that root carries
            // the id layout_img_grid.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_img_grid:
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        // Position minus one maps the tapped cell back to its list item.
                        MediaItem mediaItem = items.get(position - 1);
                        if (mediaItem.getType().equals("IMAGE")) {
                            Intent i = new Intent(context, SlidingImageViewActivity.class);
                            // Only the tapped image is passed, as a one-element array, together
                            // with its label as "mediaLocation".
                            i.putExtra("mediaUrls", new String[]{items.get(position - 1).getUrl()});
                            i.putExtra("mediaLocation", items.get(position - 1).getLabel());
                            context.startActivity(i);
                        } else {
                            // Every non-IMAGE item opens the video player with its getUrl().
                            Intent intent = new Intent(context, FullscreenExoVideoActivity.class);
                            intent.putExtra(FullscreenExoVideoActivity.EXTRA_VIDEO_URL, items.get(position - 1).getUrl());
                            context.startActivity(intent);
                        }
                    }
                    break;
            }
        }
    }

    private class JourneyHeaderHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private hashtags.HashtagInputWatcher hashtagWatcher = hashtags.HashtagInputWatcher.HashtagInputWatcherBuilder.create(context.getResources().getColor(R.color.blue_color), null);
        private ImageButton likeButton;
        private ImageButton commentButton;
        private ImageButton shareButton;
        private TextView likesText;
        private TextView viewsText;
        private TextView durationText;
        private TextView distanceText;
        private TextView pinsText;
        private TextView titleText;
        private TextView descriptionText;
        private LinearLayout likeCountLayout;
        private ImageView switchMediaView;
        private ChipGroup chipGroup;


        public JourneyHeaderHolder(View view) {
            super(view);
            likeButton = view.findViewById(R.id.img_like_plain);
            commentButton = view.findViewById(R.id.img_comment_plain);
            shareButton = view.findViewById(R.id.img_share_plain);
            likesText = view.findViewById(R.id.txt_journey_likes);
            viewsText = view.findViewById(R.id.txt_journey_views);
            durationText = view.findViewById(R.id.txt_duration);
            distanceText = view.findViewById(R.id.txt_distance);
            pinsText = view.findViewById(R.id.txt_pins);
            titleText = view.findViewById(R.id.journeyTitle);
            descriptionText = view.findViewById(R.id.journeyDescription);
            likeCountLayout = view.findViewById(R.id.like_count_layout);
            switchMediaView = view.findViewById(R.id.img_switch_media_view);
            chipGroup = view.findViewById(R.id.chip_group_activities);

            switchMediaView.setOnClickListener(this);
            likeButton.setOnClickListener(this);
            commentButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);
            likeCountLayout.setOnClickListener(this);
            // The watcher is built with blue_color per holder and attached to descriptionText
            // once, here.
            hashtagWatcher.attachTo(descriptionText);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_comment_plain:
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        // The header only ever sits at position 0, so the comment, like and share
                        // actions run only there.
                        if (position == 0) {
                            Intent i = new Intent(context, CommentsActivity.class);
                            i.putExtra("commentBelong", 1);
                            i.putExtra("objectId", journey.getCoverUrl());
                            i.putExtra("title", journey.getVenue()); // journey title
                            context.startActivity(i);
                            ((Activity) context).overridePendingTransition(R.anim.up_from_bottom, R.anim.no_anim);
                        }
                    }
                    break;
                case R.id.img_like_plain:
                    int likePosition = getAdapterPosition();
                    if (likePosition != RecyclerView.NO_POSITION) {
                        if (likePosition == 0) {
                            likeJourney(likePosition, journey.getCoverUrl(), journey.getCurrency(), journey.getVenue());
                        }
                    }
                    break;
                case R.id.img_share_plain:
                    int sharePosition = getAdapterPosition();
                    if (sharePosition != RecyclerView.NO_POSITION) {
                        if (sharePosition == 0) {
                            Intent i = new Intent(context, ShareDialogActivity.class);
                            // The share URL is the cover URL with ".mp4" appended, so "abc" gives
                            // "abc.mp4". ownJourney is true when getCurrency() equals the current
                            // user's id.
                            i.putExtra("journeyUrl", journey.getCoverUrl() + ".mp4");
                            i.putExtra("journeyName", journey.getVenue());
                            i.putExtra("journeyId", journey.getCoverUrl());
                            i.putExtra("ownJourney", journey.getCurrency().equals(ParseUser.getCurrentUser().getObjectId()));
                            context.startActivity(i);
                        }
                    }
                    break;
                case R.id.img_switch_media_view:
                    // Posts a MediaLayoutSwitchEvent; the view switch itself is done by whichever subscriber
                    // receives it.
                    EventBus.getDefault().post(new MediaLayoutSwitchEvent());
                    break;
                case R.id.like_count_layout:
                    int likersPosition = getAdapterPosition();
                    // Unlike the other header actions, this one checks only for NO_POSITION, not
                    // for position 0.
                    if (likersPosition != RecyclerView.NO_POSITION) {
                        Intent i = new Intent(context, LikerActivity.class);
                        i.putExtra("objectId", journey.getCoverUrl());
                        i.putExtra("title", journey.getVenue()); // journey title
                        context.startActivity(i);
                        ((Activity) context).overridePendingTransition(R.anim.up_from_bottom, R.anim.no_anim);
                    }
                    break;
            }
        }

        private void bindChips(ArrayList<String> activities) {
            // Old chips are removed first so a recycled header does not pile up tags from earlier
            // binds.
            chipGroup.removeAllViews();
            if (activities != null && activities.size() > 0) {
                chipGroup.setHasTransientState(true);
                for (String activity : activities) {
                    // Tags equal to "other" get no chip, so a list of only ["other"] leaves the
                    // group hidden.
                    if (!activity.equals("other")) {
                        // Each chip is inflated with no parent and then added to the group.
                        Chip chip = (Chip) Chip.inflate(context, R.layout.chip_thin, null);
                        chip.setText(AppUtils.capitalize(activity));
                        chip.setChipIconResource(AppUtils.getActivityIcon(context, activity));
                        chip.setClickable(false);
                        chip.setCheckable(false);
                        chipGroup.addView(chip);
                    }
                }
                chipGroup.setHasTransientState(false);
                if (chipGroup.getChildCount() > 0) {
                    chipGroup.setVisibility(View.VISIBLE);
                } else {
                    chipGroup.setVisibility(View.GONE);
                }
            } else {
                chipGroup.setVisibility(View.GONE);
            }
        }
    }
}
