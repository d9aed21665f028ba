/*
 * Fills a RecyclerView from a list of Story objects, turning each entry into a journey card, a
 * draft notice or a loading footer by the integer type that getItemViewType returns.
 * getItemViewType picks that type from the Story kind, or returns the footer type for the last
 * slot while footerVisible is set. onCreateViewHolder inflates the layout for a type and
 * onBindViewHolder sends each position to the bind method for the same type. The items list
 * belongs to the caller and is shared with the view holders, which read it by adapter position
 * when clicked. Clicks start other activities or, for likes, call the likeJourney cloud function;
 * card changes such as the media toggle appear on screen through notifyItemChanged.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseCloud;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.galletor.traverous.activities.CommentsActivity;
import com.galletor.traverous.activities.DraftJourneysActivity;
import com.galletor.traverous.activities.FullscreenExoVideoActivity;
import com.galletor.traverous.activities.LikerActivity;
import com.galletor.traverous.activities.PostCommentsActivity;
import com.galletor.traverous.activities.ProfileActivity;
import com.galletor.traverous.activities.ShareDialogActivity;
import com.galletor.traverous.activities.ViewJourneyActivity;
import com.galletor.traverous.ui.CircleUserImage;
import com.galletor.traverous.ui.FlowLayout;
import com.galletor.traverous.ui.SquareImageView;
import com.traverous.R;

import app.model2.Story;
import app.tracking.AppUtils;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FeedRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Must be an Activity: the constructor and several click handlers cast it to Activity to build
     * the share dialog and to set transition animations.
     */
    private final Context context;
    /**
     * Glide request manager made once from the context and reused by every bind call to load map,
     * video and avatar images.
     */
    private RequestManager imageLoader;
    /**
     * The constructor replaces this empty list with the caller's own list, so adds and removes
     * made here and outside act on the same list; the footer is also stored in it as a blank
     * Story.
     */
    public List<Story> items = new ArrayList<>();
    private final LayoutInflater inflater;
    private com.facebook.share.widget.ShareDialog shareDialog;

    /**
     * True while a blank footer Story sits at the end of items; getItemViewType then reports type
     * 3 for the last position, whatever its kind.
     */
    private boolean footerVisible = false;

    public FeedRecyclerAdapter(List<Story> items, Context context) {
        this.items = items;
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The cast throws ClassCastException if the adapter is built with a Context that is not an
        // Activity.
        shareDialog = new com.facebook.share.widget.ShareDialog((Activity) context);
        imageLoader = com.bumptech.glide.Glide.with(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type not listed below; that case is only logged.
        RecyclerView.ViewHolder viewHolder = null;

        // view types: 1 journey, 2 post, 3 footer, 4 draft notification
        switch (viewType) {

            case 1:
                View rInJourney = inflater.inflate(R.layout.feed_list_item_journey, parent, false);
                viewHolder = new JourneyViewHolder(rInJourney);
                break;
            case 2:
                View rInPost = inflater.inflate(R.layout.feed_list_item_post, parent, false);
                viewHolder = new PostViewHolder(rInPost);
                break;
            case 4:
                View rInSnack = inflater.inflate(R.layout.snack_draft_notification, parent, false);
                viewHolder = new DraftViewHolder(rInSnack);
                break;
            case 3:
                View rInFooter = inflater.inflate(R.layout.footer_travel_feed, parent, false);
                viewHolder = new FooterViewHolder(rInFooter);
                break;

            default:
                Log.e("FeedRecyclerAdapter", "type not supported");
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // here we use the view type returned from getItemViewType(position)
        switch (getItemViewType(position)) {
            case 1:
                bindJourney(holder, position);
                break;
            case 2:
                bindPost(holder, position);
                break;
            case 4:
                bindDraft(holder);
                break;
            case 3:
                bindFooter(holder);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {

        //Footer
        if (position == items.size() - 1 && footerVisible) {
            return 3;
        }

        // JOURNEY maps to 1 and SNACKBAR to 4; every other kind gets 5.
        switch (items.get(position).getKind()) {
            case JOURNEY:
                return 1;
            case SNACKBAR:
                return 4;
            default:
                return 5;
        }
    }

    public void removeFooter() {
        // Returning early makes a second call a no-op, so no real story is removed when no footer
        // is showing.
        if (!footerVisible) return;

        footerVisible = false;

        // Removes whatever is last in items, which is the blank Story from showFooter as long as
        // nothing was appended after it; e.g. 10 stories plus the footer give size 11, so position
        // 10 is removed and announced.
        int pos = items.size() - 1;
        Story story;

        try {
            story = pos >= 0 ? items.get(pos) : null;

            if (story != null) {
                items.remove(pos);
                notifyItemRemoved(pos);
            }
        } catch (Exception e) {
            // failures while removing the footer are ignored
        }
    }

    public void showFooter() {
        // The flag is set before the insert so that, when RecyclerView binds the new last
        // position, getItemViewType already reports it as the footer.
        footerVisible = true;

        items.add(new Story());

        int last = 0;

        if (items.size() > 0) {
            // After the add the list has at least one entry, so last is the new footer's index;
            // with 10 stories it becomes 10.
            last = items.size() - 1;
        }

        Log.d("test",String.valueOf(last));

        notifyItemInserted(last);
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of throwing.
        return items == null ? 0 : items.size();
    }

    /**
     * The draft notice carries no per-item data; its only behaviour, the button listener, is set
     * once in DraftViewHolder.
     */
    private void bindDraft(RecyclerView.ViewHolder viewHolder) {
        DraftViewHolder holder = (DraftViewHolder) viewHolder;
    }

    private void bindPost(RecyclerView.ViewHolder viewHolder, int position) {
        PostViewHolder holder = (PostViewHolder) viewHolder;
        // The post card takes its content object from getJourney() and the author from getPlace();
        // the created-at, title and avatar values come from the Story's location, summary and
        // address fields.
        Story story = items.get(position);
        ParseObject journey = story.getJourney();
        ParseObject creator = story.getPlace();

        holder.bodyText.setText(journey.getString("body"));
        holder.createdAtText.setText(story.getLocation());
        holder.usernameText.setText(creator.getString("name"));
        holder.titleText.setText(story.getSummary());

        if (story.getAddress() != null) {
            imageLoader.load(story.getAddress()).into(holder.avatar);
        }

        journey.getJSONArray("meta");
    }

    private void bindJourney(RecyclerView.ViewHolder viewHolder, int position) {
        // Journey cards take the journey ParseObject from getAuthor() and the creator from
        // getPlace(); the journey is also kept on the holder so the comment button can use it
        // later.
        JourneyViewHolder holder = (JourneyViewHolder) viewHolder;
        Story story = items.get(position);
        ParseObject journey = story.getAuthor();
        ParseObject creator = story.getPlace();

        holder.journeyObject = journey;

        // The description is shown only when present and non-empty; otherwise the view is hidden,
        // so a recycled holder does not keep text from an earlier journey.
        if (journey.has("description") && journey.getString("description").length() > 0) {
            holder.contentText.setText(journey.getString("description"));
            holder.contentText.setVisibility(View.VISIBLE);
        } else {
            holder.contentText.setVisibility(View.GONE);
        }

        holder.createdAtText.setText(story.getLocation()); //createdAt
        holder.timeText.setText(story.getCategory()); //time
        holder.distanceText.setText(story.getImageUrl()); //distance
        holder.wentText.setText(story.getSubtitle()); //went On
        holder.usernameText.setText(creator.getString("name")); //username

        // Zero likes hides the whole count row; otherwise the number is printed through %s, e.g. a
        // likesCounter of 12 shows as "12".
        if (story.getAuthor().getNumber("likesCounter").intValue() == 0) {
            holder.likeCountLayout.setVisibility(View.GONE);
        } else {
            holder.likesText.setText(String.format("%s", story.getAuthor().getNumber("likesCounter")));
            holder.likeCountLayout.setVisibility(View.VISIBLE);
        }


        // A missing or zero numOfMedia hides both the media count and the divider next to it; any
        // other value shows both with the count printed as is.
        if (journey.getNumber("numOfMedia") == null || journey.getNumber("numOfMedia").intValue() == 0) {
            holder.mediaTextLayout.setVisibility(View.GONE);
            holder.timeDivider.setVisibility(View.GONE);
        } else {
            holder.mediaCountText.setText(String.format("%s", journey.getNumber("numOfMedia")));
            holder.mediaTextLayout.setVisibility(View.VISIBLE);
            holder.timeDivider.setVisibility(View.VISIBLE);
        }


        if (story.getTags() != null) {
            // set activities layout visible only when having tags
            holder.activitiesLayout.setHasTransientState(true);
            // Clears the icons left from the last binding of this recycled holder before new ones
            // are added.
            holder.activitiesLayout.removeAllViews();
            Iterator iter = story.getTags().iterator();

            while (iter.hasNext()) {

                String activity = (String) iter.next();

                // The "other" tag gets no icon, so a tag list holding only "other" leaves the
                // layout empty and the row is hidden below.
                if (!activity.equals("other")) {
                    holder.activitiesLayout.addView(holder.createActivityIcon(activity));
                }
            }

            holder.activitiesLayout.setHasTransientState(false);

            if (holder.activitiesLayout.getChildCount() > 0) {
                holder.activitiesLayout.setVisibility(View.VISIBLE);
                holder.activitiesDivider.setVisibility(View.VISIBLE);
            } else {
                holder.activitiesDivider.setVisibility(View.GONE);
                holder.activitiesLayout.setVisibility(View.GONE);
            }
        } else {
            holder.activitiesDivider.setVisibility(View.GONE);
            holder.activitiesLayout.setVisibility(View.GONE);
        }


        // Only an exact "Public" match gets the public icon; any other value, including different
        // casing, shows the private icon.
        if (story.getVisibility().equals("Public")) {
            holder.privacyIcon.setImageResource(R.drawable.ic_public);
        } else {
            holder.privacyIcon.setImageResource(R.drawable.ic_private);
        }

        holder.userImage.setUser(story.getPlace());

        // Video mode shows the animationScreenshot file as a still with a play button, and the
        // toggle shows the map icon for switching back; with no screenshot the URL passed to Glide
        // stays null.
        if (story.getMediaType() == Story.MediaType.VIDEO) {
            holder.videoThumbnail.setVisibility(View.VISIBLE);
            holder.mapImage.setVisibility(View.GONE);

            String tmpUrl = null;
            if(journey.has("animationScreenshot")){
                ParseFile image = journey.getParseFile("animationScreenshot");
                tmpUrl = image.getUrl();
            }
            RequestBuilder<Drawable> requestBuilder = imageLoader.load(tmpUrl);
            requestBuilder.thumbnail(0.3f);
            requestBuilder.into(holder.videoThumbnail);

            holder.playButton.setVisibility(View.VISIBLE);
            holder.toggleButton.setVisibility(View.VISIBLE);
            holder.toggleButton.setImageResource(R.drawable.ic_map_toggle_96);
        } else if (story.getMediaType() == Story.MediaType.MAP) {
            holder.videoThumbnail.setVisibility(View.GONE);
            holder.mapImage.setVisibility(View.VISIBLE);

            if (!journey.has("animationScreenshot")) {
                // INVISIBLE rather than GONE keeps the button's space, so the layout around it
                // does not shift.
                holder.toggleButton.setVisibility(View.INVISIBLE);

            } else {
                holder.toggleButton.setVisibility(View.VISIBLE);
                holder.toggleButton.setImageResource(R.drawable.ic_video_toggle);
            }

            imageLoader.load(story.getVideoUrl()).into(holder.mapImage);

            holder.playButton.setVisibility(View.INVISIBLE);
        }

        // The like icon follows the Story's own featured flag, which FeedLikeCallback flips. The
        // featured label below follows the journey's isFeatured field instead.
        if (story.isFeatured()) {
            holder.likeButton.setImageResource(R.drawable.ic_like_filled);
        } else {
            holder.likeButton.setImageResource(R.drawable.ic_like);
        }

        if (story.getAuthor().getBoolean("isFeatured")) {
            holder.featuredText.setVisibility(View.VISIBLE);
        } else {
            holder.featuredText.setVisibility(View.GONE);
        }
    }

    /**
     * The footer layout is static, so binding does nothing beyond the cast.
     */
    private void bindFooter(RecyclerView.ViewHolder viewHolder) {
        FooterViewHolder holder = (FooterViewHolder) viewHolder;
    }

    /**
     * Shown for SNACKBAR stories; only its button reacts, opening the list of draft journeys.
     */
    private class DraftViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Button draftButton;

        private DraftViewHolder(View itemView) {
            super(itemView);
            draftButton = itemView.findViewById(R.id.btn_view_draft);
            draftButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, DraftJourneysActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * One listener handles the whole card and all its buttons by switching on the clicked view's
     * id; popup menu items reuse those buttons through callOnClick, so each action is written
     * once.
     */
    public class JourneyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            PopupMenu.OnMenuItemClickListener {

        private View itemView;
        private View coverView;
        private SquareImageView mapImage;
        private LinearLayout likeCountLayout;
        private CircleUserImage userImage;
        private ImageView videoThumbnail;
        private TextView usernameText;
        private TextView wentText;
        private ImageButton menuButton;
        private TextView timeText;
        private TextView distanceText;
        private TextView mediaCountText;
        private LinearLayout mediaTextLayout;
        private TextView mediaTitleText;
        private TextView contentText;
        private hashtags.HashtagInputWatcher hashtagWatcher;
        private TextView createdAtText;
        private TextView likesText;
        private TextView featuredText;
        private ImageButton likeButton;
        private AppCompatImageView privacyIcon;
        private ImageButton shareButton;
        private ImageButton commentButton;
        private ImageButton toggleButton;
        private ImageButton playButton;
        private ImageButton fullscreenButton;
        private LinearLayout statsLayout;
        private View timeDivider;
        private View activitiesDivider;
        private FlowLayout activitiesLayout;

        private boolean expanded;

        /**
         * Set by bindJourney on every bind; the comment button reads it directly instead of
         * looking up the adapter position.
         */
        private ParseObject journeyObject;


        public JourneyViewHolder(View itemView) {
            super(itemView);
            // One hashtag watcher per holder, attached to contentText at the end of the constructor.
            hashtagWatcher = hashtags.HashtagInputWatcher.HashtagInputWatcherBuilder
                    .create(context.getResources().getColor(R.color.blue_color), null);
            expanded = false;
            this.itemView = itemView;
            // Taps on the card surface reach the default branch of onClick and open the journey.
            this.itemView.setOnClickListener(this);
            coverView = itemView.findViewById(R.id.journey_cover);
            mapImage = itemView.findViewById(R.id.img_square_map);
            likeCountLayout = itemView.findViewById(R.id.like_count_layout);
            userImage = itemView.findViewById(R.id.img_user);
            videoThumbnail = itemView.findViewById(R.id.daimajia_slider_video);
            usernameText = itemView.findViewById(R.id.txt_usrname);
            wentText = itemView.findViewById(R.id.txt_went);
            menuButton = itemView.findViewById(R.id.image_menu);
            timeText = itemView.findViewById(R.id.txt_time);
            distanceText = itemView.findViewById(R.id.txt_distance);
            mediaCountText = itemView.findViewById(R.id.txt_media);
            mediaTextLayout = itemView.findViewById(R.id.lay_txt_media);
            mediaTitleText = itemView.findViewById(R.id.txt_media_title);
            contentText = itemView.findViewById(R.id.txt_content);
            createdAtText = itemView.findViewById(R.id.txt_createdAt);
            likesText = itemView.findViewById(R.id.txt_journey_likes);
            featuredText = itemView.findViewById(R.id.txt_featured);
            likeButton = itemView.findViewById(R.id.img_like);
            privacyIcon = itemView.findViewById(R.id.img_privacy);
            likeButton.setOnClickListener(this);
            shareButton = itemView.findViewById(R.id.img_share);
            commentButton = itemView.findViewById(R.id.img_comment);
            toggleButton = itemView.findViewById(R.id.toggle);
            playButton = itemView.findViewById(R.id.slider_imgbtn_play);
            fullscreenButton = itemView.findViewById(R.id.img_fullscreen);
            statsLayout = itemView.findViewById(R.id.stats_cont);
            timeDivider = itemView.findViewById(R.id.divider_time);
            activitiesDivider = itemView.findViewById(R.id.divider_activities);
            activitiesLayout = itemView.findViewById(R.id.layout_trip_activities);

            toggleButton.setOnClickListener(this);
            commentButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);
            playButton.setOnClickListener(this);
            likeCountLayout.setOnClickListener(this);
            userImage.setOnClickListener(this);
            menuButton.setOnClickListener(this);
            fullscreenButton.setOnClickListener(this);

            hashtagWatcher.attachTo(contentText);
        }

        @Override
        public void onClick(View view) {
            // Each branch that reads items first checks getAdapterPosition against NO_POSITION,
            // which it returns while the holder is being removed or a layout update is pending.
            switch (view.getId()) {
                case R.id.image_menu:
                    PopupMenu popup = new PopupMenu(context, view);
                    popup.setOnMenuItemClickListener(this);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.popup_travel_feed_journey, popup.getMenu());
                    popup.show();
                    break;
                case R.id.slider_imgbtn_play:
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        Intent intent = new Intent(context, FullscreenExoVideoActivity.class);
                        ParseObject pojo = items.get(position).getAuthor();
                        String vidUrl = null;
                        // A non-empty dashPath is preferred; otherwise videoPath is used, and
                        // appending "" turns its value into a String, so a null becomes the text
                        // "null". With neither field, vidUrl stays null, while the fallback extra
                        // is always built from videoPath.
                        if (pojo.has("dashPath") && pojo.getString("dashPath").length() > 0) {
                            vidUrl = pojo.getString("dashPath");
                        } else if (pojo.has("videoPath")) {
                            vidUrl = pojo.getString("videoPath") + "";
                        }
                        intent.putExtra(FullscreenExoVideoActivity.EXTRA_VIDEO_URL, vidUrl);
                        intent.putExtra(FullscreenExoVideoActivity.EXTRA_FALLBACK_URL, pojo.getString("videoPath") + "");
                        intent.putExtra(FullscreenExoVideoActivity.EXTRA_AUTO_PLAY, true);
                        context.startActivity(intent);
                    }
                    break;
                case R.id.img_share:
                    int pos = getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        ParseObject pojo = items.get(pos).getAuthor();
                        Intent shareIntent = new Intent(context, ShareDialogActivity.class);
                        shareIntent.putExtra("journeyUrl", pojo.getString("videoPath") + "");
                        shareIntent.putExtra("journeyName", pojo.getString("name"));
                        shareIntent.putExtra("journeyId", pojo.getObjectId());
                        // ownJourney is true only when the journey has a createdBy pointer whose
                        // objectId equals the logged-in user's objectId.
                        shareIntent.putExtra("ownJourney", pojo.has("createdBy") && pojo.getParseObject("createdBy")
                                .getObjectId().equals(ParseUser.getCurrentUser().getObjectId()));
                        context.startActivity(shareIntent);
                    }

                    break;
                case R.id.img_comment:

                    // Uses the journey stored at bind time; commentBelong 1 marks a journey
                    // comment, while post cards send 2 to PostCommentsActivity.
                    Intent intent = new Intent(context, CommentsActivity.class);
                    intent.putExtra("commentBelong", 1);
                    intent.putExtra("objectId", journeyObject.getObjectId());
                    intent.putExtra("title", journeyObject.getString("name"));
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.up_from_bottom, R.anim.no_anim);
                    break;
                case R.id.toggle:
                    int togglePos = getAdapterPosition();
                    // Video always switches to map, but map switches to video only when the
                    // journey has a videoPath; notifyItemChanged then makes bindJourney redraw the
                    // images, play button and toggle icon for the new mode.
                    if (togglePos != RecyclerView.NO_POSITION) {
                        Story story = items.get(togglePos);
                        if (story.getMediaType() == Story.MediaType.VIDEO) {
                            story.setMediaType(Story.MediaType.MAP);
                            notifyItemChanged(togglePos);
                        } else if (story.getAuthor().has("videoPath")) {
                            story.setMediaType(Story.MediaType.VIDEO);
                            notifyItemChanged(togglePos);
                        }
                    }
                    break;
                case R.id.like_count_layout:
                    int likersPos = getAdapterPosition();
                    if (likersPos != RecyclerView.NO_POSITION) {
                        Story story = items.get(likersPos);
                        Intent myIntent = new Intent(context, LikerActivity.class);
                        myIntent.putExtra("objectId", story.getAuthor().getObjectId());
                        myIntent.putExtra("title", story.getAuthor().getString("name"));
                        context.startActivity(myIntent);
                        ((Activity) context).overridePendingTransition(R.anim.up_from_bottom, R.anim.no_anim);
                    }
                    break;
                case R.id.img_user:
                    int userPos = getAdapterPosition();
                    if (userPos != RecyclerView.NO_POSITION) {
                        Story story = items.get(userPos);
                        Intent ppint = new Intent(context, ProfileActivity.class);
                        ppint.putExtra("parseUserId", story.getPlace().getObjectId());
                        context.startActivity(ppint);
                    }
                    break;
                case R.id.img_like:
                    int mpos = getAdapterPosition();
                    if (mpos != RecyclerView.NO_POSITION) {
                        Story story = items.get(mpos);
                        ParseObject creator = story.getPlace();
                        // The journey id, the creator id and the journey name are read from the
                        // Story now, and toggleLike looks the Story up again by the position
                        // passed in.
                        toggleLike(getAdapterPosition(), story.getAuthor().getObjectId(), creator.getObjectId(), story.getAuthor().getString("name"));
                    }
                    break;
                case R.id.img_fullscreen:
                    // The fullscreen button does the same as tapping the card.
                    openJourney();
                    break;
                default:
                    openJourney();
                    break;
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Returns true only for the four handled items so the popup knows the click was used.
            switch (item.getItemId()) {
                case R.id.action_view:
                    openJourney();
                    return true;
                case R.id.action_share:
                    shareButton.callOnClick();
                    return true;
                case R.id.action_comment:
                    commentButton.callOnClick();
                    return true;
                case R.id.action_like:
                    likeButton.callOnClick();
                    return true;
                default:
                    return false;
            }
        }

        private void openJourney() {
            int position = getAdapterPosition();
            // Checked against the list size as well, since the footer can be removed from the same
            // list between layout and click.
            if (position != RecyclerView.NO_POSITION && position < items.size()) {
                // The journey and creator objects are handed over through static fields on
                // ViewJourneyActivity, set before the activity starts, with only the id and the
                // contentAttached flag sent as extras.
                ViewJourneyActivity.journey = items.get(position).getAuthor();
                ViewJourneyActivity.creator = items.get(position).getPlace();
                Intent intent = new Intent(context, ViewJourneyActivity.class);
                intent.putExtra("contentAttached", true);
                intent.putExtra("journeyId", items.get(position).getAuthor().getObjectId());
                context.startActivity(intent);
            }
        }

        private ImageView createActivityIcon(String activity) {
            // The icon resource comes from AppUtils by tag name; a right padding of 5 dp,
            // converted to pixels for the screen density, spaces the icons inside the flow layout.
            int resId = AppUtils.getActivityIcon(context, activity);
            ImageView ic = new ImageView(context);
            ic.setImageResource(resId);
            ic.setPadding(0, 0, AppUtils.dpToPx(5.0f, context), 0);
            return ic;
        }

        /**
         * Builds the parameters for the likeJourney cloud function; isCreator is 1 when the
         * story's creator objectId equals the logged-in user's objectId and 0 otherwise.
         */
        private void toggleLike(int position, String journeyID, String createdById, String name) {
            Map<String, Object> params;
            Story story = items.get(position);
            params = new HashMap<>();
            params.put("journeyid", journeyID);
            params.put("journeyName", name);
            params.put("affectedUserId", createdById);
            if (story.getPlace().getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
                params.put("isCreator", 1);
            } else {
                params.put("isCreator", 0);
            }
            // Runs off the main thread; the card changes only when FeedLikeCallback receives the
            // result, which is why it gets the adapter, this holder and the Story.
            ParseCloud.callFunctionInBackground("likeJourney", params, new FeedLikeCallback(FeedRecyclerAdapter.this, this, story));
        }
    }

    /**
     * Holder for post cards; listeners are set on the comment and like buttons, and only the
     * comment branch of onClick does anything.
     */
    private class PostViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView avatar;
        private TextView usernameText;
        private ImageButton menuButton;
        private TextView bodyText;
        private TextView createdAtText;
        private TextView titleText;
        private ImageButton likeButton;
        private ImageButton commentButton;
        private FrameLayout mediaContainer;
        private boolean clicked = false;

        public PostViewHolder(View itemView) {
            super(itemView);

            avatar = itemView.findViewById(R.id.img_post_user);
            usernameText = itemView.findViewById(R.id.txt_post_usrname);
            menuButton = itemView.findViewById(R.id.image_menu);
            bodyText = itemView.findViewById(R.id.txt_post_body);
            createdAtText = itemView.findViewById(R.id.txt_post_createdAt);
            titleText = itemView.findViewById(R.id.txt_post_title);
            likeButton = itemView.findViewById(R.id.img_post_like);
            commentButton = itemView.findViewById(R.id.img_post_comment);
            mediaContainer = itemView.findViewById(R.id.post_media_cont);

            commentButton.setOnClickListener(this);
            likeButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.img_post_comment:
                    // Comments open for the object from getJourney(), titled by its "title" field,
                    // with the same slide-up transition as journey comments.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        Story story = items.get(position);
                        Intent intent = new Intent(context, PostCommentsActivity.class);
                        intent.putExtra("commentBelong", 2);
                        intent.putExtra("objectId", story.getJourney().getObjectId());
                        intent.putExtra("title", story.getJourney().getString("title"));
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.up_from_bottom, R.anim.no_anim);
                    }
                    break;
                case R.id.img_like:
                    break;

            }
        }


    }

    /**
     * Plain holder for the loading footer; its layout needs no view lookups or listeners.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {
        private FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
