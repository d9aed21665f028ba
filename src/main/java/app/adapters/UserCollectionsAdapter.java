/*
 * Drives a RecyclerView over a mixed item list, loading card covers with Glide and launching
 * screens on taps. getItemViewType picks a type from each item's class and selection flag.
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder recomputes the
 * type to choose a bind method. A card tap puts the Photo in a static field of
 * ViewCollectionActivity and opens it with a shared-element transition over the views that
 * bindCollection named. The create footer opens CreateCollectionActivity.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.galletor.traverous.activities.CreateCollectionActivity;
import com.galletor.traverous.activities.ViewCollectionActivity;
import com.traverous.R;

import app.model2.FooterItem;
import app.model2.Journey;
import app.model2.Photo;
import app.tracking.AppUtils;
import app.tracking.LocationSettingsHelper;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.util.List;

/**
 * Mixed list: Photo items show as collection cards, and FooterItem items show as one of two footers
 * depending on isSelected(). The view type is decided per item, not per position.
 */
public class UserCollectionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private final Context context;

	/**
	 * The list is typed as Object, and any entry that is neither Photo nor FooterItem gets view
	 * type -1.
	 */
	private final List<Object>         items;
	private final LayoutInflater       inflater;
	private       LocationSettingsHelper      permissionHelper;
	private final RequestManager                 requestManager;
	private       boolean              isFlagged = false;
	private Journey profile;

	public UserCollectionsAdapter(List<Object> items, Journey profile, Context context) {
		this.items = items;
		this.context = context;
		this.profile = profile;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		permissionHelper = new LocationSettingsHelper(context);
		requestManager = com.bumptech.glide.Glide.with(context);
		
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {

		RecyclerView.ViewHolder v = null;
		View view;

		switch (type) {

			// Type 1 is the Photo card, 2 the create footer for a selected FooterItem and 3 the
			// profile footer. These numbers must match getItemViewType.
			case 1:

				view = inflater.inflate(R.layout.item_user_collection, parent, false);
				v = new CollectionHolder(view);

				break;

			case 2:

				view = inflater.inflate(R.layout.footer_user_collection, parent, false);
				v = new CreateFooterHolder(view);

				break;

			case 3:

				view = inflater.inflate(R.layout.footer_profile_activity, parent, false);
				v = new ProfileFooterHolder(view);

				break;

			default:

				Log.e("UserCollectionsAdapter", "type not supported");
		}
		return v;
	}

	@Override public int getItemCount() {
		return items.size();
	}

	/**
	 * The selected FooterItem check must come before the plain FooterItem branch, or every menu item
	 * would resolve to type 3.
	 */
	@Override
	public int getItemViewType(int position) {

		if (items.get(position) instanceof Photo) {
			return 1;

		} else if (items.get(position) instanceof FooterItem && ((FooterItem) items.get(position)).isSelected()) {

			return 2;

		} else if (items.get(position) instanceof FooterItem) {

			return 3;

		} else {
			return -1; //something went wrong
		}

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		int type = getItemViewType(position);

		switch (type) {

			case 1:
				bindCollection(holder, position);
				break;

			case 2:
				bindCreateFooter(holder, position);
				break;

			case 3:
				bindProfileFooter(holder, position);
				break;
		}
	}

	private void bindCollection(RecyclerView.ViewHolder holder, int position) {

		CollectionHolder collectionHolder = (CollectionHolder) holder;

		Photo collection = (Photo) items.get(position);

		if (collection.getFile() != null) {

			RequestBuilder<Drawable> requestBuilder = requestManager.load(collection.getFile().getUrl());

			// The transforms run in order: centre crop, then an appColorPrimary40 tint over the
			// image, then 3dp rounded corners. DiskCacheStrategy.DATA stores the fetched source
			// data on disk rather than the transformed result.
			requestBuilder.apply(

					new com.bumptech.glide.request.RequestOptions().transform(
							new CenterCrop(),
							new jp.wasabeef.glide.transformations.ColorFilterTransformation(context.getResources().getColor(R.color.appColorPrimary40)),
							new com.bumptech.glide.load.resource.bitmap.RoundedCorners(AppUtils.dpToPx(3, this.context)))
							.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA));

			requestBuilder.into(collectionHolder.image);
		}

		// The card title comes from getMediaType() and the location line from getUrl().
		collectionHolder.nameText.setText(collection.getMediaType());

		// A null or empty location hides the line with INVISIBLE, which still keeps its space in
		// the layout.
		if (collection.getUrl() != null && collection.getUrl().length() != 0) {

			collectionHolder.locationText.setText(collection.getUrl());
			collectionHolder.locationText.setVisibility(View.VISIBLE);

			// Transition names join getCredit() with a fixed suffix, so credit "c1" gives
			// "c1_transitionCollLoc". Each card needs distinct names so the transition picks the
			// right views.
			ViewCompat.setTransitionName(
					collectionHolder.locationText,
					collection.getCredit() + "_transitionCollLoc");
		} else {

			collectionHolder.locationText.setVisibility(View.INVISIBLE);
		}

		ViewCompat.setTransitionName(collectionHolder.image, collection.getCredit()
				+ "_transitionCollImage");

		ViewCompat.setTransitionName(collectionHolder.nameText, collection.getCredit()
				+ "_transitionCollName");
	}

	private void bindCreateFooter(RecyclerView.ViewHolder holder, int position) {

		CreateFooterHolder createHolder = (CreateFooterHolder) holder;

		FooterItem item = (FooterItem) this.items.get(position);

		createHolder.createText.setText(item.getLabel());

		// The icon goes in the top slot, so it sits above the label.
		createHolder.createText.setCompoundDrawablesWithIntrinsicBounds(
				null, item.getIcon(), null, null);
	}

	private void bindProfileFooter(RecyclerView.ViewHolder holder, int position) {

		ProfileFooterHolder profileHolder = (ProfileFooterHolder) holder;

		FooterItem item = (FooterItem) this.items.get(position);

		profileHolder.profileText.setText(item.getLabel());

		// The icon goes in the left slot, beside the label.
		profileHolder.profileText.setCompoundDrawablesWithIntrinsicBounds(
				item.getIcon(), null, null, null);
	}


	/* --------------------------- VIEWHOLDERS ------------------------------ */

	private class CollectionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		ImageView image;
		TextView  nameText;
		TextView  locationText;


		public CollectionHolder(View view) {
			super(view);

			image = view.findViewById(R.id.img_collection);
			nameText = view.findViewById(R.id.txt_collection_name);
			locationText = view.findViewById(R.id.txt_collection_location);

			view.setOnClickListener(this);
		}


		@Override
		public void onClick(View v) {

			// The Photo is handed over through a static field, set before the Intent is built,
			// rather than as an Intent extra.
			ViewCollectionActivity.collection = (Photo) items.get(getAdapterPosition());
			Intent i = new Intent(context, ViewCollectionActivity.class);

			// The names are sent as extras so the opened screen can give its matching views the
			// same transition names.
			i.putExtra("IMAGE_TRANSITION", ViewCompat.getTransitionName(image));
			i.putExtra("NAME_TRANSITION", ViewCompat.getTransitionName(nameText));

			ActivityOptionsCompat options;

			// locationText joins the transition only when it has a transition name, and only then
			// is LOCATION_TRANSITION sent.
			if (ViewCompat.getTransitionName(locationText) != null) {

				// This cast requires the adapter's context to be an Activity. Any other Context
				// throws ClassCastException here.
				options = ActivityOptionsCompat.makeSceneTransitionAnimation(
						(Activity) context,
						Pair.create(image, ViewCompat.getTransitionName(image)),
						Pair.create(nameText, ViewCompat.getTransitionName(nameText)),
						Pair.create(locationText, ViewCompat.getTransitionName(locationText)));

				i.putExtra("LOCATION_TRANSITION", ViewCompat.getTransitionName(locationText));

			} else {

				options = ActivityOptionsCompat.makeSceneTransitionAnimation(
						(Activity) context,
						Pair.create(image, ViewCompat.getTransitionName(image)),
						Pair.create(nameText, ViewCompat.getTransitionName(nameText)));

			}

			context.startActivity(i, options.toBundle());
		}
	}


	private class CreateFooterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private TextView createText;

		private CreateFooterHolder(View view) {
			super(view);

			this.createText = view.findViewById(R.id.txt_create_coll);

			View layoutContent = view.findViewById(R.id.layout_dash);

			// Taps are taken on the layout_dash view, not on the whole row.
			layoutContent.setOnClickListener(this);
		}


		@Override
		public void onClick(View view) {

			Intent i = new Intent(context, CreateCollectionActivity.class);

			context.startActivity(i);
		}
	}


	/**
	 * This footer has no click handling and only shows a label with its icon.
	 */
	private class ProfileFooterHolder extends RecyclerView.ViewHolder {

		private TextView profileText;

		private ProfileFooterHolder(View view) {
			super(view);

			this.profileText = view.findViewById(R.id.footer_profile_text);
		}
	}
}
