/*
 * Shows a discover feed in a four-span grid, with its data coming from Parse cloud functions whose
 * callbacks write straight into this fragment's package-visible fields. onViewCreated sets up
 * pull-to-refresh and then calls setupFeed, which starts a first refresh; onRefresh clears the
 * rows and calls loadFeatured. The loading and endReached flags are shared with the scroll
 * listener to decide when paging may run. A Handler applies the video player selector after a 500
 * ms delay.
 */
package app.journey.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.parse.ParseCloud;
import com.traverous.R;

import app.model.CarouselLoadMoreEvent;
import app.model.TokenHolder;
import app.model.MainFabClickEvent;

import app.model2.User;
import app.model2.VideoPost;

import app.adapters.DiscoverCarouselAdapter;
import app.adapters.DiscoverSuggestionsAdapter;

import im.ene.toro.PlayerSelector;

import im.ene.toro.widget.Container;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Discover feed. getDiscoverItems loads the first page, getDiscoverUsers loads more users on
 * scroll, and getDiscoverJourneys loads more featured journeys on a CarouselLoadMoreEvent.
 */
public class DiscoverFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener {
    private View rootView;

    Container feedContainer;
    private GridLayoutManager layoutManager;
    DiscoverCarouselAdapter feedAdapter;

    SwipeRefreshLayout swipeRefresh;

    private TextView emptyView;

    PlayerSelector playerSelector = PlayerSelector.DEFAULT;
    boolean autoSelectPlayer = true;

    /**
     * Both lists stay null until the first getDiscoverItems reply is parsed. loadSuggestions and
     * the carousel handler read them, so that reply must arrive first.
     */
    List<VideoPost> featuredJourneys;
    List<User> suggestedUsers;

    /**
     * Paging cursors: onRefresh resets both to null, and onCarousalLoadMoreEvent sets
     * lastFeaturedDate from the last loaded journey.
     */
    private Date lastFeaturedDate;
    private Date lastUserDate;

    private final int pageSize = 5;

    /**
     * Feed rows: after a load, index 0 holds the featuredJourneys list itself and each later entry
     * is one User.
     */
    List<Object> items = new ArrayList<>();

    /**
     * DiscoverScrollListener reads both flags. loading blocks more load-more calls while a request
     * is out, and endReached, set when a users page comes back empty, stops paging.
     */
    boolean loading = false;
    boolean endReached = false;

