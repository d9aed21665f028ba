/*
 * Shows a mixed list of search results in a RecyclerView with two row kinds: a user row holding a
 * Profile and a journey row holding a Story. getItemViewType maps each TypedItem's type to a view
 * type, onCreateViewHolder inflates the matching layout, and onBindViewHolder hands off to
 * bindUserHolder or bindJourneyHolder, which cast the payload to match. The public items list is
 * shared, and holders read it again by adapter position on each click, so rows act on current
 * data. Journey rows start other activities, switch between video and map previews by changing the
 * Story and rebinding, and send likes through a Parse cloud function.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseCloud;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.galletor.traverous.activities.CommentsActivity;
import com.galletor.traverous.activities.FullscreenExoVideoActivity;
import com.galletor.traverous.activities.LikerActivity;
import com.galletor.traverous.activities.ProfileActivity;
import com.galletor.traverous.activities.ShareDialogActivity;
import com.galletor.traverous.activities.ViewJourneyActivity;
import com.galletor.traverous.ui.CircleUserImage;
import com.galletor.traverous.ui.SquareImageView;
import com.traverous.R;

import app.model2.Profile;
import app.model2.Story;
import app.model2.TypedItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The view types that getItemViewType returns.
     */
    private final int TRAVELER=1,TRAVEL_LOG = 2;
    private Context context;
    public ArrayList<TypedItem> items;
    /**
     * One Glide RequestManager bound to the constructor's context, reused for every image load in
     * bindJourneyHolder.
     */
    private final RequestManager imageLoader;
    private final LayoutInflater inflater;

    public SearchResultsAdapter(Context context, ArrayList<TypedItem> items){
        this.context = context;
        this.imageLoader = Glide.with(context);
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The Profile cast holds because onBindViewHolder calls this only for TRAVELER rows, whose
     * holders onCreateViewHolder built as UserViewHolder.
     */
    private void bindUserHolder(RecyclerView.ViewHolder holder, int position){
        UserViewHolder userViewHolder = (UserViewHolder)holder;
        Profile profile = (Profile) items.get(position).getPayload();
        userViewHolder.usernameText.setText(profile.getUsername());
        userViewHolder.fullnameText.setText(profile.getFullName());
        userViewHolder.userImage.setUser(profile.getUser());
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position){
        // Maps the model enum to this adapter's constants: TRAVELER gives 1, TRAVELOGUE gives 2,
        // anything else gives -1.
        TypedItem.ItemType itemType = items.get(position).getType();
        if(itemType== TypedItem.ItemType.TRAVELER)
            return TRAVELER;
        if(itemType== TypedItem.ItemType.TRAVELOGUE)
            return TRAVEL_LOG;
        return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The type is recomputed from the item, not taken from the holder, so each bind method's
        // holder cast relies on the item's type being the same as when the holder was created.
        int type = getItemViewType(position);
        switch (type){
            case TRAVELER:
                bindUserHolder(holder, position);
                break;
            case TRAVEL_LOG:
                bindJourneyHolder(holder,position);
                break;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Only the two known view types assign a holder; the default branch logs and the method
        // returns null.
        RecyclerView.ViewHolder holder = null;
        View rootView;

        switch (viewType){
            case TRAVELER:
                // attachToRoot is false because RecyclerView attaches the row itself, while the
                // parent still supplies layout params.
                rootView = inflater.inflate(R.layout.item_search_view, parent, false);
                holder = new UserViewHolder(rootView);
                break;
            case TRAVEL_LOG:
                rootView = inflater.inflate(R.layout.feed_list_item_journey, parent, false);
                holder = new JourneyViewHolder(rootView);
                break;
            default:
                Log.e("SearchViewAdapter","type not supported");
                break;
        }
        return holder;
    }

    /**
     * The whole row is the click target and opens the user's profile.
     */
    private class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private CircleUserImage userImage;
        private TextView usernameText;
        private TextView fullnameText;

        public UserViewHolder(View rootView){
            super(rootView);
            userImage = rootView.findViewById(R.id.img_suggestion_travler);
            usernameText = rootView.findViewById(R.id.txt_username_suggestion);
            fullnameText = rootView.findViewById(R.id.txt_fullname_suggestion);
            rootView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is NO_POSITION while the row is being removed or the adapter data
            // has just changed, so the click is dropped then.
            int position = getAdapterPosition();
            if(position==RecyclerView.NO_POSITION) return;
            if(items.size()>0){
                Profile clickedUser = (Profile) items.get(position).getPayload();
                Log.d("test",clickedUser.getUsername()+"-"+clickedUser.getUserId());
                Intent intent = new Intent(context, ProfileActivity.class);
                // ProfileActivity gets the user id under the key parseUserId; the avatar click on
                // a journey row uses the same key.
                intent.putExtra("parseUserId", clickedUser.getUserId());
                context.startActivity(intent);
            }
        }
    }


    /**
     * Fills a journey row from the Story payload: texts and counters come from the journey
     * ParseObject and the Story's getters, the privacy icon from getVisibility, then one of two
     * previews is chosen by getMediaType.
     */
    private void bindJourneyHolder(RecyclerView.ViewHolder holder, int position) {

        JourneyViewHolder viewHolder = (JourneyViewHolder) holder;
        Story story = (Story)items.get(position).getPayload();
        ParseObject journey = story.getJourney();
        ParseObject profileObject = story.getPlace();

        // Stored on the holder at each bind; the click handlers below look the Story up again by
        // position instead.
        viewHolder.journeyObject = journey;

        // The description shows only when present and non-empty, so an empty string hides
        // contentText; both branches set visibility because a recycled view keeps the last row's
        // state.
        if (journey.has("description") && journey.getString("description").length() > 0) {
            viewHolder.contentText.setText(journey.getString("description"));
            viewHolder.contentText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.contentText.setVisibility(View.GONE);
        }

        viewHolder.createdAtText.setText(story.getLocation());
        viewHolder.timeText.setText(story.getCategory());
        // %s uses the Number's own string form, so 12 shows as 12 and 3.0 as 3.0.
        viewHolder.mediaText.setText(String.format("%s", (journey.getNumber("numOfMedia"))));
        viewHolder.distanceText.setText(story.getImageUrl());
        viewHolder.wentText.setText(story.getSubtitle());
        viewHolder.usernameText.setText(profileObject.getString("name"));
        // A like count of zero hides the whole count layout, so no 0 is shown; a count of 7 shows
        // as 7 with the layout visible.
        if (story.getJourney().getNumber("likesCounter").intValue()==0) {
            viewHolder.likeCountLayout.setVisibility(View.GONE);
        } else {
            viewHolder.likesText.setText(String.format("%s",story.getJourney().getNumber("likesCounter")));
            viewHolder.likeCountLayout.setVisibility(View.VISIBLE);
        }

        // Only the exact string Public gives the public icon; any other value, including a
        // different case, gives the private icon.
        if (story.getVisibility().equals("Public"))
            viewHolder.privacyIcon.setImageResource(R.drawable.ic_public);
        else
            viewHolder.privacyIcon.setImageResource(R.drawable.ic_private);
        viewHolder.userImage.setUser(story.getPlace());

        // VIDEO shows videoImage and hides mapImage, MAP does the reverse, and each branch sets
        // both because holders are recycled; any other media type leaves both as the recycled row
        // had them.
        if (story.getMediaType() == Story.MediaType.VIDEO) {

            viewHolder.videoImage.setVisibility(View.VISIBLE);
            viewHolder.mapImage.setVisibility(View.GONE);
            // imageUrl stays null when the journey has no animationScreenshot, and that null is
            // passed to Glide's load.
            String imageUrl = null;
            if(journey.has("animationScreenshot") )
                imageUrl = journey.getParseFile("animationScreenshot").getUrl();

            //Load backdrop of slider
            RequestBuilder<Drawable> builder = imageLoader.load(imageUrl);
            // Asks Glide to show a copy at 30 percent of the target size while the full image
            // loads.
            builder.thumbnail(0.3f);
            builder.into(viewHolder.videoImage);

            //Set toggle button visible, set icon to toggle with the map
            viewHolder.playButton.setVisibility(View.VISIBLE);
            viewHolder.toggleButton.setVisibility(View.VISIBLE);
            // In video mode the toggle shows the map icon, since a tap switches this row to the
            // map preview.
            viewHolder.toggleButton.setImageResource(R.drawable.ic_map_toggle_96);

        } else if(story.getMediaType() == Story.MediaType.MAP) {
            viewHolder.videoImage.setVisibility(View.GONE);
            viewHolder.mapImage.setVisibility(View.VISIBLE);
            //Set toggle button visible, set icon to toggle with the video
            if(!journey.has("animationScreenshot")){
                // INVISIBLE rather than GONE keeps the toggle's space, so the layout does not
                // shift between rows with and without a screenshot.
                viewHolder.toggleButton.setVisibility(View.INVISIBLE);
            }else{
                viewHolder.toggleButton.setVisibility(View.VISIBLE);
                viewHolder.toggleButton.setImageResource(R.drawable.ic_video_toggle);
            }
            imageLoader.load(story.getVideoUrl()).into(viewHolder.mapImage);
            // The play button is shown only in video mode.
            viewHolder.playButton.setVisibility(View.INVISIBLE);
        }

        if (story.isFeatured()) {
            viewHolder.likeButton.setImageResource(R.drawable.ic_like_filled);
        } else {
            viewHolder.likeButton.setImageResource(R.drawable.ic_like);
        }


        // The like icon above follows the Story's isFeatured(), while this label follows the
        // journey's isFeatured field; the two are read from different objects.
        if (story.getJourney().getBoolean("isFeatured"))
            viewHolder.featuredText.setVisibility(View.VISIBLE);
        else
            viewHolder.featuredText.setVisibility(View.GONE);

    }


    /**
     * Holds the views of a journey row and handles all its clicks in one listener that branches on
     * view id; the popup menu actions reuse those branches by clicking the matching buttons.
     */
    public class JourneyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,PopupMenu.OnMenuItemClickListener {
        /**
         * Reference to the enclosing adapter, held by each holder.
         */
        final SearchResultsAdapter adapter = SearchResultsAdapter.this;

        private View rootView;
        private final View coverView;
        private SquareImageView mapImage;
        private LinearLayout likeCountLayout;
        private CircleUserImage userImage;
        private ImageView videoImage;

        private TextView usernameText;
        private TextView wentText;
        private ImageButton menuButton;
        private TextView timeText;
        private TextView distanceText;
        private TextView mediaText;
        private TextView contentText;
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
        private LinearLayout statsContainer;

        /**
         * Set to the row's journey on each bind.
         */
        ParseObject journeyObject;
        /**
         * Each holder builds its own hashtag watcher with the blue color; it is attached to
         * contentText once in the constructor, so rebinding adds no further watchers.
         */
        private hashtags.HashtagInputWatcher textFormatter = hashtags.HashtagInputWatcher.HashtagInputWatcherBuilder.create(context.getResources().getColor(R.color.blue_color), null);
        private boolean pending = false;

        public JourneyViewHolder(View rootView) {
            super(rootView);

            this.rootView = rootView;
            // The row root listens too, so a tap on any part without its own listener reaches the
            // default branch of onClick and opens the journey.
            this.rootView.setOnClickListener(this);

            coverView = rootView.findViewById(R.id.journey_cover);
            mapImage = rootView.findViewById(R.id.img_square_map);
            likeCountLayout = rootView.findViewById(R.id.like_count_layout);
            userImage = rootView.findViewById(R.id.img_user);
            videoImage = rootView.findViewById(R.id.daimajia_slider_video);

            usernameText = rootView.findViewById(R.id.txt_usrname);
            wentText = rootView.findViewById(R.id.txt_went);
            menuButton = rootView.findViewById(R.id.image_menu);
            timeText = rootView.findViewById(R.id.txt_time);
            distanceText = rootView.findViewById(R.id.txt_distance);
            mediaText = rootView.findViewById(R.id.txt_media);
            contentText = rootView.findViewById(R.id.txt_content);
            createdAtText = rootView.findViewById(R.id.txt_createdAt);
            likesText = rootView.findViewById(R.id.txt_journey_likes);
            featuredText = rootView.findViewById(R.id.txt_featured);

            likeButton = rootView.findViewById(R.id.img_like);
            privacyIcon = rootView.findViewById(R.id.img_privacy);
            likeButton.setOnClickListener(this);
            shareButton = rootView.findViewById(R.id.img_share);
            commentButton = rootView.findViewById(R.id.img_comment);
            toggleButton = rootView.findViewById(R.id.toggle);
            playButton = rootView.findViewById(R.id.slider_imgbtn_play);
            fullscreenButton = rootView.findViewById(R.id.img_fullscreen);
            statsContainer = rootView.findViewById(R.id.stats_cont);

            // All these views share this holder as their listener, and onClick tells them apart by
            // view id.
            toggleButton.setOnClickListener(this);
            commentButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);
            playButton.setOnClickListener(this);
            likeCountLayout.setOnClickListener(this);
            userImage.setOnClickListener(this);
            menuButton.setOnClickListener(this);
            fullscreenButton.setOnClickListener(this);

            textFormatter.attachTo(contentText);
        }

        @Override
        public void onClick(View v) {

            // The position is read at click time, not bind time, so rows inserted or removed above
            // are accounted for.
            int position = getAdapterPosition();
            if(position==RecyclerView.NO_POSITION) return;

            Story story = (Story)items.get(position).getPayload();
            final ParseObject journey = story.getJourney();

            switch (v.getId()) {
                case R.id.image_menu:
                    // Item clicks in the popup come back to onMenuItemClick on this holder.
                    PopupMenu popup = new PopupMenu(context, v);
                    popup.setOnMenuItemClickListener(this);
                    popup.getMenuInflater().inflate(R.menu.popup_travel_feed_journey, popup.getMenu());
                    popup.show();
                    break;
                case R.id.like_count_layout:
                    if(position!=RecyclerView.NO_POSITION){
                        // LikerActivity gets the journey's object id and name, then the
                        // up_from_bottom enter animation runs with no_anim for the exit.
                        Intent intent = new Intent(context, LikerActivity.class);
                        intent.putExtra("objectId",journey.getObjectId());
                        intent.putExtra("title",journey.getString("name"));
                        context.startActivity(intent);
                        ((Activity)context).overridePendingTransition(R.anim.up_from_bottom,R.anim.no_anim);
                    }
                    break;
                case R.id.img_comment:
                    Intent intent = new Intent(context, CommentsActivity.class);
                    // CommentsActivity gets commentBelong 1 together with the journey's object id
                    // and name.
                    intent.putExtra("commentBelong", 1);
                    intent.putExtra("objectId",journey.getObjectId());
                    intent.putExtra("title",journey.getString("name"));
                    context.startActivity(intent);
                    ((Activity)context).overridePendingTransition(R.anim.up_from_bottom,R.anim.no_anim);
                    break;
                case R.id.toggle:
                    // Switching mode changes the shared Story and calls notifyItemChanged, so
                    // bindJourneyHolder runs again and draws the other preview; VIDEO always goes
                    // to MAP, while MAP goes to VIDEO only when the journey has videoPath,
                    // otherwise nothing changes.
                    int pos = getAdapterPosition();
                    if(pos!=RecyclerView.NO_POSITION){
                        if (story.getMediaType() == Story.MediaType.VIDEO) {
                            story.setMediaType(Story.MediaType.MAP);
                            notifyItemChanged(pos);
                        }else{
                            if (!journey.has("videoPath"))
                                break;
                            story.setMediaType(Story.MediaType.VIDEO);
                            notifyItemChanged(pos);
                        }
                    }
                    break;
                case R.id.slider_imgbtn_play:
                    if(position!=RecyclerView.NO_POSITION){
                        Intent playVideoIntent = new Intent(context, FullscreenExoVideoActivity.class);
                        String videoUrl = null;
                        // dashPath is preferred when present and non-empty, else videoPath; the
                        // fallback extra always carries videoPath, and prefixing an empty string
                        // turns a null videoPath into the text null.
                        if(journey.has("dashPath") && journey.getString("dashPath").length()>0)
                            videoUrl = journey.getString("dashPath");
                        else if(journey.has("videoPath"))
                            videoUrl = ""+journey.getString("videoPath");
                        playVideoIntent.putExtra(FullscreenExoVideoActivity.EXTRA_VIDEO_URL, videoUrl);
                        playVideoIntent.putExtra(FullscreenExoVideoActivity.EXTRA_FALLBACK_URL, ""+journey.getString("videoPath"));
                        playVideoIntent.putExtra(FullscreenExoVideoActivity.EXTRA_AUTO_PLAY, true);
                        context.startActivity(playVideoIntent);

                    }
                    break;
                case R.id.img_like:
                    if(position!=RecyclerView.NO_POSITION){
                        ParseObject profileObject = story.getPlace();
                        // Sends the journey id, the getPlace object's id as the affected user, and
                        // the journey name.
                        sendLikeRequest(story,position,story.getJourney().getObjectId(),
                                profileObject.getObjectId(),story.getJourney().getString("name"));
                    }
                    break;
                case R.id.img_share:
                    if(position!=RecyclerView.NO_POSITION){
                        Intent shareIntent = new Intent(context, ShareDialogActivity.class);
                        shareIntent.putExtra("journeyUrl",""+journey.getString("videoPath"));
                        shareIntent.putExtra("journeyName",journey.getString("name"));
                        shareIntent.putExtra("journeyId",journey.getObjectId());
                        // ownJourney is true only when the journey has createdBy and that object's
                        // id equals the current user's id.
                        shareIntent.putExtra("ownJourney", journey.has("createdBy") && journey.getParseObject("createdBy").getObjectId().equals(ParseUser.getCurrentUser().getObjectId()));
                        context.startActivity(shareIntent);
                    }
                    break;
                case R.id.img_user:
                    if(position!=RecyclerView.NO_POSITION){
                        Intent profileIntent = new Intent(context, ProfileActivity.class);
                        profileIntent.putExtra("parseUserId",story.getPlace().getObjectId());
                        context.startActivity(profileIntent);
                    }
                    break;
                case R.id.img_fullscreen:
                    // The fullscreen button and the default branch both open the journey.
                    openJourney(story);
                    break;
                default:
                    openJourney(story);
                    break;
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {

            // As in onClick: -1 means the row went away while the menu was open.
            int position = getAdapterPosition();
            if(position==RecyclerView.NO_POSITION) return false;
            Story story = (Story)items.get(position).getPayload();

            // Like, share and comment reuse onClick through callOnClick on the row's buttons,
            // which reads the position again there; view opens the journey directly.
            switch (item.getItemId()) {
                case R.id.action_like:
                    likeButton.callOnClick();
                    return true;
                case R.id.action_view:
                    openJourney(story);
                    return true;
                case R.id.action_share:
                    shareButton.callOnClick();
                    return true;
                case R.id.action_comment:
                    commentButton.callOnClick();
                    return true;
                default:
                    return false;
            }
        }

        private void openJourney(Story story){

            int position = getAdapterPosition();

            // The position must be valid and inside items, even though the Story to open is the
            // one passed in.
            if (position != RecyclerView.NO_POSITION && position < items.size()) {

                // The journey and its getPlace object go to ViewJourneyActivity through static
                // fields, so they must be set before startActivity; the intent adds
                // contentAttached true and the journey id read back from that field.
                ViewJourneyActivity.journey = story.getJourney();
                ViewJourneyActivity.creator = story.getPlace();

                Intent intent = new Intent(context,ViewJourneyActivity.class);
                intent.putExtra("contentAttached",true);
                intent.putExtra("journeyId",ViewJourneyActivity.journey.getObjectId());
                context.startActivity(intent);
            }
        }

        private void sendLikeRequest(Story story,int position,String journeyid,String auid, String jName){

            // The TypedItem is captured now, so the callback gets this row's item even if
            // positions shift before the cloud call returns.
            final TypedItem item = items.get(position);
            HashMap<String,Object> params = new HashMap<>();
            params.put("journeyid",journeyid);
            params.put("journeyName",jName);
            params.put("affectedUserId",auid);
            // isCreator is 1 when the getPlace object's id equals the current user's id, else 0.
            if(story.getPlace().getObjectId().equals(ParseUser.getCurrentUser().getObjectId())){
                params.put("isCreator",1);
            }else{
                params.put("isCreator",0);
            }
            // The call runs in the background; SearchLikeCallback gets this holder, the item and
            // the story to handle the result.
            ParseCloud.callFunctionInBackground("likeJourney",params, new SearchLikeCallback(this,item,story));
        }
    }
}
