/*
 * A row of an outer list that acts as a single ToroPlayer for a nested horizontal Container of
 * ExoPlayerViewHolder items. getCurrentPlaybackInfo packs each item's state into an ExtraInfo
 * keyed by item position. initialize unpacks it into the inner container and keeps a resume
 * position, and play() scrolls there before switching the player selector from NONE to DEFAULT.
 * Paging uses flags shared with CarouselScrollListener: loadMore sets loadingMore and posts an
 * event, and the IntRange handler clears it and either inserts items or sets reachedEnd. setItems
 * must run before any scroll or click, because it creates the adapter and layout manager.
 */
package com.galletor.traverous.ui;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.galletor.traverous.activities.ViewJourneyActivity;
import com.traverous.R;

import app.model.IntRange;
import app.model2.VideoPost;
import app.tracking.ExtraInfo;
import app.tracking.ListWrapper;
import app.deeplink.EndlessScrollListener;

import im.ene.toro.PlayerSelector;
import im.ene.toro.ToroPlayer;
import im.ene.toro.ToroUtil;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CarouselViewHolder
        extends RecyclerView.ViewHolder
        implements ToroPlayer,
        View.OnClickListener {
    public Container container;
    private final Context context;
    /**
     * Once attached to the container, it snaps the horizontal list one item at a time;
     * attachSnapHelper and detachSnapHelper turn it on and off.
     */
    private final SnapHelper snapHelper = new PagerSnapHelper();
    private CarouselAdapter adapter;
    private LinearLayoutManager layoutManager;
    private EndlessScrollListener scrollListener;
    /**
     * Item position to scroll to on the next play(); RecyclerView.NO_POSITION (-1) means nothing
     * is pending.
     */
    private int pendingScrollPosition = RecyclerView.NO_POSITION;
    private ImageButton expandButton;
    /**
     * True from a loadMore request until the next IntRange event; CarouselScrollListener reports
     * it as isLoading().
     */
    boolean loadingMore = false;
    /**
     * Set when an IntRange event has end <= 0 and cleared when one inserts items; reported as
     * isLastPage().
     */
    public boolean reachedEnd = false;

    public CarouselViewHolder(View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.container_carousal);
        context = container.getContext();

        expandButton = itemView.findViewById(R.id.imgbtn_expand_featured);
        expandButton.setOnClickListener(this);


        // Registered on the default EventBus so that IntRange posts reach
        // onCarousalItemsInsertedEvent on the main thread.
        EventBus.getDefault().register(this);
    }

    /**
     * @return the {@link Container} that hosts the carousel players.
     */
    @Override
    public View getPlayerView() {
        return container;
    }

    /**
     * @return {@code true} once at least 85% of the carousel is visible.
     */
    @Override
    public boolean wantsToPlay() {
        return ToroUtil.visibleAreaOffset(this, itemView.getParent()) >= 0.85;

    }


    /**
     * @return Adapter position.
     */
    @Override
    public int getPlayerOrder() {
        return getAdapterPosition();
    }

    /**
     * Collects the playback state of the playing and the saved players of the carousel.
     *
     * @return state of the carousel, keyed by player position.
     */
    @Override
    public PlaybackInfo getCurrentPlaybackInfo() {
        Collection<Integer> players =  container.getSavedPlayerOrders();
        // With no saved orders, a plain PlaybackInfo is returned; initialize() restores only an
        // ExtraInfo, so this state restores nothing and leaves no pending scroll.
        if (players.isEmpty()) {
            return new PlaybackInfo();
        }

        SparseArray<PlaybackInfo> orders = new SparseArray<>();
        ExtraInfo actualInfo = new ExtraInfo(orders);
        List<ToroPlayer> playing = container.filterBy(Container.Filter.PLAYING);
        // Live players report their current state, which is newer than anything the container has
        // saved for them.
        for (ToroPlayer player : playing) {
            orders.put(player.getPlayerOrder(), player.getCurrentPlaybackInfo());
            // Removing the order (boxed to an Integer) stops the loop below from replacing a live
            // player's state with its older saved state.
            players.remove(player.getPlayerOrder());
        }

        // The remaining orders belong to players that are not playing, so their last saved state
        // is taken from the container.
        for (Integer position : players) {
            orders.put(position, container.getPlaybackInfo(position.intValue()));
        }
        // The first playing player becomes the resume window; for example, a playing item at
        // position 3 makes initialize() set pendingScrollPosition to 3.
        if (playing.size() >= 1) {
            actualInfo.setResumeWindow(playing.get(0).getPlayerOrder());
        }
        return actualInfo;
    }

    /**
     * Restores the saved state of the carousel players and remembers the position to scroll to.
     *
     * @param container    parent container.
     * @param playbackInfo saved state of the carousel.
     */
    @Override
    public void initialize(Container container, PlaybackInfo playbackInfo) {
        pendingScrollPosition = RecyclerView.NO_POSITION;
        if (playbackInfo != null && playbackInfo instanceof ExtraInfo) {
            SparseArray orders = ((ExtraInfo) playbackInfo).actualInfo;
            if (orders != null) {
                for (int i = 0; i < orders.size(); i++) {
                    int key = orders.keyAt(i);
                    PlaybackInfo value = (PlaybackInfo) orders.get(key);
                    // Saved into this.container, the carousel's own list, not into the outer
                    // container passed in; each key is an item position.
                    this.container.savePlaybackInfo(key, value);
                }
            }
            pendingScrollPosition = playbackInfo.getResumeWindow();
        }

        // With selector NONE no inner item starts; play() switches it to DEFAULT.
        this.container.setPlayerSelector(PlayerSelector.NONE);
    }


    public boolean isPlaying() {
        return container.filterBy(Container.Filter.PLAYING).size() > 0;
    }

    public void detachSnapHelper() {
        snapHelper.attachToRecyclerView(null);

    }

    public void attachSnapHelper() {
        snapHelper.attachToRecyclerView(container);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCarousalItemsInsertedEvent(IntRange intRange) {
        // Events that arrive before setItems() are ignored and leave loadingMore unchanged.
        if (adapter != null) {
            // end is used as the inserted item count: start 10 and end 5 notifies five items at
            // positions 10 to 14, while end 0 or less marks the last page.
            if (intRange.end <= 0) {
                reachedEnd = true;
            } else {
                reachedEnd = false;
                adapter.notifyItemRangeInserted(intRange.start, intRange.end);
            }

            // Cleared on both outcomes so that isLoading() reports false again.
            loadingMore = false;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgbtn_expand_featured) {
            // Returns -1 when no item is fully visible, such as mid-swipe; the range check then
            // skips the launch.
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position >= 0 && position < adapter.items.size()) {
                Intent i = new Intent(context, ViewJourneyActivity.class);
                i.putExtra("contentAttached", false);
                // Opens the journey of the item in view, identified by its post id, with
                // contentAttached set to false.
                i.putExtra("journeyId", adapter.items.get(position).getPostId());
                context.startActivity(i);
            }
        }
    }

    @Override
    public void pause() {
        container.setPlayerSelector(PlayerSelector.NONE);
    }

    @Override
    public void play() {
        // A position restored in initialize() is scrolled to only once, because it is reset right
        // after.
        if (pendingScrollPosition >= 0) {
            container.scrollToPosition(pendingScrollPosition);
        }
        pendingScrollPosition = RecyclerView.NO_POSITION;

        container.setPlayerSelector(PlayerSelector.DEFAULT);
    }

    @Override
    public void release() {
        // Managed players include ones that are not playing; only the playing ones have their
        // state saved before release, so a later getCurrentPlaybackInfo() can read it back.
        List<ToroPlayer> managed = container.filterBy(Container.Filter.MANAGING);
        for (ToroPlayer player : managed) {
            if (player.isPlaying()) {
                PlaybackInfo playbackInfo = player.getCurrentPlaybackInfo();
                container.savePlaybackInfo(player.getPlayerOrder(), playbackInfo);
                // pause player
                player.pause();
            }

            player.release();
        }
        container.setPlayerSelector(PlayerSelector.NONE);
    }

    /**
     * Each call builds a new adapter and layout manager and adds another scroll listener; every
     * element of items must be a VideoPost, because binding and clicks cast to it.
     */
    public void setItems(int position, List<Object> items) {
        adapter = new CarouselAdapter((List) items);
        layoutManager = new LinearLayoutManager(container.getContext(), LinearLayoutManager.HORIZONTAL, false);
        container.setAdapter(adapter);
        container.setLayoutManager(layoutManager);
        // The cache manager wraps the list bound now, so saved playback stays keyed to its items.
        container.setCacheManager(new ListWrapper<>(items));
        scrollListener = new CarouselScrollListener(this, layoutManager);
        container.addOnScrollListener(scrollListener);
    }



    /**
     * Adapter with a single view type (10), whose holders are ExoPlayerViewHolder rows bound to
     * VideoPost items.
     */
    static class CarouselAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;
        public List<VideoPost> items = null;


        CarouselAdapter(List<VideoPost> objects) {
            items = objects;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ExoPlayerViewHolder holderExo = (ExoPlayerViewHolder) viewHolder;
            holderExo.bind(position, items.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The inflater is cached and rebuilt only when the parent's context differs from the
            // one it was created with.
            if (inflater == null || inflater.getContext() != parent.getContext()) {

                inflater = LayoutInflater.from(parent.getContext());
            }
            RecyclerView.ViewHolder holder = null;
            // Any other view type would return null, but getItemViewType only ever returns 10.
            if (viewType == 10) {

                View view = inflater.inflate(R.layout.item_discover_carousal, parent, false);
                holder = new ExoPlayerViewHolder(view);
            }
            return holder;
        }

        @Override
        public int getItemViewType(int position) {

            return 10;
        }
    }


}
