/*
 * Binds a profile screen's RecyclerView from one list whose item 0 is a Journey header, followed
 * by Trip rows and FooterItem footers. getItemViewType maps each item's class to a code;
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder passes the holder to
 * bindHeader, bindJourney or bindFooter. The header and row holders turn taps into Parse writes
 * and cloud-function calls (follow, unfollow, bio, like, privacy, delete) or into activity
 * launches. On success they update the shared list and notify the adapter. All holders reach the
 * list, the profile and the context through the outer instance.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.Transformation;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.galletor.traverous.activities.CommentsActivity;
import com.galletor.traverous.activities.FollowersActivity;
import com.galletor.traverous.activities.LikerActivity;
import com.galletor.traverous.activities.ShareDialogActivity;
import com.galletor.traverous.activities.SlidingImageViewActivity;
import com.galletor.traverous.activities.ViewJourneyActivity;
import com.galletor.traverous.ui.FlowLayout;
import com.galletor.traverous.ui.DialogUtils;
import com.traverous.R;

import de.hdodenhof.circleimageview.CircleImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import app.model.CardInfo;
import app.model2.Journey;
import app.model2.FooterItem;
import app.model2.Trip;
import app.tracking.AppUtils;
import app.tracking.LocationSettingsHelper;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feeds a profile screen from one mixed list: a Journey header, Trip rows and FooterItem footers,
 * each mapped to its own view type and holder.
 */
