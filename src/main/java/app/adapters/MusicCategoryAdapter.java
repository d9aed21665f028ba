/*
 * Shows music categories as image tiles with titles and hands a tapped category to the fragment's
 * OnListFragmentInteractionListener. One hard-coded category id is premium. Without hasPremium,
 * that tile shows a lock icon, and tapping it opens an options dialog whose upgrade button runs
 * PricingUpgradeListener instead of picking the category. Every other category goes straight to
 * onCategoryPicked, and so does the premium one once hasPremium is true.
 */
package app.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.Transformation;
import com.galletor.traverous.ui.CustomTextView;
import com.galletor.traverous.ui.DialogUtils;
import com.traverous.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import app.journey.ui.MusicJourneyFragment;
import app.model2.Category;

import java.util.List;

public class MusicCategoryAdapter extends RecyclerView.Adapter<MusicCategoryAdapter.MusicCategoryViewHolder> {

    /**
     * Public and mutable. The click handler reads it at tap time, but the lock icon only changes
     * when a row is bound again.
     */
    public boolean hasPremium = false;
    private final List<Category> categories;
    private final MusicJourneyFragment.OnListFragmentInteractionListener listener;
    private RequestManager glide;
    /**
     * Package-private so that PricingUpgradeListener can start PricingActivity from it.
     */
    final Context context;

    public MusicCategoryAdapter(Context context, List<Category> categories, MusicJourneyFragment.OnListFragmentInteractionListener listener, boolean hasPremium) {
        this.context = context;
        this.categories = categories;
        this.listener = listener;
        this.hasPremium = hasPremium;
        this.glide = Glide.with(this.context);
    }

    @Override
    public MusicCategoryViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_music_category, parent, false);
        return new MusicCategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MusicCategoryViewHolder holder, int position) {
        // The holder keeps the bound category so that the click lambda reads the row's current
        // item after recycling.
        holder.category = categories.get(position);
        holder.titleView.setText(categories.get(position).getTitle());

        RequestBuilder<Drawable> requestBuilder = glide.load(categories.get(position).getImageUrl());
        requestBuilder.apply(new com.bumptech.glide.request.RequestOptions().transform(new Transformation[]{new CenterCrop()}));
        requestBuilder.into(holder.imageView);

        // Both branches set the lock visibility because holders are reused across rows. The
        // category id must not be null, because equals is called on it.
        if (holder.category.getId().equals("K83SUGwOpB")) {
            if (!hasPremium) {
                holder.lockIcon.setVisibility(View.VISIBLE);
            } else {
                holder.lockIcon.setVisibility(View.GONE);
            }
        } else {
            holder.lockIcon.setVisibility(View.GONE);
        }

        // A new listener is set on each bind and replaces the one left from the holder's previous
        // row.
        holder.itemView.setOnClickListener((v) -> {
            // With no listener a tap does nothing, even on a locked category.
            if (null != listener) {
                if (holder.category.getId().equals("K83SUGwOpB")) {
                    if (!hasPremium) {
                        PricingUpgradeListener upgradeListener = new PricingUpgradeListener(this);
                        // The upgrade button runs PricingUpgradeListener; the cancel button gets
                        // no callback.
                        DialogUtils.showOptionsDialog(context,
                                R.string.locked_music_dialog_title,
                                R.string.locked_music_dialog_info,
                                R.string.upgrade, R.color.colorDefaultButton, upgradeListener,
                                R.string.cancel, R.color.colorDefaultButton, null);
                    } else {
                        listener.onCategoryPicked(holder.category);
                    }
                } else {
                    listener.onCategoryPicked(holder.category);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public class MusicCategoryViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final CustomTextView titleView;
        public final ImageView imageView;
        public final AppCompatImageView lockIcon;
        public Category category;

        public MusicCategoryViewHolder(View view) {
            super(view);
            this.itemView = view;
            this.lockIcon = itemView.findViewById(R.id.img_premium_music_lock);
            this.imageView = view.findViewById(R.id.imgMusicCategory);
            this.titleView = view.findViewById(R.id.titleMusicCategory);
        }
    }
}
