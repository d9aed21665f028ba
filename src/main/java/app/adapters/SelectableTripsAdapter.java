/*
 * Shows Announcement items as selectable trip cards in a RecyclerView, where ticking a card sets
 * that item's pinned flag. Every position uses view type 1, so onCreateViewHolder inflates
 * item_collection into a SelectableTripHolder and onBindViewHolder routes to bindTrip. The holder
 * sizes its card from cardWidth, which the constructor widens before any holder exists. bindTrip
 * fills the text, loads the image through the shared Glide RequestManager and rebuilds the
 * activity icons. Selection is stored on the Announcement objects themselves.
 */
package app.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.galletor.traverous.ui.FlowLayout;
import com.traverous.R;

import app.model2.Announcement;
import app.tracking.AppUtils;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.util.List;

public class SelectableTripsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private int cardWidth   = 0;
	private int itemHeight = 0;
	
	/**
	 * Public so the owner can read the pinned flags back after the user ticks cards.
	 */
	public final List<Announcement>   trips;
	private final LayoutInflater     inflater;
	private final RequestManager               requestManager;
	private final Context            context;

	public SelectableTripsAdapter(List<Announcement> trips, Context context, int cardWidth, int itemHeight) {

		this.trips = trips;
		this.context = context;
		this.cardWidth = cardWidth;
		this.itemHeight = itemHeight;
		// Adds 20dp, converted by AppUtils.dpToPx, to the requested width. If that gives 40 px, a
		// 300 px request becomes 340 px cards.
		this.cardWidth += AppUtils.dpToPx(20f, context);

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		requestManager = com.bumptech.glide.Glide.with(context);
	}

	@Override
	public int getItemCount() {
		return trips.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		int type = getItemViewType(position);

		switch (type) {

			case 1:
				bindTrip(holder, position);
				break;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {

		RecyclerView.ViewHolder v = null;

		switch (type) {

			case 1:

				View view = inflater.inflate(R.layout.item_collection, parent, false);
				v = new SelectableTripHolder(view);

				break;

			default:

				Log.e("TripsRecyclerAdapter", "type not supported");
		}
		return v;
	}

	private void bindTrip(RecyclerView.ViewHolder holder, int position) {

		SelectableTripHolder tripHolder = (SelectableTripHolder) holder;
		Announcement   trip = trips.get(position);

		if (trip.getSubject() != null) {

			RequestBuilder<Drawable> requestBuilder = requestManager.load(trip.getSubject());

			// CenterCrop runs before RoundedCorners, so the 5dp corners are cut from the already
			// cropped image.
			requestBuilder.apply(
					new com.bumptech.glide.request.RequestOptions()
							.transform(new CenterCrop(),
									new com.bumptech.glide.load.resource.bitmap.RoundedCorners(
											AppUtils.dpToPx(5,
													this.context))));

			requestBuilder.into(tripHolder.mapImage);
		}

		// Fields map by position, not by name: header to createdAt, link to journeyName, body to
		// time and footer to distance.
		tripHolder.createdAt.setText(trip.getHeader());
		tripHolder.journeyName.setText(trip.getLink());
		tripHolder.time.setText(trip.getBody());
		tripHolder.distance.setText(trip.getFooter());
		// The listener is cleared first because a recycled holder still carries the previous
		// trip's listener. Without this, setChecked would fire that listener and overwrite the
		// previous trip's pinned flag.
		tripHolder.selectCheckBox.setOnCheckedChangeListener(null);
		tripHolder.selectCheckBox.setChecked(trip.isPinned());
		// The lambda captures this position's trip, so a tick writes straight into the
		// Announcement held in trips.
		tripHolder.selectCheckBox.setOnCheckedChangeListener((compoundButton, b) -> {
			trip.setPinned(b);
		});

		if (trip.getItems() != null && trip.getItems().size() > 0) {

			tripHolder.activities.setHasTransientState(true);
			// A recycled holder still holds the previous trip's icons, so the layout is emptied
			// before adding one ImageView per activity name.
			tripHolder.activities.removeAllViews();

			for (String activityName : trip.getItems()) {

				ImageView icon = tripHolder.createActivityIcon(activityName);
				tripHolder.activities.addView(icon);
			}
			tripHolder.activities.setHasTransientState(false);
			tripHolder.activities.setVisibility(View.VISIBLE);
		} else {

			tripHolder.activities.setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemViewType(int position) {

		return 1;

	}


	/* --------------------------- VIEW HOLDERS ---------------------------- */

	private class SelectableTripHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private final CardView  card;
		private ImageView mapImage;
		private CheckBox selectCheckBox;
		private TextView  journeyName;
		private TextView  time;
		private TextView  distance;
		private TextView  createdAt;
		private FlowLayout    activities;

		public SelectableTripHolder(View itemView) {
			super(itemView);

			journeyName = itemView.findViewById(R.id.txt_journey_name);
			createdAt = itemView.findViewById(R.id.txt_createdAt);
			distance = itemView.findViewById(R.id.txt_distance);
			time = itemView.findViewById(R.id.txt_time);
			mapImage = itemView.findViewById(R.id.img_map);
			card = itemView.findViewById(R.id.card_item_collection);
			selectCheckBox = itemView.findViewById(R.id.check_choose_trip);
			activities = itemView.findViewById(R.id.layout_trip_activities);

			// The width comes from cardWidth and the height wraps the content. The margins are raw
			// pixels, not dp.
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(cardWidth,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(5, 5, 5, 5);
			card.setLayoutParams(layoutParams);
			card.setCardElevation(6f);
			// The checkbox in item_collection is made visible here. TripsAdapter inflates the same
			// layout without touching it.
			selectCheckBox.setVisibility(View.VISIBLE);


		}

		@Override
		public void onClick(View view) {

		}

		/**
		 * Builds one icon from AppUtils.getActivityIcon, with 5dp of right padding so neighbouring
		 * icons in the flow layout do not touch.
		 */
		private ImageView createActivityIcon(String activity) {

			int    resId = AppUtils.getActivityIcon(context, activity);
			ImageView icon  = new ImageView(context);
			icon.setImageResource(resId);
			icon.setPadding(0, 0, AppUtils.dpToPx(5f, context), 0);
			return icon;
		}

	}

}
