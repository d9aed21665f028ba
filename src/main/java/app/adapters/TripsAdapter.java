/*
 * Shows Announcement items as tappable trip cards in a RecyclerView with a single view type.
 * onCreateViewHolder inflates item_collection into a TripHolder, whose card is sized from
 * cardWidth and listens for clicks. bindTrip fills the text, loads the image through the shared
 * Glide RequestManager and rebuilds the activity icons. A tap looks up the holder's current
 * position in trips and opens ViewJourneyActivity for that trip.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.galletor.traverous.activities.ViewJourneyActivity;
import com.galletor.traverous.ui.FlowLayout;
import com.traverous.R;

import app.model2.Announcement;
import app.tracking.AppUtils;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.util.List;

public class TripsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private int cardWidth   = 0;
	private int itemHeight = 0;
	
	private final List<Announcement>   trips;
	private final LayoutInflater     inflater;
	private final RequestManager               requestManager;
	private final Context            context;

	public TripsAdapter(List<Announcement> trips, Context context, int cardWidth, int itemHeight) {

		this.trips = trips;
		this.context = context;
		this.cardWidth = cardWidth;
		this.itemHeight = itemHeight;
		// Adds 20dp through AppUtils.dpToPx before any holder is created. If 20dp converts to 40
		// px, a 300 px request gives 340 px cards.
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

		// getItemViewType returns 1 for every position, so each bind goes to bindTrip.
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
				v = new TripHolder(view);

				break;

			default:

				Log.e("TripsRecyclerAdapter", "type not supported");
		}
		return v;
	}

	private void bindTrip(RecyclerView.ViewHolder holder, int position) {

		TripHolder tripHolder = (TripHolder) holder;
		Announcement   trip = trips.get(position);

		if (trip.getSubject() != null) {

			RequestBuilder<Drawable> requestBuilder = requestManager.load(trip.getSubject());

			// CenterCrop is applied before RoundedCorners, so the 5dp corners are cut from the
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

		// A null or empty item list hides the icon row with GONE, so the row takes no space.
		if (trip.getItems() != null && trip.getItems().size() > 0) {

			tripHolder.activities.setHasTransientState(true);
			// A recycled holder still holds the previous trip's icons, so the layout is cleared
			// before one ImageView is added per activity name.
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

	private class TripHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private final CardView  card;
		private ImageView mapImage;
		private TextView  journeyName;
		private TextView  time;
		private TextView  distance;
		private TextView  createdAt;
		private FlowLayout    activities;

		public TripHolder(View itemView) {
			super(itemView);

			journeyName = itemView.findViewById(R.id.txt_journey_name);
			createdAt = itemView.findViewById(R.id.txt_createdAt);
			distance = itemView.findViewById(R.id.txt_distance);
			time = itemView.findViewById(R.id.txt_time);
			mapImage = itemView.findViewById(R.id.img_map);
			card = itemView.findViewById(R.id.card_item_collection);
			activities = itemView.findViewById(R.id.layout_trip_activities);

			// The width comes from cardWidth and the height wraps the content. The margins are raw
			// pixels, not dp.
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(cardWidth,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(5, 5, 5, 5);
			card.setLayoutParams(layoutParams);
			card.setCardElevation(6f);

			// Only the card listens for taps, so clicks reach onClick below only through the card.
			card.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {

			// NO_POSITION is seen when the holder is no longer bound. Without
			// this check, trips.get(-1) throws.
			if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
			// The position is read at click time, not captured at bind time, so after inserts or
			// removals it still names the trip that is shown now.
			Announcement trip = trips.get(getAdapterPosition());
			Intent i = new Intent(context, ViewJourneyActivity.class);
			i.putExtra("contentAttached", false);
			// The journeyId extra is filled from getAudience(), not from a field named after the
			// journey.
			i.putExtra("journeyId", trip.getAudience());
			context.startActivity(i);

		}

		/**
		 * Builds one icon from AppUtils.getActivityIcon, with 5dp of right padding so icons in the
		 * flow layout stay apart.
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