    public DiscoverFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_discover, container, false);
        return this.rootView;
    }

    @Override
    public void onRefresh() {
        // With both cursors cleared, loadFeatured sends no paging parameters. endReached is reset
        // so that scrolling can page again.
        this.lastFeaturedDate = null;
        this.lastUserDate = null;
        this.endReached = false;
        this.items.clear();
        this.feedAdapter.notifyDataSetChanged();
        loadFeatured();
    }

    private void loadFeatured() {
        this.loading = true;
        Map<String, Object> parameters = new HashMap<>();
        // Cursor parameters are sent only when both dates are set; if either is null the request
        // goes with an empty map.
        if (!(this.lastFeaturedDate == null || this.lastUserDate == null)) {
            parameters.put("lastCreatedAtFeatured", this.lastFeaturedDate);
            parameters.put("lastCreatedAtUser", this.lastUserDate);
        }
        ParseCloud.callFunctionInBackground("getDiscoverItems", parameters, new DiscoverItemsCallback(this));
    }

    /**
     * Asks for the next page of users, using the number already loaded as the skip offset (10
     * users loaded gives skip 10). It sends nothing when no users are loaded, and suggestedUsers
     * must already be non-null.
     */
    final void loadSuggestions() {
        if (this.suggestedUsers.size() == 0) {
            return;
        }
        this.loading = true;
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("skip", this.suggestedUsers.size());
        ParseCloud.callFunctionInBackground("getDiscoverUsers", parameters, new DiscoverSuggestionsCallback(this));
    }

    /**
     * Its delayed runnables set the player selector, and all of them are dropped in onDestroyView.
     */
    final Handler handler = new Handler();

    /**
     * Must run after rootView and swipeRefresh are set, which onViewCreated does before calling
     * it. The carousel adapter also serves as the container's cache manager.
     */
    private void setupFeed() {
        this.feedContainer = this.rootView.findViewById(R.id.featured_container);
        this.feedAdapter = new DiscoverCarouselAdapter(getActivity(), this.items);
        this.layoutManager = new GridLayoutManager(getActivity(), 4);
        this.layoutManager.setAutoMeasureEnabled(true);
        this.feedContainer.setLayoutManager(this.layoutManager);
        this.feedContainer.setAdapter(this.feedAdapter);
        this.feedContainer.setCacheManager(this.feedAdapter);
        this.feedContainer.addOnScrollListener(new DiscoverScrollListener(this, this.layoutManager));
        // With auto-select on, the selector starts as null and the real one is applied 500 ms
        // later, and only if the container still exists at that point.
        if (this.autoSelectPlayer) {
            this.feedContainer.setPlayerSelector(null);
            this.handler.postDelayed(new Runnable() {
                public void run() {
                    if (DiscoverFragment.this.feedContainer != null) {
                        DiscoverFragment.this.feedContainer.setPlayerSelector(DiscoverFragment.this.playerSelector);
                    }
                }
            }, 500);
        } else {
            this.feedContainer.setPlayerSelector(this.playerSelector);
        }
        // The span lookup reads feedAdapter through the fragment, so it uses whatever adapter that
        // field holds at layout time.
        this.layoutManager.setSpanSizeLookup(new FeedSpanSizeLookup(this));
        // Shows the spinner before the first load; each callback hides it when its reply arrives.
        this.swipeRefresh.setRefreshing(true);
        onRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainFabClickEvent(MainFabClickEvent emptyEvent) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCarousalLoadMoreEvent(CarouselLoadMoreEvent emptyEvent) {
        // Needs at least one loaded featured journey. The created date of the last one becomes
        // lastFeaturedDate and the list size becomes skip, so 5 journeys sends skip 5. This
        // request does not set loading.
        Map<String, Object> parameters = new HashMap<>();
        this.lastFeaturedDate = this.featuredJourneys.get(this.featuredJourneys.size() - 1).getCreatedDate();
        parameters.put("skip", this.featuredJourneys.size());
        parameters.put("lastCreatedAtFeatured", this.lastFeaturedDate);
        ParseCloud.callFunctionInBackground("getDiscoverJourneys", parameters, new DiscoverJourneysCallback(this));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDiscoverTabClicked(TokenHolder event) {
        if (event.token.equals("suggestions")) {
            // swapAdapter replaces the feed's adapter; the feedAdapter field still refers to the
            // carousel adapter, which "home" puts back.
            this.feedContainer.swapAdapter(new DiscoverSuggestionsAdapter(getActivity()), true);
        } else if (event.token.equals("home")) {
            this.feedContainer.swapAdapter(this.feedAdapter, true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // A missing activity is treated like a hidden page. When visible, the screen is logged to
        // Firebase Analytics and the DEFAULT selector is chosen; when hidden, NONE is chosen.
        if (!visible || getActivity() == null) {
            this.playerSelector = PlayerSelector.NONE;
        } else {
            FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), DiscoverFragment.class.getSimpleName(), DiscoverFragment.class.getSimpleName());
            this.playerSelector = PlayerSelector.DEFAULT;
        }
        // The selector is only stored here. PlayerSelectorUpdater applies it 500 ms later and does
        // nothing if there is no container yet, as happens when this runs before the view exists.
        this.handler.postDelayed(new PlayerSelectorUpdater(this), 500);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.emptyView = this.rootView.findViewById(R.id.txt_discover_empty);
        this.swipeRefresh = this.rootView.findViewById(R.id.swipe_discover);
        this.swipeRefresh.setColorSchemeResources(R.color.appColorPrimaryDark, R.color.appColorPrimary, R.color.appColorAccent);
        this.swipeRefresh.setOnRefreshListener(this);
        this.swipeRefresh.setProgressViewEndTarget(true, getResources().getDimensionPixelSize(R.dimen.swipe_refresh_end_padding));
        setupFeed();
    }

    @Override
    public void onDestroyView() {
        // Removes every pending runnable, so no delayed selector update runs against a destroyed
        // view.
        this.handler.removeCallbacksAndMessages(null);
        this.layoutManager = null;
        this.feedAdapter = null;
        this.playerSelector = null;
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events arrive only between onStart and onStop, and the handlers run on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Any error from unregistering is swallowed.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Throwable th) {
        }
    }
}
