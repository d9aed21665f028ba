/*
 * Shows a journey's moments as a scrolling list, with one row layout for each kind of moment:
 * start, finish, check-in, image or video. getItemViewType reads each moment's thumbnail-URL
 * string as a kind tag, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * sends the row to a bind method that fills its views. Row buttons resolve their moment through
 * the adapter position and then delete it, toggle video sound, open the description editor, the
 * conflict screen, an image slider or a video player. The moment list, the Track singleton's media
 * list and the owning fragment are shared, so sound changes write through to all three.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseConfig;
import com.galletor.traverous.activities.FullscreenExoVideoActivity;
import com.galletor.traverous.activities.MediaConflictActivity;
import com.galletor.traverous.activities.MediaDescriptionActivity;
import com.galletor.traverous.activities.SlidingImageViewActivity;
import com.galletor.traverous.database.DatabaseHelper;
import com.galletor.traverous.ui.DialogUtils;
import com.traverous.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import app.journey.ui.JourneyOverviewFragment;
import app.model2.Moment;
import app.model2.Track;

import java.util.Arrays;
import java.util.List;

public class JourneyOverviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * The list passed in is stored as given, not copied, and every holder indexes into it by
     * adapter position; whoever changes it must notify the adapter so positions stay in step.
     */
    private final List<Moment> pins;

    /**
     * The fragment's activity, used for inflating, dialogs, starting activities and the transition
     * override, which casts it to Activity.
     */
    final Context context;
    private final RequestManager imageLoader;
    /**
     * Height in pixels of a check-in row's map, requested together with screenWidth as the static
     * map image size.
     */
    private final int mapHeight;
    private final int screenWidth;
    private final LayoutInflater inflater;
    private final Drawable soundOnIcon;
    private final Drawable soundOffIcon;
    private final JourneyOverviewFragment fragment;

    private DatabaseHelper database;

    /**
     * Read when a description button is tapped rather than cached at bind time, so setting it
     * after construction takes effect on the next tap.
     */
    public boolean hasPremium = false;


    /**
     * The fragment must be attached when this runs, since the context comes from getActivity() and
     * is used at once for Glide, resources and the inflater. Glide.with on the activity ties
     * pending image loads to that activity's lifecycle. Both sound icons are loaded once here and
     * shared by every video row.
     */
    public JourneyOverviewAdapter(List<Moment> pins, JourneyOverviewFragment fragment, DisplayMetrics displayMetrics, boolean hasPremium)
    {
        this.pins = pins;
        this.fragment = fragment;
        this.context = fragment.getActivity();
        this.imageLoader = Glide.with(context);
        this.mapHeight = context.getResources().getDimensionPixelSize(R.dimen.mapHeight);
        this.screenWidth = displayMetrics.widthPixels;
        this.inflater = (LayoutInflater)context.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        this.database = new DatabaseHelper(this.context);
        this.hasPremium = hasPremium;

        soundOnIcon = context.getResources().getDrawable(R.drawable.ic_sound_on);
        soundOffIcon = context.getResources().getDrawable(R.drawable.ic_sound_off);
    }


    @Override
    public int getItemCount()
    {
        return pins.size();
    }

    /**
     * The kind tag comes from getThumbnailUrl(), which must be non-null because a switch on a null
     * String throws NullPointerException. For example "VIDEO" gives 4 (VIDEO_PIN) and "END" gives
     * 2 (FINISH_PIN). Any unmatched string gives -1, and the second switch turns that into ANY
     * (6).
     */
    @Override
    public int getItemViewType(int position)
    {
        int type;
        Moment pin = pins.get(position);

        // The matching is exact and case-sensitive, so "image" would fall to the default branch.
        switch (pin.getThumbnailUrl())
        {
            case "IMAGE":
                type = ViewTypes.IMAGE_PIN;
                break;

            case "VIDEO":
                type = ViewTypes.VIDEO_PIN;
                break;

            case "CHECKIN":
                type = ViewTypes.CHECKIN_PIN;
                break;

            case "START":
                type = ViewTypes.START_PIN;
                break;

            case "END":
                type = ViewTypes.FINISH_PIN;
                break;

            default:
                type = -1;
                break;
        }

        // Known types map to themselves; only the -1 from the first switch changes, becoming ANY.
        switch (type)
        {
            case ViewTypes.CHECKIN_PIN:
                return ViewTypes.CHECKIN_PIN;

            case ViewTypes.IMAGE_PIN:
                return ViewTypes.IMAGE_PIN;

            case ViewTypes.VIDEO_PIN:
                return ViewTypes.VIDEO_PIN;

            case ViewTypes.FINISH_PIN:
                return ViewTypes.FINISH_PIN;

            case ViewTypes.START_PIN:
                return ViewTypes.START_PIN;

            default:
            {
                return ViewTypes.ANY;
            }
        }
    }

    /**
     * The type is computed again from the moment instead of read from the holder, so the cast
     * inside each bind method holds only while the moment's tag matches the type the holder was
     * created for. ANY has no branch here, so such a row is left as created.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        int viewType = getItemViewType(position);

        switch (viewType)
        {
            case ViewTypes.CHECKIN_PIN:
                bindCheckinHolder(holder, position);
                break;
            case ViewTypes.IMAGE_PIN:
                bindImageHolder(holder, position);
                break;
            case ViewTypes.VIDEO_PIN:
                bindVideoHolder(holder, position);
                break;
            case ViewTypes.FINISH_PIN:
                bindFinishHolder(holder, position);
                break;
            case ViewTypes.START_PIN:
                bindStartHolder(holder, position);
                break;
        }
    }

    /**
     * viewType is the value getItemViewType returned, and each branch pairs one layout with the
     * holder class that looks up that layout's view ids.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder holder = null;
        View v;

        switch (viewType)
        {
            case ViewTypes.CHECKIN_PIN:
                v = inflater.inflate(R.layout.journey_list_item_checkin, parent, false);
                holder = new CheckinHolder(v);
                break;

            case ViewTypes.IMAGE_PIN:
                v = inflater.inflate(R.layout.journey_list_item_image1, parent, false);
                holder = new ImageHolder(v);
                break;

            case ViewTypes.VIDEO_PIN:
                v = inflater.inflate(R.layout.journey_list_item_video, parent, false);
                holder = new VideoHolder(v);
                break;

            case ViewTypes.FINISH_PIN:
                v = inflater.inflate(R.layout.item_finish_journey_recycler, parent, false);
                holder = new FinishHolder(v);
                break;

            case ViewTypes.START_PIN:
                v = inflater.inflate(R.layout.journey_list_item_start, parent, false);
                holder = new StartHolder(v);
                break;

            // For any other type, including ANY, only a log line is written and null is returned.
            default:
                Log.e("OverviewRecyclerAdapter", "type not supported");
        }

        return (holder);
    }


    /**
     * Start rows show fields under different names: the subtitle goes in the title view, the
     * address in the description view and the title in the location view.
     */
    private void bindStartHolder(RecyclerView.ViewHolder holder, int position)
    {
        StartHolder holder1 = (StartHolder) holder;
        Moment pin = pins.get(position);
        // With a minimum resolution of one second and a transition of one day, times within the
        // last day read as relative text such as "5 minutes ago"; older times show a date. The
        // flags value 0 adds no formatting options.
        CharSequence dateText = DateUtils.getRelativeDateTimeString(context,
                pin.getCreatedDate().getTime(),
                DateUtils.SECOND_IN_MILLIS,
                DateUtils.DAY_IN_MILLIS,
                0);

        holder1.titleView.setText(pin.getSubtitle());
        holder1.descView.setText(pin.getAddress());
        holder1.locationView.setText(pin.getTitle());
        holder1.dateView.setText(dateText.toString());
    }

    /**
     * Finish rows show only the moment's title and its relative creation time; the image view
     * found in the holder gets nothing here.
     */
    private void bindFinishHolder(RecyclerView.ViewHolder holder, int position)
    {
        FinishHolder holder1 = (FinishHolder) holder;
        Moment moment = pins.get(position);
        CharSequence dateText = DateUtils.getRelativeDateTimeString(context,
                moment.getCreatedDate().getTime(),
                DateUtils.SECOND_IN_MILLIS,
                DateUtils.DAY_IN_MILLIS,
                0);


        holder1.locationView.setText(moment.getTitle());
        holder1.dateView.setText(dateText.toString());
    }

    /**
     * Stores the moment in the holder, then fills the time, the optional status text, the
     * thumbnail and the sound icon.
     */
    private void bindVideoHolder(RecyclerView.ViewHolder holder, int position)
    {
        VideoHolder holder1 = (VideoHolder) holder;
        holder1.pin = pins.get(position);

        if (holder1.pin != null)
        {
            CharSequence datetext = DateUtils
                    .getRelativeDateTimeString(context,
                            holder1.pin.getCreatedDate().getTime(),
                            DateUtils.SECOND_IN_MILLIS,
                            DateUtils.DAY_IN_MILLIS,
                            0);

            holder1.timeView.setText(datetext.toString());

            // A null or empty status hides the view with GONE, so it takes no space; otherwise it
            // is shown again, which matters because the view may be recycled from a row that hid
            // it.
            if (holder1.pin.getStatus() == null || holder1.pin.getStatus().length() <= 0)
            {
                holder1.descView.setVisibility(View.GONE);
            }
            else
            {
                holder1.descView.setText(holder1.pin.getStatus());
                holder1.descView.setVisibility(View.VISIBLE);
            }

            if (holder1.pin.splitCaption().size() != 0)
            {
                imageLoader.load("file://" + holder1.pin.splitCaption().get(0))
                        .into(holder1.thumbnailView);
            }

            // a mute state of 0 means the sound is on
            if (holder1.pin.getMute() == 0)
            {
                holder1.audioButton.setImageDrawable(soundOnIcon);
            }
            else
            {
                holder1.audioButton.setImageDrawable(soundOffIcon);
            }
        }
    }

    /**
     * Shows up to three images from the moment's caption list plus a "+N" count for any beyond
     * three. The list must hold at least one entry, since the last branch reads index 0 without
     * checking.
     */
    private void bindImageHolder(RecyclerView.ViewHolder holder, int position)
    {
        ImageHolder holder1 = (ImageHolder) holder;
        holder1.pin = pins.get(position);

        if (holder1.pin != null)
        {
            CharSequence datetext = DateUtils
                    .getRelativeDateTimeString(context,
                            holder1.pin.getCreatedDate().getTime(),
                            DateUtils.SECOND_IN_MILLIS,
                            DateUtils.DAY_IN_MILLIS,
                            0);

            holder1.dateView.setText(datetext.toString());

            if (holder1.pin.getStatus() == null || holder1.pin.getStatus().length() <= 0)
            {
                holder1.descView.setVisibility(View.GONE);
            }
            else
            {
                holder1.descView.setText(holder1.pin.getStatus());
                holder1.descView.setVisibility(View.VISIBLE);
            }

            // With three or more entries the first three fill the three image slots.
            if (holder1.pin.splitCaption().size() >= 3)
            {
                imageLoader.load(holder1.pin.splitCaption().get(0)).into(holder1.image1);
                imageLoader.load(holder1.pin.splitCaption().get(1)).into(holder1.image2);
                imageLoader.load(holder1.pin.splitCaption().get(2)).into(holder1.image3);

                // For example 5 entries give "+2"; exactly 3 entries hide the overlay. INVISIBLE
                // rather than GONE keeps the overlay's space in the layout.
                if ((holder1.pin.splitCaption().size() - 3) > 0)
                {
                    holder1.moreLayout.setVisibility(View.VISIBLE);
                    holder1.moreCountView.setVisibility(View.VISIBLE);
                    holder1.moreCountView.setText(String
                            .format("+%d", holder1.pin.splitCaption().size() - 3));
                }
                else
                {
                    holder1.moreLayout.setVisibility(View.INVISIBLE);
                    holder1.moreCountView.setVisibility(View.INVISIBLE);
                }
            }
            else if (holder1.pin.splitCaption().size() >= 2)
            {
                // With exactly two entries the third slot is cleared so a recycled row cannot keep
                // an image from another moment.
                holder1.moreLayout.setVisibility(View.INVISIBLE);
                holder1.moreCountView.setVisibility(View.INVISIBLE);
                imageLoader.load(holder1.pin.splitCaption().get(0)).into(holder1.image1);
                imageLoader.load(holder1.pin.splitCaption().get(1)).into(holder1.image2);
                imageLoader.clear(holder1.image3);
            }
            else
            {
                // With one entry the second and third slots are cleared for the same reason.
                holder1.moreLayout.setVisibility(View.INVISIBLE);
                holder1.moreCountView.setVisibility(View.INVISIBLE);
                imageLoader.load(holder1.pin.splitCaption().get(0)).into(holder1.image1);
                imageLoader.clear(holder1.image2);
                imageLoader.clear(holder1.image3);
            }
        }
    }

    /**
     * Shows a two-button dialog whose positive action is a DeleteMediaListener given this adapter
     * and the moment; the negative button is passed a null listener.
     */
    private void confirmDelete(Moment pin)
    {
        DeleteMediaListener performAction = new DeleteMediaListener(this, pin);

        DialogUtils.showOptionsDialog(context,
                R.string.pin_delete_dialog_title,
                R.string.pin_delete_dialog_info,
                R.string.pin_delete_dialog_positive,
                R.color.colorNegativeButton,
                performAction,
                R.string.pin_delete_dialog_negative,
                R.color.colorDefaultButton,
                null);
    }

    /**
     * Fills a check-in row with its location name, relative time, status and a static map image
     * centred on the moment's own coordinates.
     */
    private void bindCheckinHolder(RecyclerView.ViewHolder holder, int position)
    {
        CheckinHolder holder1 = (CheckinHolder) holder;
        holder1.pin = pins.get(position);

        if (holder1.pin != null)
        {
            CharSequence datetext = DateUtils
                    .getRelativeDateTimeString(context,
                            holder1.pin.getCreatedDate().getTime(),
                            DateUtils.SECOND_IN_MILLIS,
                            DateUtils.DAY_IN_MILLIS,
                            0);

            // Example: screenWidth 1080 and mapHeight 300 give "size=1080x300" (width first).
            // scale=2 asks for twice the pixel density. The marker sits at the moment's own
            // coordinates.
            String mapUrl = "http://maps.googleapis.com/maps/api/staticmap?zoom=16&size=" + screenWidth
                    + "x" + mapHeight
                    + "&scale=2&markers=size:large|color:red|" + holder1.pin.toLatLng().latitude
                    + "," + holder1.pin.toLatLng().longitude
                    + "&sensor=false&key=YOUR_GOOGLE_MAPS_API_KEY";

            // The URI holds fields joined by "__,__" and the second one is shown as the location;
            // for example "a__,__Harbour Cafe" shows "Harbour Cafe". At least two fields must be
            // present, or get(1) throws.
            List<String> uri = Arrays.asList((holder1.pin.getUri().split("__,__")));
            holder1.locationView.setText(uri.get(1));
            holder1.timeView.setText(datetext.toString());


            // Unlike the image and video rows, the status is set without a null or empty check and
            // the view's visibility is never changed.
            holder1.descView.setText(holder1.pin.getStatus());

            // The map is requested only when the caption list is non-empty, even though the URL
            // itself is built from coordinates alone.
            if (holder1.pin.splitCaption().size() != 0)
            {
                imageLoader.load(mapUrl).into(holder1.thumbnailView);
            }
        }
    }

    /**
     * pinHolderId is the adapter position of the row and title is the moment's current status
     * text, both handed to the description screen.
     */
    private void openMediaDescription(int pinHolderId, String title)
    {
        // getBoolean's second argument is the fallback, so when the remote config has no
        // "IsCaptionPremium" key, captions count as premium. Non-premium users then get an upgrade
        // dialog instead of the editor.
        if (!hasPremium && ParseConfig.getCurrentConfig()
                .getBoolean("IsCaptionPremium", true))
        {
            PricingListener gotoPreferences = new PricingListener(this);

            DialogUtils.showOptionsDialog(context,
                    R.string.locked_music_dialog_title,
                    R.string.locked_description_dialog_info,
                    R.string.upgrade,
                    R.color.colorDefaultButton,
                    gotoPreferences,
                    R.string.cancel,
                    R.color.colorDefaultButton,
                    null);
        }
        else
        {
            // The index travels in the intent so the result can be matched back to the row.
            Intent intent = new Intent(context, MediaDescriptionActivity.class);
            intent.putExtra(MediaDescriptionActivity.EXTRA_DESCRIPTION_INDEX, pinHolderId);
            intent.putExtra(MediaDescriptionActivity.EXTRA_DESCRIPTION, title);
            // Starting through the fragment rather than the activity sends the result, with
            // request code 5000, to the fragment's onActivityResult. The transition override must
            // follow the start call to apply to it.
            fragment.startActivityForResult(intent, 5000);
            ((Activity) context).overridePendingTransition(R.anim.up_from_bottom, R.anim.no_anim);
        }
    }

    /**
     * Holder for finish rows; it only caches view lookups for bindFinishHolder.
     */
    private class FinishHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener
    {

        private ImageView imageView;
        private TextView locationView;
        private TextView dateView;

        public FinishHolder(View itemView)
        {
            super(itemView);

            imageView = itemView.findViewById(R.id.img_finishpin);
            locationView = itemView.findViewById(R.id.pin_location);
            dateView = itemView.findViewById(R.id.finish_date);
        }

        @Override
        public void onClick(View v)
        {
            int id = v.getId();

            switch (id)
            {
                default:
            }
        }
    }

    /**
     * Holder for start rows; it only caches the views that bindStartHolder fills.
     */
    private class StartHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener
    {

        private ImageView imageView;
        private TextView locationView;
        private TextView dateView;
        private TextView descView;
        private TextView titleView;

        public StartHolder(View itemView)
        {
            super(itemView);

            imageView = itemView.findViewById(R.id.img_startpin);
            locationView = itemView.findViewById(R.id.pin_location);
            dateView = itemView.findViewById(R.id.startpin_date);
            descView = itemView.findViewById(R.id.journeyDescription);
            titleView = itemView.findViewById(R.id.journeyTitle);
        }

        @Override
        public void onClick(View v)
        {
            int id = v.getId();

            switch (id)
            {
                default:
            }
        }
    }

    /**
     * Holder for video rows; the constructor registers this holder as the click listener for the
     * delete, sound, description and play buttons, and onClick tells them apart by view id.
     */
    private class VideoHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener
    {
        private final TextView timeView;

        private final ImageView thumbnailView;

        private final TextView locationView;

        private final ImageButton typeButton;

        private final ImageButton deleteButton;

        private final ImageButton audioButton;

        private final TextView descView;

        /**
         * Set on each bind. The click handlers do not read it; they look the moment up again by
         * adapter position.
         */
        private Moment pin;


        private VideoHolder(View itemView)
        {
            super(itemView);
            timeView = itemView.findViewById(R.id.video_txt_video_time);
            thumbnailView = itemView.findViewById(R.id.video_thumbnail);
            locationView = itemView.findViewById(R.id.txt_video_loc);
            descView = itemView.findViewById(R.id.txt_video_desc);
            deleteButton = itemView.findViewById(R.id.imgbtn_delete_video);
            audioButton = itemView.findViewById(R.id.imgbtn_audio);
            typeButton = itemView.findViewById(R.id.imgbtn_type);
            deleteButton.setOnClickListener(this);
            itemView.findViewById(R.id.imgbtn_audio).setOnClickListener(this);
            itemView.findViewById(R.id.imgbtn_type).setOnClickListener(this);
            itemView.findViewById(R.id.imgbtn_play).setOnClickListener(this);
        }

        /**
         * getAdapterPosition returns NO_POSITION while the row is being removed or awaiting
         * layout, so each branch checks it before indexing into the list.
         */
        @Override
        public void onClick(View v)
        {
            int pinHolderId = getAdapterPosition();
            Moment moment;

            switch (v.getId())
            {
                case R.id.imgbtn_delete_video:
                    if (pinHolderId != RecyclerView.NO_POSITION)
                    {
                        moment = pins.get(pinHolderId);
                        confirmDelete(moment);
                    }
                    break;

                case R.id.imgbtn_audio:
                    // check for a valid index
                    if (pinHolderId == RecyclerView.NO_POSITION || pins
                            .get(pinHolderId) == null)
                    {
                        break;
                    }
                    else
                    {
                        // When the track has a Parse object id and the moment has a place name,
                        // sound and description changes are refused with an information dialog,
                        // and break leaves the switch before any change is made.
                        if (Track.getInstance().hasParseObjectId()
                                && pins.get(pinHolderId).hasPlaceName())
                        {
                            // display dialog info
                            DialogUtils.showOptionsDialog(context,
                                    -1,
                                    R.string.dialog_delete_pin_vinfo,
                                    R.string.ok,
                                    R.color.colorDefaultButton,
                                    null,
                                    -1,
                                    -1,
                                    null);
                            break;
                        }
                    }

                    // The new mute state is first saved to the database, then written into the
                    // Track singleton's media list at the same index. This relies on that list and
                    // pins being in the same order. notifyItemChanged rebinds the row so the icon
                    // follows the new state.
                    moment = pins.get(pinHolderId);

                    moment.toggleMute();
                    moment.updateInDatabase(context);
                    Track.getInstance().getMedia().set(pinHolderId, moment);
                    notifyItemChanged(pinHolderId);
                    break;

                case R.id.imgbtn_type:
                    // check for a valid index
                    if (pinHolderId == RecyclerView.NO_POSITION || pins
                            .get(pinHolderId) == null)
                    {
                        break;
                    }
                    else
                    {
                        if (Track.getInstance().hasParseObjectId()
                                && pins.get(pinHolderId).hasPlaceName())
                        {
                            // display dialog info
                            DialogUtils.showOptionsDialog(context,
                                    -1,
                                    R.string.dialog_delete_pin_vinfo,
                                    R.string.ok,
                                    R.color.colorDefaultButton,
                                    null,
                                    -1,
                                    -1,
                                    null);
                            break;
                        }
                    }

                    openMediaDescription(pinHolderId, pins.get(pinHolderId).getStatus());
                    break;

                case R.id.imgbtn_play:
                    // The first element of getPhotoUrls() is taken as the video's URL, so the
                    // collection must be non-empty or indexing the array throws.
                    if (pinHolderId != RecyclerView.NO_POSITION)
                    {
                        String uri = (String) pins.get(pinHolderId).getPhotoUrls()
                                .toArray()[0];
                        Intent intent = new Intent(context, FullscreenExoVideoActivity.class);
                        intent.putExtra(FullscreenExoVideoActivity.EXTRA_VIDEO_URL, uri);
                        context.startActivity(intent);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Holder for image rows. Besides delete and description it handles the edit button, which
     * opens the conflict screen, and the image area, which opens a full-size slider.
     */
    private class ImageHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener
    {

        private final TextView dateView;

        private final TextView moreCountView;

        private final ImageButton deleteButton;
        private final ImageButton typeButton;
        private final ImageButton editButton;
        private final ImageView image1;
        private final ImageView image2;
        private final ImageView image3;
        private final TextView descView;
        /**
         * Container for the "+N" overlay; bindImageHolder shows or hides it together with the
         * count text.
         */
        private View moreLayout;
        private Moment pin;


        private ImageHolder(View itemView)
        {
            super(itemView);

            dateView = itemView.findViewById(R.id.img_date);
            image1 = itemView.findViewById(R.id.pin_image_1);
            image2 = itemView.findViewById(R.id.pin_image_2);
            image3 = itemView.findViewById(R.id.pin_image_3);
            descView = itemView.findViewById(R.id.txt_image_desc);
            deleteButton = itemView.findViewById(R.id.imgbtn_delete_image);
            moreLayout = itemView.findViewById(R.id.view_image_more);
            moreCountView = itemView.findViewById(R.id.txt_image_more);
            typeButton = itemView.findViewById(R.id.imgbtn_type);
            editButton = itemView.findViewById(R.id.imgbtn_edit_photos);
            typeButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
            editButton.setOnClickListener(this);
            itemView.findViewById(R.id.imagepin_images).setOnClickListener(this);
        }

        /**
         * Uses the same NO_POSITION check and the same Parse-id plus place-name lock as the video
         * row, but shows a different information message.
         */
        @Override
        public void onClick(View v)
        {
            int pinHolderId = getAdapterPosition();
            Moment moment;
            String uris[];
            Intent i;

            switch (v.getId())
            {
                case R.id.imgbtn_delete_image:
                    if (pinHolderId != RecyclerView.NO_POSITION)
                    {
                        moment = pins.get(pinHolderId);
                        confirmDelete(moment);
                    }
                    break;

                case R.id.imgbtn_type:
                    // check for a valid index
                    if (pinHolderId == RecyclerView.NO_POSITION || pins
                            .get(pinHolderId) == null)
                    {
                        break;
                    }
                    else
                    {
                        if (Track.getInstance().hasParseObjectId()
                                && pins.get(pinHolderId).hasPlaceName())
                        {
                            // display dialog info
                            DialogUtils.showOptionsDialog(context,
                                    -1,
                                    R.string.dialog_delete_pin_info,
                                    R.string.ok,
                                    R.color.colorDefaultButton,
                                    null,
                                    -1,
                                    -1,
                                    null);
                            break;
                        }
                    }

                    openMediaDescription(pinHolderId, pins.get(pinHolderId).getStatus());
                    break;

                case R.id.imgbtn_edit_photos:
                    if (pinHolderId != RecyclerView.NO_POSITION)
                    {
                        // The edit button uses the same lock; break here leaves the whole switch,
                        // so the conflict screen is not started.
                        if (Track.getInstance().hasParseObjectId()
                                && pins.get(pinHolderId).hasPlaceName())
                        {
                            // display dialog info
                            DialogUtils.showOptionsDialog(context,
                                    -1,
                                    R.string.dialog_delete_pin_info,
                                    R.string.ok,
                                    R.color.colorDefaultButton,
                                    null,
                                    -1,
                                    -1,
                                    null);
                            break;
                        }
                        // hand the pin to the conflict screen
                        MediaConflictActivity
                                .startWithMedia(pins.get(pinHolderId));
                        // start activity
                        final Intent intent = new Intent(context,
                                MediaConflictActivity.class);
                        // Starting through a detached fragment would fail, so the launch is
                        // skipped unless the fragment still has an activity. The result comes back
                        // to the fragment under conflictRequestCode.
                        if (fragment.getActivity() != null)
                        {
                            fragment.startActivityForResult(intent,
                                    JourneyOverviewFragment.conflictRequestCode);
                        }
                    }
                    break;

                case R.id.imagepin_images:
                    if (pinHolderId != RecyclerView.NO_POSITION)
                    {
                        // Every photo URL of the moment goes to the slider as a string array, with
                        // an empty string as the location extra.
                        uris = pins
                                .get(pinHolderId)
                                .getPhotoUrls()
                                .toArray(new String[]{});
                        i = new Intent(context,
                                SlidingImageViewActivity.class);
                        i.putExtra("mediaUrls", uris);
                        i.putExtra("mediaLocation", "");
                        context.startActivity(i);
                    }
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Holder for check-in rows; only the delete button is given a listener.
     */
    private class CheckinHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener
    {
        private final TextView timeView;

        private final TextView locationView;

        private final ImageView thumbnailView;

        private final TextView descView;

        private final ImageButton deleteButton;

        private Moment pin;


        private CheckinHolder(View itemView)
        {
            super(itemView);
            timeView = itemView.findViewById(R.id.txt_checkin_time);
            locationView = itemView.findViewById(R.id.checkin_pin_location);
            thumbnailView = itemView.findViewById(R.id.checkin_image);
            descView = itemView.findViewById(R.id.txt_checkin_desc);
            deleteButton = itemView.findViewById(R.id.imgbtn_delete_checkin);
            deleteButton.setOnClickListener(this);
        }


        /**
         * The only handled id is the delete button, which asks for confirmation when the row still
         * has a valid position.
         */
        @Override
        public void onClick(View v)
        {
            int pinHolderId = getAdapterPosition();
            Moment moment;

            switch (v.getId())
            {
                case R.id.imgbtn_delete_checkin:
                    if (pinHolderId != RecyclerView.NO_POSITION)
                    {
                        moment = pins.get(pinHolderId);
                        confirmDelete(moment);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * View type ids returned by getItemViewType. RecyclerView keeps recycled holders in separate
     * pools per id, so each value must stay distinct.
     */
    public static class ViewTypes
    {
        /**
         * Fallback for moments whose kind tag matches none of the known strings; no layout is
         * created for it.
         */
        public static final int ANY = 6;

        public static final int CHECKIN_PIN = 5;

        public static final int FINISH_PIN = 2;

        public static final int IMAGE_PIN = 3;

        public static final int START_PIN = 1;

        public static final int VIDEO_PIN = 4;
    }
}
