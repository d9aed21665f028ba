// Stand-in for Toro's im.ene.toro.widget.Container (Toro is not served by any registry): a
// RecyclerView that manages the attached view holders implementing ToroPlayer. When scrolling
// settles (and after layout, attach or a selector change) it lets its PlayerSelector pick among the
// players that want to play, initializes and plays the picked ones and pauses the others. It saves
// a player's playback state when the player is paused or leaves the screen, and releases players
// that leave the screen.
package im.ene.toro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import im.ene.toro.CacheManager;
import im.ene.toro.PlayerSelector;
import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Container extends RecyclerView {

    /** Chooses players among the ones this Container manages. */
    public interface Filter {

        boolean accept(ToroPlayer player);

        /** The players that are playing. */
        Filter PLAYING = new Filter() {
            @Override
            public boolean accept(ToroPlayer player) {
                return player.isPlaying();
            }
        };

        /** Every player this Container manages. */
        Filter MANAGING = new Filter() {
            @Override
            public boolean accept(ToroPlayer player) {
                return true;
            }
        };
    }

    private static final Comparator<ToroPlayer> BY_ORDER = new Comparator<ToroPlayer>() {
        @Override
        public int compare(ToroPlayer a, ToroPlayer b) {
            return Integer.compare(a.getPlayerOrder(), b.getPlayerOrder());
        }
    };

    private PlayerSelector playerSelector = PlayerSelector.DEFAULT;
    private CacheManager cacheManager;
    /** Attached players, in attach order. */
    private final Set<ToroPlayer> players = new LinkedHashSet<>();
    /** Players that were initialized and not released since. */
    private final Set<ToroPlayer> initialized = new HashSet<>();
    /** Saved states by player order, with the key the CacheManager gave for that order. */
    private final Map<Integer, PlaybackInfo> savedInfos = new TreeMap<>();
    private final Map<Integer, Object> savedKeys = new TreeMap<>();

    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            dispatchUpdate();
        }
    };

    public Container(Context context) {
        super(context);
    }

    public Container(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Container(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPlayerSelector(PlayerSelector playerSelector) {
        if (this.playerSelector == playerSelector) {
            return;
        }
        this.playerSelector = playerSelector;
        scheduleUpdate();
    }

    public void setCacheManager(CacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }

    public CacheManager getCacheManager() {
        return cacheManager;
    }

    /**
     * @return the managed players that the filter accepts, in adapter order.
     */
    public List<ToroPlayer> filterBy(Filter filter) {
        List<ToroPlayer> result = new ArrayList<>();
        for (ToroPlayer player : players) {
            if (filter.accept(player)) {
                result.add(player);
            }
        }
        Collections.sort(result, BY_ORDER);
        return result;
    }

    /**
     * @return the state saved for the player at this order, or an empty state when none is saved
     * or the item at this order has changed since.
     */
    public PlaybackInfo getPlaybackInfo(int order) {
        PlaybackInfo info = savedInfos.get(order);
        if (info == null) {
            return new PlaybackInfo();
        }
        if (cacheManager != null) {
            Object key = cacheManager.getKeyForOrder(order);
            Object savedKey = savedKeys.get(order);
            if (key == null ? savedKey != null : !key.equals(savedKey)) {
                savedInfos.remove(order);
                savedKeys.remove(order);
                return new PlaybackInfo();
            }
        }
        return info;
    }

    /** Saves the state of the player at this order; negative orders are ignored. */
    public void savePlaybackInfo(int order, PlaybackInfo playbackInfo) {
        if (order < 0 || playbackInfo == null) {
            return;
        }
        savedInfos.put(order, playbackInfo);
        savedKeys.put(order, cacheManager != null ? cacheManager.getKeyForOrder(order) : null);
    }

    /** @return a new, modifiable list of the orders that have a saved state, ascending. */
    public List<Integer> getSavedPlayerOrders() {
        return new ArrayList<>(savedInfos.keySet());
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        ViewHolder holder = getChildViewHolder(child);
        if (holder instanceof ToroPlayer) {
            players.add((ToroPlayer) holder);
            scheduleUpdate();
        }
    }

    @Override
    public void onChildDetachedFromWindow(View child) {
        super.onChildDetachedFromWindow(child);
        ViewHolder holder = getChildViewHolder(child);
        if (holder instanceof ToroPlayer && players.remove(holder)) {
            releasePlayer((ToroPlayer) holder);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            scheduleUpdate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            scheduleUpdate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(updater);
        for (ToroPlayer player : new ArrayList<>(players)) {
            releasePlayer(player);
        }
        players.clear();
        super.onDetachedFromWindow();
    }

    private void scheduleUpdate() {
        removeCallbacks(updater);
        post(updater);
    }

    private void releasePlayer(ToroPlayer player) {
        if (initialized.remove(player)) {
            savePlaybackInfo(player.getPlayerOrder(), player.getCurrentPlaybackInfo());
            if (player.isPlaying()) {
                player.pause();
            }
            player.release();
        }
    }

    /** Picks the players to play with the selector, plays them and pauses all others. */
    void dispatchUpdate() {
        if (getScrollState() != SCROLL_STATE_IDLE || !isAttachedToWindow()) {
            return;
        }
        List<ToroPlayer> candidates = new ArrayList<>();
        for (ToroPlayer player : players) {
            if (player.getPlayerOrder() >= 0 && player.wantsToPlay()) {
                candidates.add(player);
            }
        }
        Collections.sort(candidates, BY_ORDER);
        Collection<ToroPlayer> toPlay = playerSelector != null
                ? playerSelector.select(this, candidates) : Collections.<ToroPlayer>emptyList();

        for (ToroPlayer player : new ArrayList<>(players)) {
            if (!toPlay.contains(player) && player.isPlaying()) {
                savePlaybackInfo(player.getPlayerOrder(), player.getCurrentPlaybackInfo());
                player.pause();
            }
        }
        for (ToroPlayer player : toPlay) {
            if (!players.contains(player)) {
                continue;
            }
            if (initialized.add(player)) {
                player.initialize(this, getPlaybackInfo(player.getPlayerOrder()));
            }
            if (!player.isPlaying()) {
                player.play();
            }
        }
    }
}
