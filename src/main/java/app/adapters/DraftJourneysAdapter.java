/*
 * Binds a list of Track records into rows of one shared layout: a cover image loaded through
 * Glide, a name, a relative start time and, for non-draft rows, an upload-status badge. The caller
 * fixes a single view type for the whole list, so every row is bound the same way and handles taps
 * the same way. Tapping a draft row opens the track in ScrollingActivity. Tapping a locked row
 * shows either a re-edit dialog, when BillingManager reports premium access, or an upgrade dialog
 * that leads to PricingActivity.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galletor.traverous.activities.PricingActivity;
import com.galletor.traverous.activities.ScrollingActivity;
import com.galletor.traverous.ui.DialogUtils;
import com.traverous.R;

import app.billing.BillingManager;
import app.model2.Track;
import app.tracking.AppUtils;
import app.tracking.LocationSettingsHelper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.List;

public class DraftJourneysAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // view types handed in by the caller
    private static final int TYPE_DRAFT = 1;
    /**
     * TYPE_MUTABLE and TYPE_LOCKED bind the same way and differ only in onClick, where locked rows
     * go through the premium check.
     */
    private static final int TYPE_MUTABLE = 2;
    private static final int TYPE_LOCKED = 3;

    /**
     * Held by reference, and RecyclerView positions index straight into it, so any change to this
     * list must be followed by the matching notify call.
     */
    private final List<Track> journeys;
    private final LayoutInflater inflater;
    private final Context context;
    private final RequestManager imageLoader;
    /**
     * Queried only when a locked row is tapped, to choose between the re-edit dialog and the
     * upgrade dialog.
     */
    private final BillingManager verifier;
    private LocationSettingsHelper settings;
    /**
     * The one view type every row reports. The holders' click handler also reads it, so it decides
     * both how rows are bound and how taps behave.
     */
    private int viewType;

    public DraftJourneysAdapter(List<Track> journeys, Context context, int viewType) {
        super();
        this.journeys = journeys;
        this.context = context;
        this.viewType = viewType;

        verifier = new BillingManager(
                context,
                "YOUR_LICENSE_PUBLIC_KEY",
                null);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        settings = new LocationSettingsHelper(context);
        // Glide requests made through this manager are scoped to this context's lifecycle.
        imageLoader = Glide.with(context);
    }

    @Override
    public int getItemCount() {
        return this.journeys.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position is ignored. A value other than 1, 2 or 3 makes onCreateViewHolder log an error
        // and produce no holder.
        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Types 2 and 3 both use bindJourney, and the default branch leaves the row unbound.
        switch (getItemViewType(position)) {
            default:
                break;
            case TYPE_DRAFT:
                bindDraft(viewHolder, position);
                break;
            case TYPE_MUTABLE:
                bindJourney(viewHolder, position);
                break;
            case TYPE_LOCKED:
                bindJourney(viewHolder, position);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case TYPE_DRAFT:
                view = inflater.inflate(R.layout.item_draft_journeys, parent, false);
                holder = new JourneyViewHolder(view);
                break;
            case TYPE_MUTABLE:
                view = inflater.inflate(R.layout.item_draft_journeys, parent, false);
                holder = new JourneyViewHolder(view);
                break;
            case TYPE_LOCKED:
                view = inflater.inflate(R.layout.item_draft_journeys, parent, false);
                holder = new JourneyViewHolder(view);
                break;
            // An unknown type only logs, and holder stays null.
            default:
                Log.e("DraftJourneysAdapt", "type not supported");
                break;
        }
        return holder;
    }

    private void bindJourney(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder builds a JourneyViewHolder for every supported
        // type.
        JourneyViewHolder holder = (JourneyViewHolder) viewHolder;

        // A null or empty name hides the title with INVISIBLE rather than GONE, so the title keeps
        // its space in the layout.
        if(journeys.get(position).getName() != null && journeys.get(position).getName().length() > 0){
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(journeys.get(position).getName());
        }
        else{
            holder.titleView.setVisibility(View.INVISIBLE);
        }
        holder.statusView.setVisibility(View.VISIBLE);
        // The status text comes from getMapUrl and is shown upper-cased, while applyStatusStyle
        // receives the lower-cased form, so the colour match ignores case: a value of "Uploaded"
        // displays as UPLOADED and gets the green badge.
        holder.statusView.setText(journeys.get(position).getMapUrl().toUpperCase());
        holder.applyStatusStyle(journeys.get(position).getMapUrl().toLowerCase());

        // With a minimum resolution of one second and a transition of one day, times under a day
        // old read as a relative span such as minutes or hours ago, and older ones as a date; the
        // time of day is appended in both cases.
        CharSequence timeAgo = DateUtils.getRelativeDateTimeString(
                context,
                journeys.get(position).getStartTime(),
                DateUtils.SECOND_IN_MILLIS, DateUtils.DAY_IN_MILLIS, 0);

        holder.dateView.setText(timeAgo);

        // Each bind starts a new load into the recycled ImageView, which replaces the request and
        // image left from the row's earlier position.
        imageLoader.load(journeys.get(position).getThumbnailUrl())
                .into(holder.coverImage);
    }

    /**
     * Same as bindJourney but leaves statusView untouched, so draft rows show whatever the
     * layout gives it.
     */
    private void bindDraft(RecyclerView.ViewHolder viewHolder, int position) {
        JourneyViewHolder holder = (JourneyViewHolder) viewHolder;
        if(journeys.get(position).getName() != null && journeys.get(position).getName().length() > 0){
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(journeys.get(position).getName());
        }
        else{
            holder.titleView.setVisibility(View.INVISIBLE);
        }

        CharSequence timeAgo = DateUtils.getRelativeDateTimeString(
                context,
                journeys.get(position).getStartTime(),
                DateUtils.SECOND_IN_MILLIS, DateUtils.DAY_IN_MILLIS, 0);

        holder.dateView.setText(timeAgo);

        imageLoader.load(journeys.get(position).getThumbnailUrl())
                .into(holder.coverImage);
    }

    /**
     * A non-static inner class, so it can read the adapter's journeys, context, viewType and
     * verifier; the whole row is the click target.
     */
    private class JourneyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final View itemView;
        private ImageView coverImage;
        private TextView titleView;
        private TextView dateView;
        private TextView statusView;

        public JourneyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.itemView.setOnClickListener(this);

            coverImage = itemView.findViewById(R.id.journey_still);
            titleView = itemView.findViewById(R.id.txt_journey_name);
            dateView = itemView.findViewById(R.id.txt_createdAt);
            statusView = itemView.findViewById(R.id.txt_journey_status);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // getAdapterPosition returns NO_POSITION while the row is being removed or an adapter
            // update is pending, so both branches check it before indexing journeys.
            int position = getAdapterPosition();
            // Reads the adapter-wide viewType, not a per-row value; in a TYPE_MUTABLE list neither
            // branch matches and the tap is ignored.
            if (position != RecyclerView.NO_POSITION && viewType == TYPE_DRAFT) {
                openTrack(journeys.get(position).getTrackId());
            }
            else if (position != RecyclerView.NO_POSITION && viewType == TYPE_LOCKED) {
                if(verifier.hasPremiumAccess()) {
                    // Runs only if the dialog invokes this callback, and then opens the same
                    // editor a draft tap opens.
                    MaterialDialog.SingleButtonCallback callback = (dialog, which) -> {
                        openTrack(journeys.get(position).getTrackId());
                    };
                    DialogUtils.showOptionsDialog(context, R.string.journey_reedit_dialog_title, R.string.journey_reedit_dialog_info, R.string.journey_reedit_dialog_positive, R.color.colorDefaultButton, callback, R.string.cancel, R.color.colorDefaultButton, null);
                }
                else{
                    // Without premium access, the positive action sends the user to
                    // PricingActivity instead of the editor.
                    MaterialDialog.SingleButtonCallback callback = (dialog, which) -> {
                        Intent intent = new Intent(context, PricingActivity.class);
                        context.startActivity(intent);
                    };
                    DialogUtils.showOptionsDialog(context, R.string.locked_music_dialog_title, R.string.locked_reedit_dialog_info, R.string.upgrade, R.color.colorDefaultButton, callback, R.string.cancel, R.color.colorDefaultButton, null);
                }
            }
        }

        /**
         * Passes the id to ScrollingActivity as a long extra under the key trackId.
         */
        private void openTrack(long id){
            Intent intent = new Intent(context, ScrollingActivity.class);
            intent.putExtra("trackId", id);
            context.startActivity(intent);
        }

        /**
         * Expects a lower-cased string: uploading gets a yellow badge, uploaded gets green, and
         * anything else gets the accent colour. The second colour is lightGrey in all three
         * branches.
         */
        private void applyStatusStyle(String text){
            if(text.equals("uploading".toLowerCase())){
               AppUtils.styleBadge(context,R.color.yellow_600,R.color.lightGrey,statusView);
            }
            else if(text.equals("uploaded".toLowerCase())){
                AppUtils.styleBadge(context, R.color.green_color, R.color.lightGrey, statusView);
            }else{
                AppUtils.styleBadge(context, R.color.appColorAccent, R.color.lightGrey, statusView);
            }
        }
    }
}
