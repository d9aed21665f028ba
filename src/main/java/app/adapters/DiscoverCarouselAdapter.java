/*
 * Feeds the discover screen. Adapter position 0 is a tabs row, position 1 is a carousel built from
 * items[0], and each later position p is a user row bound to items[p - 1]. Because of the extra
 * tabs row, getItemCount is one more than items.size(), and every bind and insert is offset by
 * one. Carousel holders get their snap helper attached and detached with the window, and the order
 * key for CacheManager is the adapter position itself.
 */
package app.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galletor.traverous.ui.CarouselViewHolder;
import com.galletor.traverous.ui.DiscoverTabsViewHolder;
import com.galletor.traverous.ui.DiscoverUserViewHolder;
import com.traverous.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import app.model.IntRange;
import app.model2.User;
import app.model2.VideoPost;
import app.tracking.AppUtils;

import im.ene.toro.CacheManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DiscoverCarouselAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CacheManager {
    private final RequestManager imageLoader;
    private final LayoutInflater inflater;
    private Context context;
    /**
     * Mixed list: index 0 holds the List that the carousel and postSizeChange read, and later
     * indices are user entries.
     */
    private List<Object> items;

    public DiscoverCarouselAdapter(final Context context, List<Object> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imageLoader = Glide.with(context);
    }

    private void bindTabs(RecyclerView.ViewHolder viewHolder, int position) {
        DiscoverTabsViewHolder tabsViewHolder = ((DiscoverTabsViewHolder) viewHolder);

    }

    public void postSizeChange(List<VideoPost> videoPosts) {
        // Posts the size of the carousel list at items[0] and the size of the given list as an
        // IntRange on the default EventBus; the adapter's data is left unchanged.
        @SuppressWarnings("unchecked")
        List<VideoPost> hotList = (List<VideoPost>) items.get(0);
        int hotListCount = hotList.size();
        int videoPostCount = videoPosts.size();
        EventBus.getDefault().post(new IntRange(hotListCount, videoPostCount));
    }

    public void appendItems(List<User> newitems) {
        // Item index i appears at adapter position i + 1, so new items starting at index size land
        // at size + 1; for example, with 5 items, 3 new ones are announced at positions 6 to 8.
        int prevPosition = items.size() + 1;
        items.addAll(newitems);
        notifyItemRangeInserted(prevPosition, newitems.size());
    }


    @Override
    public int getItemCount() {
        return items.size() + 1;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 1:
                // Subtracting one turns the adapter position into an items index, so the carousel
                // at position 1 reads items[0].
                bindCarousel(viewHolder, position - 1);
                break;
            case 2:
                bindUser(viewHolder, position - 1);
                break;
            case 3:
                bindTabs(viewHolder, position);
                break;

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;

        switch (viewType) {
            case 1:
                view = inflater.inflate(R.layout.container_discover_carousal, parent, false);
                viewHolder = new CarouselViewHolder(view);
                break;
            case 2:
                view = inflater.inflate(R.layout.item_discover_user, parent, false);
                viewHolder = new DiscoverUserViewHolder(view);
                break;
            case 3:
                view = inflater.inflate(R.layout.button_tabs_discover, parent, false);
                // Tagged "home", where DiscoverSuggestionsAdapter builds the same holder with
                // "suggestions".
                viewHolder = new DiscoverTabsViewHolder(view, "home");
                break;

            default:
                Log.e("DiscoverCarouselAdapter", "type not supported");
        }

        return viewHolder;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Attach and detach are paired, so a carousel holds its snap helper only while it is on
        // screen.
        if (holder instanceof CarouselViewHolder) {
            ((CarouselViewHolder) holder).attachSnapHelper();
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof CarouselViewHolder) {
            ((CarouselViewHolder) holder).detachSnapHelper();
        }
    }

    private void bindCarousel(RecyclerView.ViewHolder viewHolder, final int position) {
        CarouselViewHolder carouselViewHolder = (CarouselViewHolder) viewHolder;

        // A wrong element type or a bad index in items is logged instead of thrown, and the
        // carousel is left unbound.
        try {
            //noinspection unchecked
            carouselViewHolder.setItems(position, (List<Object>) items.get(position));
        } catch (Exception e) {
            AppUtils.logException(e);
        }

    }

    private void bindUser(RecyclerView.ViewHolder viewHolder, final int position) {
        DiscoverUserViewHolder userViewHolder = (DiscoverUserViewHolder) viewHolder;
        userViewHolder.bind(position, items.get(position));
    }

    /**
     * Keys are plain positions, so they shift whenever rows are inserted above.
     */
    @Override public Object getKeyForOrder(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with onCreateViewHolder: 0 gives type 3 (tabs), 1 gives type 1 (carousel),
        // and any other position gives type 2 (user).
        if (position == 1) {
            return 1;
        } else if (position == 0) {
            return 3;
        } else {
            return 2;
        }
    }
}
