/*
 * Feeds a RecyclerView with one journey, rendering the items list of Event objects as a header
 * row, start, image, video, check-in and finish pins, and an optional footer. getItemViewType
 * turns each Event's capacity value into a view type, onCreateViewHolder inflates the matching
 * layout and holder, and onBindViewHolder sends the position to the bind method for that type.
 * Each bind method copies Event fields into the holder's views and loads pictures through the one
 * shared Glide RequestManager. Holders handle taps by reading the Event at their adapter position
 * and then starting another activity, posting a MediaLayoutSwitchEvent or calling likeJourney.
 * likeJourney runs a Parse cloud function in the background and, when it answers, updates that
 * same Event and calls notifyItemChanged so its row is bound again.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.Transformation;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.galletor.traverous.activities.CommentsActivity;
import com.galletor.traverous.activities.FullscreenExoVideoActivity;
import com.galletor.traverous.activities.LikerActivity;
import com.galletor.traverous.activities.ShareDialogActivity;
import com.galletor.traverous.activities.SlidingImageViewActivity;
import com.traverous.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import app.model.MediaLayoutSwitchEvent;
import app.model2.Event;
import app.tracking.AppUtils;
import hashtags.HashtagInputWatcher;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Displays Journey Header and Pins in RecyclerView
 */
