/*
 * Shows the activity feed from the Parse "Activity" class in pages, with pull-to-refresh and
 * endless scrolling, plus a draft snackbar driven by the local track database. setupList wires the
 * adapter, TravelFeedScrollListener and the refresh listener, then calls onRefresh for the first
 * page. loadActivities hands results to ActivityFeedCallback. That callback, the scroll listener
 * and DraftCountQueryHandler all read and write this fragment's package-private fields directly.
 * Drafts are queried again on every resume.
 */
package app.journey.ui;

import android.content.AsyncQueryHandler;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.galletor.traverous.database.TrackContract;
import com.traverous.R;

import app.adapters.FeedRecyclerAdapter;
import app.model2.Story;
import app.tracking.ContentQueryHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TravelFeedFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
    RecyclerView recyclerView;
    FeedRecyclerAdapter adapter;
    private View rootView;
    Date oldestDate;
    DisplayMetrics metrics;
    private int sliderHeight;
    TextView emptyText;
    SwipeRefreshLayout swipeRefresh;
    /**
     * The adapter is given this list, so any class that changes it must then notify the adapter.
     */
    List<Story> items = new ArrayList<>();
    /**
     * A page shorter than this marks the end of the feed.
     */
    int pageSize = 5;
    boolean loading=false;
    boolean reachedEnd=false;

    List<ParseObject> activities = new ArrayList<>();



    public TravelFeedFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_travelfeed, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume follows onViewCreated, so the adapter exists when the draft result arrives.
        queryDrafts();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        metrics = new DisplayMetrics();
        sliderHeight = getResources().getDimensionPixelSize(R.dimen.sliderImageHeight);
        emptyText = rootView.findViewById(R.id.txt_feed_empty);
        swipeRefresh = rootView.findViewById(R.id.swipe_travel_feed);
        // Filled before setupList so the map image width is known when results are built.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        setupList();
    }

    @Override
    public void setUserVisibleHint(boolean visible)
    {
        super.setUserVisibleHint(visible);
        // The analytics screen is recorded only when the page becomes visible with an activity
        // attached.
        if (visible && getActivity() != null){
            // Obtain the FirebaseAnalytics instance.
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            mFirebaseAnalytics.setCurrentScreen(getActivity(), TravelFeedFragment.class.getSimpleName(), TravelFeedFragment.class.getSimpleName());
        }
    }


    final void loadActivities() {
        loading = true;

        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Activity");
        query.whereNotEqualTo("verb", "published_post");
        // Including journey and creator gives the callback their data instead of bare pointers.
        query.include("journey");
        query.include("creator");
        query.orderByDescending("createdAt"); //most recently posts displayed first
        if (oldestDate != null) {
            query.whereLessThan("createdAt", oldestDate); //get activities older than the oldest ones currently displayed
        }
        query.setLimit(pageSize); //pages for loadmore functionality

        query.findInBackground(new ActivityFeedCallback(this));
    }

    private void queryDrafts() {
        AsyncQueryHandler backgroundQuery = new DraftCountQueryHandler(this, getActivity().getContentResolver());
        Uri CONTENT_URI = TrackContract.CONTENT_URI;
        // The selection arguments are the state "draft" and the current user's object id, so a
        // signed-in user is required.
        String stories[] = {"draft", ParseUser.getCurrentUser().getObjectId()};
        String columns[] = {"_id"};

        String selClause = "state = ? AND parseuserid = ?";
        getActivity().getContentResolver().query(CONTENT_URI, columns, selClause, stories, "creationtime DESC").close();

        String selClause2 = "state = ? AND parseuserid = ?";

        // DraftCountQueryHandler.onQueryComplete receives the resulting cursor.
        backgroundQuery.startQuery(ContentQueryHandler.defaultToken, null, CONTENT_URI, columns, selClause2, stories, null);
    }

    private void setupList() {
        recyclerView = rootView.findViewById(R.id.recycler_travelfeed);
        adapter = new FeedRecyclerAdapter(items, getActivity());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new TravelFeedScrollListener(this, mLayoutManager));

        swipeRefresh.setColorSchemeResources(R.color.appColorPrimaryDark,R.color.appColorPrimary,R.color.appColorAccent);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setProgressViewEndTarget(true, getResources().getDimensionPixelSize(R.dimen.swipe_refresh_end_padding));
        // The spinner is set through post so it shows after layout, and ActivityFeedCallback turns
        // it off.
        swipeRefresh.post(()->{
            swipeRefresh.setRefreshing(true);
        });

        onRefresh();
    }

    @Override
    public void onRefresh() {
        // oldestDate is reset only when rows are shown. With an empty list, the existing cursor
        // stays for the next query.
        if (items.size() != 0) {
            oldestDate = null;
        }
        reachedEnd = false;
        // Clearing also drops the draft snackbar at index 0. It comes back on the next resume's
        // draft query.
        items.clear();
        adapter.notifyDataSetChanged();
        loadActivities();
    }
}