public class ProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list is held as is, not copied, so deleting a journey here also changes the
     * caller's list. Header taps always read index 0 as a Journey, so that slot must hold the
     * header.
     */
    final List<Object> items;
    final Context context;
    /**
     * Profile used by likes, journey opening and bio edits. Header binding reads its Journey from
     * items instead, so both must describe the same profile. Visibility SELF marks the viewer's
     * own profile.
     */
    Journey profile;
    private final LayoutInflater inflater;
    /**
     * Created by Glide.with(context), so loads follow the context's lifecycle; it is reused for
     * avatars and journey thumbnails.
     */
    private final RequestManager imageLoader;
    /**
     * Used only for checkPermission(1000) (storage), which gates the self-edit options on the follow button.
     */
    private LocationSettingsHelper permissionHelper;
    private boolean isLoading = false;

    /**
     * On the image-pick and transition paths the holders cast this context to AppCompatActivity or
     * Activity, so an activity context is required there.
     */
    public ProfileAdapter(List<Object> items, Journey profile, Context context) {
        this.items = items;
        this.context = context;
        this.profile = profile;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        permissionHelper = new LocationSettingsHelper(context);
        imageLoader = com.bumptech.glide.Glide.with(context);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * For a list of Journey, Trip, Trip, FooterItem, positions 0 to 3 give codes 0, 1, 1 and 2.
     */
    @Override
    public int getItemViewType(int position) {
        // Type codes are Journey 0 (header), Trip 1 (journey row), FooterItem 2 (footer). They must
        // match the cases in onCreateViewHolder and onBindViewHolder. Any other item yields -1,
        // which no case handles.
        if (items.get(position) instanceof Trip) {
            return 1;
        } else if (items.get(position) instanceof Journey) {
            return 0;
        } else if (items.get(position) instanceof FooterItem) {
            return 2;
        } else {
            return -1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // RecyclerView hands each position a holder created for the same code, so the casts inside
        // each bind method line up with the item's class.
        switch (getItemViewType(position)) {
            case 0:
                bindHeader(holder, position);
                break;
            case 1:
                bindJourney(holder, position);
                break;
            case 2:
                bindFooter(holder, position);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View itemView;
        switch (viewType) {
            case 0:
                // attachToRoot is false because RecyclerView adds the view itself; the parent is
                // passed only so the root's layout params are inflated.
                itemView = inflater.inflate(R.layout.header_profile_recycler, parent, false);
                holder = new HeaderViewHolder(itemView);
                break;

            case 1:
                itemView = inflater.inflate(R.layout.item_user_journeys, parent, false);
                holder = new JourneyViewHolder(itemView);
                break;
            case 2:
                itemView = inflater.inflate(R.layout.footer_profile_activity, parent, false);
                holder = new FooterViewHolder(itemView);
                break;
            default:
                Log.e("UserJourneys", "type not supported");
        }
        return holder;
    }

    /**
     * Called when the next page of journeys starts loading. This list has no loading row, so only
     * the flag is kept.
     */
    public void showFooter() {
        isLoading = true;
    }

    /**
     * The icon is placed on the label's left at its intrinsic size and replaces every compound
     * drawable left from the holder's previous bind.
     */
    private void bindFooter(RecyclerView.ViewHolder holder, int position) {
        FooterViewHolder v = (FooterViewHolder) holder;
        FooterItem i = (FooterItem) items.get(position);
        v.label.setText(i.getLabel());
        v.label.setCompoundDrawablesWithIntrinsicBounds(i.getIcon(), null, null, null);
    }

    /**
     * Fills the header from the Journey at this position: the follow-button icon, the counts, an
     * optional bio and either the remote picture or a gendered placeholder avatar.
     */
    private void bindHeader(RecyclerView.ViewHolder holder, int position) {
        HeaderViewHolder v = (HeaderViewHolder) holder;
        Journey p = (Journey) items.get(position);

        // The icon mirrors the branch onClick takes: SELF gives edit, FRIENDS gives minus, PENDING
        // gives pending, and any other visibility gives add.
        if (p.getVisibility() == Journey.Visibility.SELF) {
            v.followButton.setImageResource(R.drawable.ic_edit);
        } else if (p.getVisibility() == Journey.Visibility.FRIENDS) {
            v.followButton.setImageResource(R.drawable.ic_minus);
        } else if (p.getVisibility() == Journey.Visibility.PENDING) {
            v.followButton.setImageResource(R.drawable.ic_pending);
        } else {
            v.followButton.setImageResource(R.drawable.fab_add);
        }
        if (p.isPremium()) {
            v.premiumBadge.setVisibility(View.VISIBLE);
        }
        v.followButton.setClickable(true);
        // Title and description are trimmed into the full-name and username fields, so neither may
        // be null.
        v.fullNameText.setText(p.getTitle().trim());
        v.usernameText.setText(p.getDescription().trim());

        // Counts go through AppUtils.abbreviateCount before display.
        v.journeysText.setText(AppUtils.abbreviateCount(p.getJourneyCount()));
        v.followersText.setText(AppUtils.abbreviateCount(p.getFollowerCount()));
        v.followingText.setText(AppUtils.abbreviateCount(p.getFollowingCount()));
        // A null or zero-length bio sets the view to GONE, so it takes no space; any other bio is
        // shown.
        if (p.getBio() == null || p.getBio().length() == 0) {
            v.bioText.setVisibility(View.GONE);
        } else {
            v.bioText.setText(p.getBio());
            v.bioText.setVisibility(View.VISIBLE);
        }

        // Without a picture URL the gender picks the placeholder. "Female" lowercases to "female"
        // and gets the female avatar, while any other value or a null gender gets the default
        // avatar. Both placeholders are center-cropped.
        if (p.getProfilePicUrl() == null || p.getProfilePicUrl().length() == 0) {
            if (p.getGender() != null) {
                if (p.getGender().toLowerCase().equals("female")) {
                    RequestBuilder<Drawable> requestBuilder =  imageLoader.load(R.drawable.ic_avatar_female);
                    requestBuilder.apply(new com.bumptech.glide.request.RequestOptions().transform(new Transformation[]{new CenterCrop()}));
                    requestBuilder.into(v.profileImage);

                } else {
                    RequestBuilder<Drawable> requestBuilder =  imageLoader.load(R.drawable.ic_avatar);
                    requestBuilder.apply(new com.bumptech.glide.request.RequestOptions().transform(new Transformation[]{new CenterCrop()}));
                    requestBuilder.into(v.profileImage);
                }
            } else {
                RequestBuilder<Drawable> requestBuilder =  imageLoader.load(R.drawable.ic_avatar);
                requestBuilder.apply(new com.bumptech.glide.request.RequestOptions().transform(new Transformation[]{new CenterCrop()}));
                requestBuilder.into(v.profileImage);
            }
        } else {
            // The remote picture is loaded without the center-crop transform used for the
            // placeholders.
            imageLoader.load(p.getProfilePicUrl()).into(v.profileImage);
        }
    }

    /**
     * Fills one journey row from its Trip: texts and counts, the featured label, the like and
     * privacy icons, the thumbnail, and one icon per tag in the FlowLayout.
     */
    private void bindJourney(RecyclerView.ViewHolder holder, int position) {
        JourneyViewHolder v = (JourneyViewHolder) holder;
        Trip j = (Trip) items.get(position);
        v.nameText.setText(j.getDescription());
        v.dateText.setText(j.getTitle());
        // The end-time value is shown abbreviated as the views count, and further down the
        // start-time value is shown as the likes count.
        v.viewsText.setText(AppUtils.abbreviateCount(j.getEndTime()));
        // A start-time value of 0 hides the whole like-count layout. Any positive value, say 12,
        // shows the layout with that count abbreviated.
        if (j.getStartTime() > 0) {
            v.likeCountLayout.setVisibility(View.VISIBLE);
            v.likesText.setText(AppUtils.abbreviateCount(j.getStartTime()));
        } else {
            v.likeCountLayout.setVisibility(View.GONE);
        }

        // INVISIBLE rather than GONE keeps the featured label's space, so the row layout does not
        // shift between public and other trips.
        if (j.isPublic()) {
            v.featuredText.setVisibility(View.VISIBLE);
        } else {
            v.featuredText.setVisibility(View.INVISIBLE);
        }

        // isDraft true selects the filled like icon; false selects the plain one.
        if (j.isDraft()) {
            v.likeButton.setImageResource(R.drawable.ic_like_filled_plain);
        } else {
            v.likeButton.setImageResource(R.drawable.ic_like_plain);
        }

        // The comparison is exact and case-sensitive, so only a name equal to "Private" gets the
        // private icon; getName must not be null.
        if (j.getName().equals("Private")) {
            v.privacyIcon.setImageResource(R.drawable.ic_private);
        } else {
            v.privacyIcon.setImageResource(R.drawable.ic_public);
        }
        // The location value is the model Glide loads into the thumbnail.
        imageLoader.load(j.getLocation()).into(v.thumbnail);

        if (j.getTags() != null && j.getTags().size() > 0) {
            v.activitiesLayout.setHasTransientState(true);
            // Recycled holders still carry the previous row's icons, so the layout is cleared
            // before this trip's tags are added.
            v.activitiesLayout.removeAllViews();
            for (String activity :
                    j.getTags()) {
                v.activitiesLayout.addView(v.createActivityIcon(activity));
            }
            v.activitiesLayout.setHasTransientState(false);
            v.activitiesLayout.setVisibility(View.VISIBLE);
        } else {
            // With no tags the layout is only hidden. Its children stay until a later bind with
            // tags clears them.
            v.activitiesLayout.setVisibility(View.GONE);
        }

    }

    //region VIEW HOLDERS
    class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Header holder. The constructor wires the follow button, the picture and both count
         * layouts to onClick, which branches on the view id. Every branch reads the Journey at
         * items index 0, not the bound position.
         */
        final ProfileAdapter adapter = ProfileAdapter.this;
        private CircleImageView profileImage;
        TextView fullNameText;
        TextView usernameText;
        private TextView followersText;
        private TextView followingText;
        private TextView journeysText;
        private ImageView premiumBadge;
        private LinearLayout followersLayout;
        private LinearLayout followingLayout;
        private TextView bioText;
        FloatingActionButton followButton;

        /**
         * Created in the constructor with the blue colour resource and attached to the bio text
         * view.
         */
        private final hashtags.HashtagInputWatcher textStyle;

        /**
         * Opens a text-input dialog for a new full name. CAP_WORDS asks the keyboard to capitalise
         * each word. NameInputCallback receives this holder and handles the entered text.
         */
        private void changeName() {
            NameInputCallback callback = new NameInputCallback(this);
            DialogUtils.createConfirmDialog(
                    context,
                    "Change Name",
                    "new name",
                    "CHANGE",
                    "CANCEL",
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS,
                    1,
                    40,
                    callback);
        }

        /**
         * Same dialog as changeName, but the returned dialog's input field gets
         * AppUtils.inputFilter. setFilters replaces any filters already on that field.
         * UsernameInputCallback receives this holder.
         */
        private void changeUsername() {
            UsernameInputCallback callback = new UsernameInputCallback(this);
            DialogUtils.createConfirmDialog(
                    context,
                    "Change Username",
                    "new username",
                    "CHANGE",
                    "CANCEL",
                    InputType.TYPE_CLASS_TEXT,
                    1,
                    40,
                    callback).getInputEditText().setFilters(new InputFilter[]{AppUtils.inputFilter});
        }

        /**
         * Dispatches header taps by view id. Nothing happens on the follow button while the
         * relation is PENDING, or for SELF when the permission check fails.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.fabFollow:
                    Journey p = (Journey) items.get(0);
                    // NOTFRIEND sends a follow request, and FRIENDS deletes the connection. For
                    // SELF, with the permission granted, an options list from
                    // R.array.profile_edit_options opens.
                    if (p.getVisibility() == Journey.Visibility.NOTFRIEND) {
                        sendFollowRequest(p);
                    } else if (p.getVisibility() == Journey.Visibility.FRIENDS) {
                        unfollow(p);
                    } else if (p.getVisibility() == Journey.Visibility.SELF && permissionHelper.checkPermission(1000)) {
                        // The chosen index picks the action: 0 edits the bio, 1 and 2 start an
                        // image pick, 3 changes the name and 4 changes the username. Any other
                        // index does nothing.
                        DialogUtils.showResultDialog((dialog, v, which, label) -> {
                            if (which == 0) {
                                editBio();
                            } else if (which == 1) {
                                // Request codes 0 and 1 are what the hosting activity's
                                // onActivityResult receives to tell the two picks apart; the
                                // result is handled there, not here.
                                Intent pickIntent  = new Intent(
                                        Intent.ACTION_PICK,
                                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                ((androidx.appcompat.app.AppCompatActivity) context).startActivityForResult(pickIntent, 0);
                            } else if (which == 2) {
                                Intent pickIntent  = new Intent(
                                        Intent.ACTION_PICK,
                                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                ((androidx.appcompat.app.AppCompatActivity) context).startActivityForResult(pickIntent, 1);
                            } else if (which == 3) {
                                changeName();
                            } else if (which == 4) {
                                changeUsername();
                            }
                        }, R.array.profile_edit_options, context);
                    }
                    break;
                case R.id.layout_followers:
                    // Both count layouts open FollowersActivity with the profile's id and a title.
                    // Only the action string, action_followers or action_following, tells that
                    // activity which list to show.
                    Intent i = new Intent(context, FollowersActivity.class);
                    Journey p1 = (Journey) items.get(0);
                    i.putExtra("objectId", p1.getJourneyId());
                    i.putExtra("title", "Followers");
                    i.setAction("action_followers");
                    context.startActivity(i);
                    break;
                case R.id.layout_following:
                    Intent i1 = new Intent(context, FollowersActivity.class);
                    Journey p2 = (Journey) items.get(0);
                    i1.putExtra("objectId", p2.getJourneyId());
                    i1.putExtra("title", "Following");
                    i1.setAction("action_following");
                    context.startActivity(i1);
                    break;
                case R.id.profile_pic:
                    Journey p3 = (Journey) items.get(0);
                    // Without a picture URL the tap is ignored. Otherwise the single URL is sent
                    // as a one-element mediaUrls array with the title as mediaLocation.
                    if (p3.getProfilePicUrl() != null && p3.getProfilePicUrl().length() > 0) {
                        Intent intent = new Intent(context, SlidingImageViewActivity.class);
                        intent.putExtra("mediaUrls", new String[]{p3.getProfilePicUrl()});
                        intent.putExtra("mediaLocation", p3.getTitle());
                        context.startActivity(intent);
                    }
                    break;
            }
        }

        private HeaderViewHolder(View view) {
            super(view);
            premiumBadge = view.findViewById(R.id.img_premium_badge);
            followButton = view.findViewById(R.id.fabFollow);
            profileImage = view.findViewById(R.id.profile_pic);
            fullNameText = view.findViewById(R.id.profile_fullname);
            usernameText = view.findViewById(R.id.profile_username);
            followersText = view.findViewById(R.id.profile_followers);
            followingText = view.findViewById(R.id.profile_following);
            journeysText = view.findViewById(R.id.profile_journeys);
            followersLayout = view.findViewById(R.id.layout_followers);
            followingLayout = view.findViewById(R.id.layout_following);
            bioText = view.findViewById(R.id.txt_bio);
            // Binds a hashtag watcher to the bio text before any bind sets that text.
            textStyle = hashtags.HashtagInputWatcher.HashtagInputWatcherBuilder.create(context.getResources().getColor(R.color.blue_color), null);
            textStyle.attachTo(bioText);
            followButton.setOnClickListener(this);
            profileImage.setOnClickListener(this);
            followersLayout.setOnClickListener(this);
            followingLayout.setOnClickListener(this);
        }

        /**
         * Deletes the Connection row by id through a pointer built with createWithoutData, with no
         * fetch first. FriendDeleteCallback gets this holder and the Journey to react to the
         * result.
         */
        private void unfollow(Journey p) {
            ParseObject.createWithoutData("Connection", p.getConnectionId()).deleteInBackground(new FriendDeleteCallback(this, p));
        }

        /**
         * Opens a bio dialog. On confirm, the trimmed text is saved to the current ParseUser's
         * "bio". Only after a successful save are the view, the profile field and the header item
         * updated, the header rebound, and the new bio posted on EventBus. A failed save only
         * shows a toast.
         */
        private void editBio() {
            com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback callback = ((dialog, which) -> {
                String newBio = dialog.getInputEditText().getText().toString().trim();
                ParseUser user = ParseUser.getCurrentUser();
                user.put("bio", newBio);
                user.saveInBackground(e -> {
                    if (e == null) {
                        Toast.makeText(context, "Bio updated!", Toast.LENGTH_LONG).show();
                        bioText.setText(newBio);
                        profile.setBio(newBio);
                        ((Journey) items.get(0)).setBio(newBio);
                        notifyItemChanged(0); // a first bio must show: the view is hidden while there is none
                        // The CardInfo carries only the bio; its first three arguments are null.
                        EventBus.getDefault().post(new CardInfo(null, null, null, newBio));
                    } else {
                        Toast.makeText(context, "Error occurred!", Toast.LENGTH_LONG).show();
                    }
                });
            });
            com.afollestad.materialdialogs.MaterialDialog dialog = DialogUtils.createConfirmDialog(
                    context,
                    "Update Bio",
                    "Add you #bio here",
                    "CHANGE",
                    "CANCEL",
                    InputType.TYPE_CLASS_TEXT,
                    1,
                    150,
                    callback);
            // When the dialog has an input field, its input type is replaced with multi-line text.
            // That field gets its own hashtag watcher in the same colour as the header bio.
            if (dialog.getInputEditText() != null) {
                dialog.getInputEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                hashtags.HashtagInputWatcher.HashtagInputWatcherBuilder.create(context.getResources().getColor(R.color.blue_color), null).attachTo(dialog.getInputEditText());
            }
        }

        /**
         * Saves a Request row from the current user to the profile's user with state "pending". It
         * also carries a meta JSON with the sender's id, the "name" field and, when present, the
         * profile picture URL. PendingSaveCallback receives this holder and the Journey.
         */
        private void sendFollowRequest(Journey p) {
            ParseObject request = new ParseObject("Request");
            request.put("from", ParseUser.getCurrentUser());
            // The profile's journey id is used as the object id of a ParseUser pointer for "to".
            request.put("to", ParseObject.createWithoutData(ParseUser.class, p.getJourneyId()));
            request.put("state", "pending");
            try {
                JSONObject meta = new JSONObject();
                ParseObject user = ParseUser.getCurrentUser();
                meta.put("userId", user.getObjectId());
                meta.put("fullname", user.get("name"));
                // profUrl is added only when the current user has a profilePic, so readers of meta
                // must allow it to be missing.
                if (user.has("profilePic")) {
                    meta.put("profUrl", user.getParseFile("profilePic").getUrl());
                }
                request.put("meta", meta);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            request.saveInBackground(new PendingSaveCallback(HeaderViewHolder.this, p));
        }
    }

    /**
     * Row holder for one Trip. Taps on the buttons, the like count and the menu go to onClick by
     * view id, and a tap anywhere else on the row opens the journey. Menu items either reuse those
     * click paths or run the privacy and delete flows. Every action looks up its Trip by the
     * current adapter position.
     */
    class JourneyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
        final ProfileAdapter adapter = ProfileAdapter.this;
        private final View root;
        private ImageView thumbnail;
        private TextView nameText;
        private TextView dateText;
        private TextView likesText;
        private TextView viewsText;
        private TextView featuredText;
        private FlowLayout activitiesLayout;
        private LinearLayout likeCountLayout;
        private ImageButton likeButton;
        private ImageButton commentButton;
        private ImageButton shareButton;
        private final ImageButton menuButton;
        private AppCompatImageView privacyIcon;
        public JourneyViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            // The row root has no id matching any case, so its taps reach onClick's default branch
            // and open the journey.
            root.setOnClickListener(this);
            likeButton = itemView.findViewById(R.id.img_like_plain);
            commentButton = itemView.findViewById(R.id.img_comment_plain);
            shareButton = itemView.findViewById(R.id.img_share_plain);
            thumbnail = itemView.findViewById(R.id.journey_still);
            likesText = itemView.findViewById(R.id.txt_journey_likes);
            viewsText = itemView.findViewById(R.id.txt_journey_views);
            menuButton = itemView.findViewById(R.id.image_menu);
            privacyIcon = itemView.findViewById(R.id.img_privacy_uj);
            nameText = itemView.findViewById(R.id.txt_journey_name);
            dateText = itemView.findViewById(R.id.txt_createdAt);
            likeCountLayout = itemView.findViewById(R.id.like_count_layout);
            featuredText = itemView.findViewById(R.id.txt_featured);
            activitiesLayout = itemView.findViewById(R.id.layout_trip_activities);


            likeButton.setOnClickListener(this);
            commentButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);
            likeCountLayout.setOnClickListener(this);
            menuButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.image_menu:
                    int position = getAdapterPosition();
                    // NO_POSITION means the holder is not bound to a live item, for example right
                    // after its row was removed, so the tap is dropped rather than indexing with
                    // -1.
                    if (position != RecyclerView.NO_POSITION) {
                        Trip j = (Trip) items.get(position);
                        ParseObject object = j.getParseObject();

                        PopupMenu popupMenu = new PopupMenu(context, view);
                        popupMenu.setOnMenuItemClickListener(this);
                        popupMenu.getMenuInflater().inflate(R.menu.popup_user_journey, popupMenu.getMenu());
                        // Privacy and delete are shown only when the journey's createdBy pointer
                        // has the current user's object id. Here createdBy is read without a has
                        // check, so it must be set.
                        if (object.getParseObject("createdBy").getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
                            popupMenu.getMenu().findItem(R.id.action_privacy).setVisible(true);
                            popupMenu.getMenu().findItem(R.id.action_delete).setVisible(true);
                        } else {
                            popupMenu.getMenu().findItem(R.id.action_privacy).setVisible(false);
                            popupMenu.getMenu().findItem(R.id.action_delete).setVisible(false);
                        }

                        popupMenu.show();
                    }
                    break;
                case R.id.img_comment_plain:
                    int pos = getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        Trip j = (Trip) items.get(pos);
                        Intent intent = new Intent(context, CommentsActivity.class);
                        intent.putExtra("commentBelong", 1);
                        intent.putExtra("objectId", j.getParseObject().getObjectId());
                        intent.putExtra("title", j.getParseObject().getString("name"));
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.up_from_bottom, R.anim.no_anim);
                    }
                    break;
                case R.id.img_like_plain:
                    int p = getAdapterPosition();
                    if (p != RecyclerView.NO_POSITION) {
                        Trip j = (Trip) items.get(p);
                        // The like goes out with the row's object id and name, and with the
                        // profile's id as the affected user.
                        sendLike(p, j.getParseObject().getObjectId(), profile.getJourneyId(), j.getParseObject().getString("name"));
                    }
                    break;
                case R.id.img_share_plain:
                    int pos1 = getAdapterPosition();
                    if (pos1 != RecyclerView.NO_POSITION) {
                        ParseObject p1 = ((Trip) items.get(pos1)).getParseObject();
                        Intent intent1 = new Intent(context, ShareDialogActivity.class);
                        // Concatenating with "" makes journeyUrl a String even when videoPath is
                        // absent; in that case it is the text "null".
                        intent1.putExtra("journeyUrl", "" + p1.getString("videoPath"));
                        intent1.putExtra("journeyName", p1.getString("name"));
                        intent1.putExtra("journeyId", p1.getObjectId());
                        // ownJourney is false when the object has no createdBy pointer, and
                        // otherwise true only if that pointer's id equals the current user's.
                        intent1.putExtra("ownJourney", p1.has("createdBy")
                                && p1.getParseObject("createdBy").getObjectId().equals(ParseUser.getCurrentUser().getObjectId()));
                        context.startActivity(intent1);
                    }
                    break;
                case R.id.like_count_layout:
                    int pos2 = getAdapterPosition();
                    if (pos2 != RecyclerView.NO_POSITION) {
                        ParseObject p2 = ((Trip) items.get(pos2)).getParseObject();
                        Intent intent2 = new Intent(context, LikerActivity.class);
                        intent2.putExtra("objectId", p2.getObjectId());
                        intent2.putExtra("title", p2.getString("name"));
                        context.startActivity(intent2);
                        ((Activity) context).overridePendingTransition(R.anim.up_from_bottom, R.anim.no_anim);
                    }
                    break;
                default:
                    openJourney();
            }
        }

        @Override
        public boolean onMenuItemClick(android.view.MenuItem item) {
            // View, like, comment and share reuse the row's own actions. Privacy and delete open
            // dialogs that call cloud functions and change the list on success. Returning false
            // for other ids leaves them unhandled.
            switch (item.getItemId()) {
                case R.id.action_view:
                    openJourney();
                    return true;
                case R.id.action_like:
                    // callOnClick runs the same onClick branch as a real tap, including its
                    // position check.
                    likeButton.callOnClick();
                    return true;
                case R.id.action_comment:
                    commentButton.callOnClick();
                    return true;
                case R.id.action_share:
                    shareButton.callOnClick();
                    return true;
                case R.id.action_privacy:
                    // Builds a dialog with a spinner over R.array.privacy. ViewSwitchListener gets
                    // both access layouts and is bound to the spinner's selection.
                    final String[] modes = context.getResources().getStringArray(R.array.privacy);
                    PrivacySpinnerAdapter mAdapter = new PrivacySpinnerAdapter(context, modes);
                    final View layout = View.inflate(context, R.layout.dialog_privacy, null);
                    final Spinner spinner = layout.findViewById(R.id.spinner_privacy);
                    View privateLay = layout.findViewById(R.id.private_access_layout);
                    View publicLay = layout.findViewById(R.id.public_access_layout);
                    spinner.setAdapter(mAdapter);
                    spinner.setOnItemSelectedListener(new ViewSwitchListener(this, publicLay, privateLay));
                    DialogUtils.showCustomViewDialog(layout, context, false, R.string.privacy_dialog_positive_1,
                            R.string.privacy_dialog_negative,
                            (dialog, which) -> {
                                dialog.dismiss();
                                // The position is read when the positive button is pressed and is
                                // checked against the list size, because the row may have moved or
                                // been removed since the menu opened.
                                int position = getAdapterPosition();
                                if (position != RecyclerView.NO_POSITION && position < items.size()) {
                                    // The selected string from R.array.privacy is sent as
                                    // privacyMode and reused locally below.
                                    final String s = modes[spinner.getSelectedItemPosition()];
                                    ParseObject object = ((Trip)items.get(position)).getParseObject();
                                    HashMap<String, String> data = new HashMap<>();
                                    data.put("journeyid", object.getObjectId());
                                    data.put("privacyMode", s);
                                    ParseCloud.callFunctionInBackground("setJourneyPrivacy", data, (result, e) -> {
                                        if (e == null) {
                                            ((Trip)items.get(position)).setName(s);
                                            notifyItemChanged(position);
                                            Toast.makeText(context, "Privacy Changed!", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(context, "Error Occurred!", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            },
                            null, true);
                    return true;
                case R.id.action_delete:
                    // Runs only after the delete confirmation. It shows a progress dialog, calls
                    // deleteJourney with the journey id, and dismisses the dialog when the call
                    // finishes, whether it succeeds or fails.
                    com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback callback = ((dialog, which) -> {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION && position < items.size()) {
                            ParseObject object = ((Trip)items.get(position)).getParseObject();
                            HashMap<String, String> data = new HashMap<>();
                            data.put("journeyid", object.getObjectId());
                            final com.afollestad.materialdialogs.MaterialDialog progressDialog = DialogUtils.createTextDialog(context, null, "Deleting journey..");
                            progressDialog.show();
                            ParseCloud.callFunctionInBackground("deleteJourney", data, new FunctionCallback<Object>() {
                                @Override
                                public void done(Object object, ParseException e) {
                                    progressDialog.dismiss();
                                    if (e == null) {
                                        // Removing at the captured index and calling
                                        // notifyItemRemoved shifts later rows up without rebinding
                                        // the whole list.
                                        items.remove(position);
                                        notifyItemRemoved(position);
                                        Toast.makeText(context, "Deleted!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(context, "Error Occurred!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    });
                    DialogUtils.showOptionsDialog(
                            context,
                            R.string.delete_dialog_title,
                            R.string.delete_dialog_info,
                            R.string.delete_dialog_positive,
                            R.color.colorNegativeButton,
                            callback,
                            R.string.cancel,
                            R.color.colorDefaultButton,
                            null);
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Opens the journey at the current position, guarded against NO_POSITION and out-of-range
         * indexes.
         */
        private void openJourney() {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && position < items.size()) {
                // The journey and a _User pointer to the profile owner are handed over through
                // ViewJourneyActivity's static fields. They must be set before startActivity,
                // because only the id and a flag travel in the intent.
                ViewJourneyActivity.journey = ((Trip) items.get(position)).getParseObject();
                ViewJourneyActivity.creator = ParseObject.createWithoutData("_User", profile.getJourneyId());
                Intent intent = new Intent(context, ViewJourneyActivity.class);
                intent.putExtra("contentAttached", true);
                intent.putExtra("journeyId", ViewJourneyActivity.journey.getObjectId());
                context.startActivity(intent);
            }
        }

        /**
         * Resolves the tag's icon with AppUtils.getActivityIcon and adds 5dp of right padding,
         * converted to pixels, so icons in the FlowLayout are spaced apart.
         */
        private ImageView createActivityIcon(String activity) {
            int resId = AppUtils.getActivityIcon(context, activity);
            ImageView image = new ImageView(context);
            image.setImageResource(resId);
            image.setPadding(0, 0, AppUtils.dpToPx(5f, context), 0);
            return image;
        }

        /**
         * Sends likeJourney with the journey id, name and affected user. ProfileLikeCallback
         * receives this holder and the Trip read at pos.
         */
        private void sendLike(int pos, String journeyId, String creatorId, String name) {
            Trip j = (Trip) items.get(pos);
            HashMap<String, Object> data = new HashMap<>();
            data.put("journeyid", journeyId);
            data.put("journeyName", name);
            data.put("affectedUserId", creatorId);
            // isCreator is 1 when the profile shown is the viewer's own (SELF), otherwise 0.
            if (profile.getVisibility() == Journey.Visibility.SELF) {
                data.put("isCreator", 1);
            } else {
                data.put("isCreator", 0);
            }
            ParseCloud.callFunctionInBackground("likeJourney", data, new ProfileLikeCallback(this, j));
        }
    }

    /**
     * Footer holder that keeps only the label; bindFooter sets its text and left icon.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {
        private TextView label;

        private FooterViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.footer_profile_text);
        }
    }
    //endregion

}