public class JourneyFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These view types are compared directly with Event.getCapacity() values, so the two must use the
     * same numbers.
     */
    private static final int HEADER_VIEW_HOLDER = 0;
    private static final int PIN_START = 1;
    private static final int PIN_IMAGE = 2;
    private static final int PIN_VIDEO = 3;
    private static final int PIN_CHECKIN = 4;
    private static final int PIN_FINISH = 5;
    /**
     * Not an Event capacity value: getItemViewType returns it for the last position only while
     * hasFooter is true, whatever that Event holds.
     */
    private static final int FOOTER_VIEW_HOLDER = 6;

    /**
     * Used to inflate chips, read resources and start activities; the header and liker clicks cast
     * it to Activity for the transition animation, so those clicks need an Activity here.
     */
    private final Context context;
    // RequestManager for Glide
    private RequestManager glideRequests;

    /**
     * Taken once from the context's layout inflater service and reused for every holder layout in
     * onCreateViewHolder.
     */
    private final LayoutInflater layoutInflater;
    /**
     * List of events
     */
    public List<Event> items = new ArrayList<>();
    /**
     * Enables/disables footer
     */
    private boolean hasFooter = false;

    /**
     * Height in pixels from the mapHeight dimension resource; it becomes the second number of the
     * static map size in bindCheckinView.
     */
    private final int mapHeight;
    /**
     * Display width in pixels; it is the first number of the static map size and the override
     * width of a single pin image.
     */
    private final int screenWidth;

    /**
     * The given list is stored as the same reference, so later changes to it show up here only
     * after the caller notifies the adapter. Glide is bound to the given context while
     * AppUtils.isContextAlive accepts it, and otherwise to applicationContext.
     */
    public JourneyFeedAdapter(List<Event> items, final Context context, DisplayMetrics displayMetrics, Context applicationContext) {
        this.items = items;
        this.context = context;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Init Glide with Context or ApplicationContext
        this.glideRequests = (AppUtils.isContextAlive(context) ? Glide.with(context) : Glide.with(applicationContext));

        // getDimensionPixelSize converts the dimension resource into a whole number of pixels for
        // the current screen.
        final Resources resources = context.getResources();
        mapHeight = resources.getDimensionPixelSize(R.dimen.mapHeight);
        screenWidth = displayMetrics.widthPixels;
    }

    /**
     * Binds header view
     */
    private void bindHeaderView(RecyclerView.ViewHolder view, int index) {
        // Binds the header row; here the start time value is shown as the like count and the end
        // time value as the view count, and likeJourney changes both that count and the featured
        // flag.
        final HeaderViewHolder headerViewHolder = (HeaderViewHolder) view;

        // Set data into View items
        final Event event = items.get(index);

        // With a count of zero the whole like count layout is hidden, and with it the tap target
        // that opens LikerActivity.
        if (event.getStartTime() == 0) {
            headerViewHolder.likeCountLayout.setVisibility(View.GONE);
        } else {
            headerViewHolder.likesText.setText(AppUtils.abbreviateCount(event.getStartTime()));
            headerViewHolder.likeCountLayout.setVisibility(View.VISIBLE);
        }

        // Views appear only from 50 upward: an end time of 49 hides the text, while 50 shows the
        // value after AppUtils.abbreviateCount.
        if (event.getEndTime() >= 50) {
            headerViewHolder.viewsText.setVisibility(View.VISIBLE);
            headerViewHolder.viewsText.setText(AppUtils.abbreviateCount(event.getEndTime()));
        } else {
            headerViewHolder.viewsText.setVisibility(View.GONE);
        }

        // Header text comes from description, website, contact, venue and ticket URL, in the order
        // duration, distance, pins, title and description.
        headerViewHolder.durationText.setText(event.getDescription());
        headerViewHolder.distanceText.setText(event.getWebsite());
        headerViewHolder.pinsText.setText(event.getContact());
        headerViewHolder.titleText.setText(event.getVenue());
        headerViewHolder.descriptionText.setText(event.getTicketUrl());
        // The switch icon is reset to the grid drawable on every bind of the header.
        headerViewHolder.mediaSwitchView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_grid));

        // A null or empty ticket URL hides the description text view.
        if (event.getTicketUrl() == null || event.getTicketUrl().length() <= 0) {
            headerViewHolder.descriptionText.setVisibility(View.GONE);
        }
        // The featured flag chooses the filled like icon; likeJourney sets or clears it from the
        // server's reply.
        if (event.isFeatured()) {
            headerViewHolder.likeButton.setImageResource(R.drawable.ic_like_filled_plain);
        } else {
            headerViewHolder.likeButton.setImageResource(R.drawable.ic_like_plain);
        }
        // Set activity chips
        headerViewHolder.setChips(event.getTags());
    }

    /**
     * Binds the view for PIN_START events (begin of journey)
     */
    private void bindStartView(RecyclerView.ViewHolder view, int index) {
        // Only the title, as the location, and the type text, as the date, are set; the pin image
        // is left as the layout has it.
        final StartViewHolder startViewHolder = (StartViewHolder) view;

        // Set data into View items
        final Event event = items.get(index);
        startViewHolder.pinLocation.setText(event.getTitle());
        startViewHolder.startDate.setText(event.getType());
    }

    /**
     * Binds the view for PIN_IMAGE events
     */
    private void bindImageView(RecyclerView.ViewHolder viewHolder, int index) {
        // Chooses a layout from the number of photos: three or more fill a grid of three tiles,
        // two fill two tiles, one uses the wide single image, and none clears every image view.
        final ImageViewHolder imageHolder = (ImageViewHolder) viewHolder;
        // Set data
        final Event event = items.get(index);
        // The title is preferred as the location label, with the organizer used when the title is
        // null or empty.
        if (event.getTitle() != null && event.getTitle().length() > 0) {
            imageHolder.pinLocation.setText(event.getTitle());
        } else {
            imageHolder.pinLocation.setText(event.getOrganizer());
        }
        imageHolder.imageDate.setText(event.getType());

        // The category is shown as status text only when it is non-empty; otherwise the view is
        // removed from layout with GONE.
        if (event.getCategory() != null && event.getCategory().length() > 0) {
            imageHolder.statusText.setText(event.getCategory());
            imageHolder.statusText.setVisibility(View.VISIBLE);
        } else {
            imageHolder.statusText.setVisibility(View.GONE);
        }

        // At least 3 media items
        if (event.getPhotos().length >= 3) {
            // The single image is hidden and each tile gets a center-cropped load with a thumbnail
            // at 20 percent of full size shown first.
            imageHolder.singlePinImage.setVisibility(View.GONE);
            // Load first image to ImageView
            glideRequests
                    .load(event.getPhotos()[0])
                    .apply(new RequestOptions().transform(new Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop()}))
                    .thumbnail(0.2f)
                    .into(imageHolder.pinImage1);
            // Load second image to ImageView
            glideRequests
                    .load(event.getPhotos()[1])
                    .apply(new RequestOptions().transform(new Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop()}))
                    .thumbnail(0.2f)
                    .into(imageHolder.pinImage2);
            // Load third image to ImageView
            glideRequests
                    .load(event.getPhotos()[2])
                    .apply(new RequestOptions().transform(new Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop()}))
                    .thumbnail(0.2f)
                    .into(imageHolder.pinImage3);
            // More than 3 images -> Show "+x" text overlay; exactly 3 hide it
            if (event.getPhotos().length - 3 > 0) {
                // The overlay counts the photos beyond the third: five photos give the text "+2".
                imageHolder.moreOverlay.setVisibility(View.VISIBLE);
                imageHolder.moreCountText.setVisibility(View.VISIBLE);

                imageHolder.moreCountText.setText(String.format("+%d", event.getPhotos().length - 3));

            } else {
                // INVISIBLE keeps the overlay's space in the layout while hiding it when there are
                // exactly three photos.
                imageHolder.moreOverlay.setVisibility(View.INVISIBLE);
                imageHolder.moreCountText.setVisibility(View.INVISIBLE);
            }
            // 2 images
        } else if (event.getPhotos().length >= 2) {
            // Two photos: the overlay is hidden and only the first two tiles are loaded.
            imageHolder.singlePinImage.setVisibility(View.GONE);
            imageHolder.moreOverlay.setVisibility(View.INVISIBLE);
            imageHolder.moreCountText.setVisibility(View.INVISIBLE);
            // Load first image to ImageView
            glideRequests
                    .load(event.getPhotos()[0])
                    .apply(new RequestOptions().transform(new Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop()}))
                    .thumbnail(0.2f)
                    .into(imageHolder.pinImage1);
            // Load second image to ImageView
            glideRequests
                    .load(event.getPhotos()[1])
                    .apply(new RequestOptions().transform(new Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop()}))
                    .thumbnail(0.2f)
                    .into(imageHolder.pinImage2);
            // Clearing the third tile stops a reused holder from keeping a picture from an earlier
            // row.
            glideRequests.clear(imageHolder.pinImage3);

            // 1 image
        } else if (event.getPhotos().length >= 1) {

            // Clear the single image view first, otherwise an old image from a reused
            // view might be shown
            glideRequests.clear(imageHolder.singlePinImage);
            // One photo: the single image is shown and the grid overlay is hidden.
            imageHolder.singlePinImage.setVisibility(View.VISIBLE);
            imageHolder.moreOverlay.setVisibility(View.INVISIBLE);
            imageHolder.moreCountText.setVisibility(View.INVISIBLE);

            // The request is sized to screenWidth by 180 dp converted to pixels through
            // AppUtils.dpToPx, with a half-size thumbnail shown first.
            glideRequests.load(event.getPhotos()[0])
                    .thumbnail(0.5f)
                    .apply(new RequestOptions().override(screenWidth, AppUtils.dpToPx(180f, context)))
                    .into(imageHolder.singlePinImage);
            // All three grid tiles are cleared so a reused holder shows no pictures from an
            // earlier row.
            glideRequests.clear(imageHolder.pinImage1);
            glideRequests.clear(imageHolder.pinImage2);
            glideRequests.clear(imageHolder.pinImage3);

            // No image
        } else {
            // No photos: all four image views are cleared; visibility of the single image and the
            // overlay is left as it was.
            glideRequests.clear(imageHolder.singlePinImage);
            glideRequests.clear(imageHolder.pinImage1);
            glideRequests.clear(imageHolder.pinImage2);
            glideRequests.clear(imageHolder.pinImage3);
        }
    }

    /**
     * Binds the view for PIN_VIDEO events
     */
    private void bindVideoView(RecyclerView.ViewHolder viewHolder, final int index) {
        // Binds a video pin with the same title-or-organizer and category rules as image pins.
        final VideoViewHolder videoViewHolder = (VideoViewHolder) viewHolder;

        final Event event = items.get(index);
        if (event.getTitle() != null && event.getTitle().length() > 0) {
            videoViewHolder.pinLocation.setText(event.getTitle());
        } else {
            videoViewHolder.pinLocation.setText(event.getOrganizer());
        }
        if (event.getCategory() != null && event.getCategory().length() > 0) {
            videoViewHolder.statusText.setText(event.getCategory());
            videoViewHolder.statusText.setVisibility(View.VISIBLE);
        } else {
            videoViewHolder.statusText.setVisibility(View.GONE);
        }

        videoViewHolder.videoDate.setText(event.getType());

        // The summary string is loaded as the preview picture, while the play button takes the
        // video URL from the first photos entry.
        glideRequests.load(event.getSummary()).thumbnail(0.3f).into(videoViewHolder.videoImage);
    }

    /**
     * Returns number of items in List
     */
    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the RecyclerView asks for no views.
        return items == null ? 0 : items.size();
    }

    /**
     * Returns the type of the current item
     */
    @Override
    public int getItemViewType(int position) {
        // With hasFooter set, the last position reports the footer type before its Event is looked
        // at.
        if (position == items.size() - 1 && this.hasFooter) {
            return FOOTER_VIEW_HOLDER;
        }
        // The capacity value is returned unchanged as the view type, so it has to be one of the
        // constants above.
        return items.get(position).getCapacity();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The type is worked out again from the position, so the bind method always matches the
        // holder that onCreateViewHolder built for that type.
        int viewType = getItemViewType(position);

        // A type with no case here binds nothing.
        switch (viewType) {

            case HEADER_VIEW_HOLDER:
                bindHeaderView(viewHolder, position);
                break;
            case PIN_START:
                bindStartView(viewHolder, position);
                break;
            case PIN_IMAGE:
                bindImageView(viewHolder, position);
                break;
            case PIN_VIDEO:
                bindVideoView(viewHolder, position);
                break;

            case PIN_CHECKIN:
                bindCheckinView(viewHolder, position);
                break;

            case PIN_FINISH:
                bindFinishView(viewHolder, position);
                break;
            case FOOTER_VIEW_HOLDER:
                bindFooterView(viewHolder);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Stays null when the type falls through to the default branch.
        RecyclerView.ViewHolder viewHolder = null;
        View itemView;

        switch (viewType) {

            case HEADER_VIEW_HOLDER:
                itemView = layoutInflater.inflate(R.layout.header_view_journey_recycler, viewGroup, false);
                viewHolder = new HeaderViewHolder(itemView);
                break;

            case PIN_START:
                itemView = layoutInflater.inflate(R.layout.item_start_journey_recycler, viewGroup, false);
                viewHolder = new StartViewHolder(itemView);
                break;

            case PIN_IMAGE:
                itemView = layoutInflater.inflate(R.layout.item_image_journey_recycler, viewGroup, false);
                viewHolder = new ImageViewHolder(itemView);
                break;

            case PIN_VIDEO:
                itemView = layoutInflater.inflate(R.layout.item_video_journey_recycler, viewGroup, false);
                viewHolder = new VideoViewHolder(itemView);
                break;
            case PIN_CHECKIN:
                itemView = layoutInflater.inflate(R.layout.item_checkin_journey_recycler, viewGroup, false);
                viewHolder = new CheckinViewHolder(itemView);
                break;
            case PIN_FINISH:
                itemView = layoutInflater.inflate(R.layout.item_finish_journey_recycler, viewGroup, false);
                viewHolder = new FinishViewHolder(itemView);
                break;

            case FOOTER_VIEW_HOLDER:
                itemView = layoutInflater.inflate(R.layout.footer_travel_feed, viewGroup, false);
                viewHolder = new FooterViewHolder(itemView);
                break;

            // Any other view type is only logged under the tag FeedRecyclerAdapter, and no holder
            // is created.
            default:
                Log.e("FeedRecyclerAdapter", "type not supported");
                break;
        }

        return viewHolder;
    }

    /**
     * Binds the view for PIN_CHECKIN events
     */
    private void bindCheckinView(RecyclerView.ViewHolder viewHolder, int index) {
        // Binds a check-in pin with a static map picture of the event's coordinates.
        final CheckinViewHolder checkinViewHolder = (CheckinViewHolder) viewHolder;

        // Set data
        final Event event = items.get(index);
        // The coordinates are joined with a comma, so a latitude of 48.1 and a longitude of 11.5
        // give "48.1,11.5".
        final String location = event.getLatitude() + "," + event.getLongitude();
        // The size parameter is built as screenWidth x mapHeight (width first). For example, a
        // width of 1080 and a mapHeight of 200 give "size=1080x200", with scale=2 and a single
        // large red marker at "latitude,longitude".
        String urlStaticMap = "http://maps.googleapis.com/maps/api/staticmap?" + "zoom=16&" + "size=" + screenWidth + "x" + mapHeight + "&scale=2&" + "markers=size:large|color:red|" + location + "&sensor=false" + "&key=" + "YOUR_GOOGLE_MAPS_API_KEY";


        // The type text is the date, and the location label is the second entry of the photos
        // array, so check-in events need at least two photo entries.
        checkinViewHolder.checkinDate.setText(event.getType());
        checkinViewHolder.pinLocation.setText(event.getPhotos()[1]);
        // Null or empty category hides the status view; otherwise it is shown with that text.
        if (event.getCategory() == null || event.getCategory().length() == 0) {
            checkinViewHolder.checkinStatus.setVisibility(View.GONE);
        } else {
            checkinViewHolder.checkinStatus.setVisibility(View.VISIBLE);
            checkinViewHolder.checkinStatus.setText(event.getCategory());
        }
        // Glide loads the static map picture from the URL built above.
        glideRequests.load(urlStaticMap).into(checkinViewHolder.mapImage);

    }

    /**
     * Binds the view for PIN_FINISH events
     */
    private void bindFinishView(RecyclerView.ViewHolder viewHolder, int index) {
        // Binds a finish pin: title as the location label and type text as the date.
        final FinishViewHolder finishViewHolder = (FinishViewHolder) viewHolder;

        // Set data
        final Event event = items.get(index);

        finishViewHolder.pinLocation.setText(event.getTitle());
        finishViewHolder.finishDate.setText(event.getType());
    }

    /**
     * Binds the view for footer
     */
    private void bindFooterView(RecyclerView.ViewHolder viewHolder) {
        // The footer layout shows no event data, so binding only casts the holder.
        final FooterViewHolder footerViewHolder = (FooterViewHolder) viewHolder;
    }

    /**
     * Holder for the header row; it listens for taps on like, comment, share, the like count and
     * the media switch icon.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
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
        private ImageView mediaSwitchView;
        private ChipGroup chipGroup;

        /**
         * Built per holder with the blue color resource and attached to the description text in
         * the constructor so hashtags in it are colored.
         */
        private HashtagInputWatcher colorTransform = HashtagInputWatcher.HashtagInputWatcherBuilder.create(context.getResources().getColor(R.color.blue_color), null);

        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.likeButton = itemView.findViewById(R.id.img_like_plain);
            this.commentButton = itemView.findViewById(R.id.img_comment_plain);
            this.shareButton = itemView.findViewById(R.id.img_share_plain);
            this.likesText = itemView.findViewById(R.id.txt_journey_likes);
            this.viewsText = itemView.findViewById(R.id.txt_journey_views);
            this.durationText = itemView.findViewById(R.id.txt_duration);
            this.distanceText = itemView.findViewById(R.id.txt_distance);
            this.pinsText = itemView.findViewById(R.id.txt_pins);
            this.titleText = itemView.findViewById(R.id.journeyTitle);
            this.descriptionText = itemView.findViewById(R.id.journeyDescription);
            this.likeCountLayout = itemView.findViewById(R.id.like_count_layout);
            this.mediaSwitchView = itemView.findViewById(R.id.img_switch_media_view);
            this.chipGroup = itemView.findViewById(R.id.chip_group_activities);

            // The holder itself is the listener for all five tappable views, and onClick tells
            // them apart by view id.
            this.mediaSwitchView.setOnClickListener(this);
            this.likeButton.setOnClickListener(this);
            this.commentButton.setOnClickListener(this);
            this.shareButton.setOnClickListener(this);
            this.likeCountLayout.setOnClickListener(this);

            // Colorize input text hashtags
            colorTransform.attachTo(this.descriptionText);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.img_like_plain:
                    // A like only acts at position 0; the cover URL goes as the journey id, the
                    // currency as the creator id and the venue as the title.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        // Check if it is the header view
                        if (position == 0) {
                            Event item = items.get(position);
                            likeJourney(position, item.getCoverUrl(), item.getCurrency(), item.getVenue());
                        }
                    }
                    break;

                case R.id.img_comment_plain:
                    // Opens CommentsActivity for the header journey with commentBelong set to 1,
                    // the cover URL as object id and the venue as title.
                    position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        // Check if it is the header view
                        if (position == 0) {
                            Event item = items.get(position);
                            Intent intent = new Intent(context, CommentsActivity.class);
                            intent.putExtra("commentBelong", 1);
                            intent.putExtra("objectId", item.getCoverUrl());
                            intent.putExtra("title", item.getVenue());
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.up_from_bottom, R.anim.no_anim);
                        }
                    }
                    break;

                case R.id.img_share_plain:
                    position = getAdapterPosition();
                    // Opens the share dialog; the empty-string prefix turns a null share URL into
                    // the text "null", and ownJourney compares the currency with the current Parse
                    // user's object id, which is read without a null check.
                    if (position != RecyclerView.NO_POSITION) {
                        // Check if it is the header view
                        if (position == 0) {
                            Event item = items.get(position);
                            Intent intent = new Intent(context, ShareDialogActivity.class);
                            intent.putExtra("journeyUrl", "" + item.getShareUrl());
                            intent.putExtra("journeyName", item.getVenue());
                            intent.putExtra("journeyId", item.getCoverUrl());
                            intent.putExtra("ownJourney", item.getCurrency().equals(ParseUser.getCurrentUser().getObjectId()));

                            context.startActivity(intent);
                        }
                    }
                    break;

                case R.id.like_count_layout:
                    // Unlike the other header taps, this one has no position 0 check and opens
                    // LikerActivity for whichever row it belongs to.
                    position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        Event item = items.get(position);
                        Intent intent = new Intent(context, LikerActivity.class);
                        intent.putExtra("objectId", item.getCoverUrl());
                        intent.putExtra("title", item.getVenue());
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.up_from_bottom, R.anim.no_anim);
                    }
                    break;

                case R.id.img_switch_media_view:
                    // Switching the media view is not handled here. A MediaLayoutSwitchEvent is posted on the
                    // default EventBus for whichever subscriber handles it.
                    EventBus.getDefault().post(new MediaLayoutSwitchEvent());
                    break;
            }
        }

        /**
         * Rebuilds the chips on every bind: old chips are removed first, "other" is skipped, and
         * the group is shown only if at least one chip was added. For example, hiking and other
         * give one chip and a visible group, while other alone leaves no chips and hides it.
         */
        private void setChips(ArrayList<String> chips) {
            chipGroup.removeAllViews();

            if (chips != null && chips.size() > 0) {
                // The group is marked as having transient state while chips are added, and the
                // mark is cleared once all are added.
                chipGroup.setHasTransientState(true);
                for (String a : chips) {
                    if (a.equals("other")) {
                        continue;
                    }
                    // Each chip is inflated from the chip_thin layout without a parent, labelled
                    // with the capitalized tag and an icon from AppUtils.getActivityIcon, and made
                    // neither clickable nor checkable.
                    Chip chip = (Chip) View.inflate(context, R.layout.chip_thin, null);
                    chip.setText(AppUtils.capitalize(a));
                    chip.setChipIconResource(AppUtils.getActivityIcon(context, a));
                    chip.setClickable(false);
                    chip.setCheckable(false);
                    chipGroup.addView(chip);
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

    /**
     * Holder for a start pin; bindStartView fills pinLocation and startDate.
     */
    private class StartViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView pinImage;
        private TextView pinLocation;
        private TextView startDate;

        public StartViewHolder(View itemView) {
            super(itemView);
            this.pinImage = itemView.findViewById(R.id.img_startpin);
            this.pinLocation = itemView.findViewById(R.id.pin_location);
            this.startDate = itemView.findViewById(R.id.startpin_date);

        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                default:
                    break;
            }
        }
    }

    /**
     * Holder for an image pin; tapping the grid container or the single image opens the image
     * viewer.
     */
    private class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imagePin;
        private ImageView pinImage1;
        private ImageView pinImage2;
        private ImageView pinImage3;
        private ImageView singlePinImage;
        private TextView pinLocation;
        private TextView imageDate;
        private View moreOverlay;
        private TextView moreCountText;
        private TextView statusText;

        public ImageViewHolder(View itemView) {
            super(itemView);
            this.imagePin = itemView.findViewById(R.id.img_imagepin);
            this.pinImage1 = itemView.findViewById(R.id.pin_image_1);
            this.pinImage2 = itemView.findViewById(R.id.pin_image_2);
            this.pinImage3 = itemView.findViewById(R.id.pin_image_3);
            this.singlePinImage = itemView.findViewById(R.id.imagepin_single);
            this.pinLocation = itemView.findViewById(R.id.pin_location);
            this.imageDate = itemView.findViewById(R.id.img_date);
            this.moreOverlay = itemView.findViewById(R.id.view_image_more);
            this.moreCountText = itemView.findViewById(R.id.txt_image_more);
            this.statusText = itemView.findViewById(R.id.txt_image_status);

            // The listener is on the container of the grid, so a tap on any tile opens the viewer.
            View images = itemView.findViewById(R.id.imagepin_images);

            images.setOnClickListener(this);
            singlePinImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.imagepin_images:
                case R.id.imagepin_single:
                    openMedia();
                    break;

                default:
                    break;
            }
        }

        /**
         * Sends the whole photos array to SlidingImageViewActivity; for the location it prefers
         * the organizer and uses the title only when the organizer is null or empty, the reverse
         * of the order used for the row label.
         */
        private void openMedia() {
            final int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                final Event item = items.get(position);
                Intent intent = new Intent(context, SlidingImageViewActivity.class);
                intent.putExtra("mediaUrls", item.getPhotos());

                if (item.getOrganizer() == null || item.getOrganizer().length() == 0) {
                    intent.putExtra("mediaLocation", item.getTitle());
                } else {
                    intent.putExtra("mediaLocation", item.getOrganizer());
                }
                context.startActivity(intent);
            }
        }
    }

    /**
     * Holder for a video pin; only the play button has a listener.
     */
    private class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView pinImage;
        private ImageView videoImage;
        private TextView pinLocation;
        private TextView videoDate;
        private TextView statusText;
        private ImageButton playButton;

        public VideoViewHolder(View itemView) {
            super(itemView);
            this.pinImage = itemView.findViewById(R.id.img_videopin);
            this.videoImage = itemView.findViewById(R.id.img_video);
            this.pinLocation = itemView.findViewById(R.id.pin_location);
            this.videoDate = itemView.findViewById(R.id.video_date);
            this.statusText = itemView.findViewById(R.id.txt_video_status);
            this.playButton = itemView.findViewById(R.id.imgbtn_play);

            playButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.imgbtn_play:
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        Intent intent = new Intent(context, FullscreenExoVideoActivity.class);
                        // The first photos entry is passed as the video URL to
                        // FullscreenExoVideoActivity.
                        intent.putExtra(FullscreenExoVideoActivity.EXTRA_VIDEO_URL, items.get(position).getPhotos()[0]);
                        context.startActivity(intent);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Holder for a check-in pin; bindCheckinView fills the map picture, location, date and status.
     */
    private class CheckinViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView pinImage;
        private ImageView mapImage;
        private TextView pinLocation;
        private TextView checkinDate;
        private TextView checkinStatus;

        public CheckinViewHolder(View itemView) {
            super(itemView);
            this.pinImage = itemView.findViewById(R.id.img_checkin_pin);
            this.mapImage = itemView.findViewById(R.id.img_checkin_map);
            this.pinLocation = itemView.findViewById(R.id.pin_location);
            this.checkinDate = itemView.findViewById(R.id.checkin_date);
            this.checkinStatus = itemView.findViewById(R.id.checkin_status);

        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                default:
                    break;
            }
        }
    }

    /**
     * Holder for a finish pin; bindFinishView fills the location and date.
     */
    private class FinishViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView pinImage;
        private TextView pinLocation;
        private TextView finishDate;

        public FinishViewHolder(View itemView) {
            super(itemView);
            this.pinImage = itemView.findViewById(R.id.img_finishpin);
            this.pinLocation = itemView.findViewById(R.id.pin_location);
            this.finishDate = itemView.findViewById(R.id.finish_date);

        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                default:
                    break;
            }
        }
    }

    /**
     * Only wraps the inflated footer view, since the footer shows no data.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {

        private FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     *  Handles likes
     */
    private void likeJourney(int position, final String journeyID, final String journeyCreatorID, final String journeyTitle) {

        // Get clicked item from List
        final Event mTrip = items.get(position);

        // Parameters for the likeJourney cloud function: journey id, journey name and the id of
        // the user the like affects.
        HashMap<String , Object> params = new HashMap<String, Object>();
        params.put("journeyid", journeyID);
        params.put("journeyName", journeyTitle);
        params.put("affectedUserId", journeyCreatorID);

        // Check if currentUser has created this journey
        if(mTrip.getCurrency().equals(ParseUser.getCurrentUser().getObjectId())){
            // isCreator is 1 when the event's currency equals the current user's object id, and 0
            // otherwise.
            params.put("isCreator", 1);
        } else{
            params.put("isCreator", 0);
        }


        // The call runs in the background, and the callback changes the list only after the server
        // has answered.
        ParseCloud.callFunctionInBackground("likeJourney", params, new FunctionCallback<Map>() {
            public void done(Map result, ParseException e) {
                // On error the failure is only logged, and the row and its counts stay unchanged.
                if (e != null) {
                    e.printStackTrace();
                    Log.d("FeedRecyclerAdapter", "Exception: " + e.toString());
                } else {
                    Log.d("FeedRecyclerAdapter", "Object: " + result);
                    // The event is found again by indexOf because its position may have changed
                    // while the call ran; if it is gone from the list, nothing is updated.
                    int index = items.indexOf(mTrip);
                    if (index != -1) {
                        // "liked" sets the featured flag and raises the count, so 4 becomes 5, and
                        // "unliked" clears it and lowers the count; notifyItemChanged then binds
                        // the header again with the new icon and count, and any other message
                        // changes nothing.
                        if (result.get("message").toString().equals("liked")) {
                            items.get(index).setFeatured(true);
                            items.get(index).setStartTime(items.get(index).getStartTime() + 1);
                            notifyItemChanged(index);
                        } else if (result.get("message").toString().equals("unliked")) {
                            items.get(index).setFeatured(false);
                            items.get(index).setStartTime(items.get(index).getStartTime() - 1);
                            notifyItemChanged(index);
                        }
                    }
                }
            }
        });
    }

}
