/*
 * Shows Notification objects from Parse in a pull-to-refresh list, fetched in pages of ten with
 * the newest lastUpdatedAt first. onViewCreated builds the list and starts the first load through
 * onRefresh, and NotificationScrollListener calls loadNotifications for later pages while the
 * loading and endReached flags allow it. Each page is appended to the notifications list that the
 * adapter shares. lastUpdatedAt keeps the date of the last row as the cursor for the next query.
 * When the first page holds an unread row, a TypedLabel with kind 0 is posted on EventBus.
 */
package app.journey.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.traverous.R;

import app.adapters.NotificationAdapter;
import app.model.TypedLabel;
import app.model2.NotificationItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NotificationsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "FragmentNotifications";

    /**
     * Shared with NotificationAdapter: rows are appended or cleared here, and the adapter is
     * notified afterwards.
     */
    List<NotificationItem> notifications = new ArrayList<>();
    /**
     * Paging cursor. When null, the next query fetches the newest page; otherwise it fetches only
     * rows strictly older than this date.
     */
    private Date lastUpdatedAt;

    /**
     * Package-visible so that NotificationScrollListener can post to its queue.
     */
    RecyclerView recyclerView;

    NotificationAdapter adapter;
    private View rootView;
    private TextView emptyView;
    private SwipeRefreshLayout refreshLayout;

    private int pageSize = 10;
    private boolean hasUnread = false;

    /**
     * Read by NotificationScrollListener so it does not start a second query while one runs, and
     * so it stops paging after a short page.
     */
    boolean loading = false;
    boolean endReached = false;



    public NotificationsFragment() {
        // Required empty public constructor
    }

    /**
     * Needs onCreateView to have set rootView and refreshLayout first. The adapter is created
     * before onRefresh runs, because onRefresh notifies it.
     */
    private void setupViews() {
        recyclerView = rootView.findViewById(R.id.recycler_notification);
        adapter = new NotificationAdapter(notifications, getActivity());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new NotificationScrollListener(this, mLayoutManager));

        //load initial notifications by triggering pull down refresh
        refreshLayout.setColorSchemeResources(R.color.appColorPrimaryDark,
                R.color.appColorPrimary, R.color.appColorAccent);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setProgressViewEndTarget(true, getResources().getDimensionPixelSize(R.dimen.swipe_refresh_end_padding));
        // setRefreshing(true) only shows the spinner, so onRefresh is called directly to start the
        // first load.
        refreshLayout.setRefreshing(true);
        onRefresh();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.fragment_notifications, container, false);

        emptyView = rootView.findViewById(R.id.txt_feed_empty);
        refreshLayout = rootView.findViewById(R.id.swipe_travel_feed);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup is skipped when the fragment is no longer attached to its activity.
        if (isAdded()) {
            setupViews();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (getActivity() != null) {
                // Only when the fragment becomes visible and still has an activity does it report
                // the screen to Firebase Analytics and post a TypedLabel with kind 4.
                FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), NotificationsFragment.class.getSimpleName(),
                        NotificationsFragment.class.getSimpleName());

                EventBus.getDefault().post(new TypedLabel(TAG, 4));
            }
        }
    }

    @Override
    public void onRefresh() {

        if (notifications.size() != 0) {
            lastUpdatedAt = null;
        }

        // Reopens paging for the scroll listener, then empties the list and redraws it before the
        // new query runs.
        endReached = false;
        hasUnread = false;

        notifications.clear();
        adapter.notifyDataSetChanged();

        loadNotifications();
    }


    /**
     * Starts one background page query. loading stays true until the callback, which can arrive
     * after the fragment has been detached.
     */
    final void loadNotifications () {
        hasUnread = false;
        loading = true;

        ParseQuery<ParseObject> pQuery = new ParseQuery<>("Notification");
        pQuery.include("actors");
        pQuery.orderByDescending("lastUpdatedAt");

        // With a cursor set, only rows strictly earlier than the last row shown are fetched, so
        // the pages do not overlap.
        if (lastUpdatedAt != null) {
            pQuery.whereLessThan("lastUpdatedAt", lastUpdatedAt);
        }
        pQuery.setLimit(pageSize);

        pQuery.findInBackground((objs, e) -> {

            // The spinner and footer are cleared before the isAdded check, so they are reset even
            // when the result is discarded.
            refreshLayout.setRefreshing(false);
            adapter.hideFooter();

            if (!isAdded()) {
                //no need to process
                return;
            }

            if (e == null) {

                // A short page means no older rows remain. With pageSize 10, a page of 7 sets
                // endReached and a page of 10 does not.
                if (objs.size() < pageSize) {
                    endReached = true;
                }

                // An empty first page shows the empty view and adds nothing.
                if ((lastUpdatedAt == null) && (objs.size() == 0)) {
                    emptyView.setVisibility(View.VISIBLE);
                    return;
                } else {
                    emptyView.setVisibility(View.GONE);
                    Log.d(TAG, "Results found: " + objs.size());
                    for (ParseObject nfObject : objs) {

                        // Rows without actors are skipped, so a page can add fewer items than it
                        // fetched; endReached still uses the fetched count.
                        if (nfObject.getList("actors").size() == 0) {
                            continue;
                        }

                        NotificationItem nfItem = new NotificationItem();
                        nfItem.setActionType(nfObject.getString("verb"));
                        nfItem.setActors(nfObject.getList("actors"));
                        nfItem.setComments(nfObject.getList("affectees"));
                        nfItem.setReadState(nfObject.getString("state"));
                        nfItem.setActorCount(((Integer) nfObject.getNumber("count")).intValue());
                        nfItem.setObjectId(nfObject.getString("affectedObjectId"));
                        nfItem.setObjectType(nfObject.getString("affectedObjectType"));
                        nfItem.setData(nfObject.getJSONObject("meta"));
                        nfItem.updateDisplayText(getActivity());
                        nfItem.setCreatedAt(nfObject.getDate("lastUpdatedAt"));
                        nfItem.setTarget(nfObject);

                        //get profile image from the first actor on the list
                        ParseObject actor = nfItem.getActors().get(0);
                        // The first actor's profilePic URL becomes the item's message, or null
                        // when that actor has none.
                        if (actor.has("profilePic")) {
                            nfItem.setMessage(actor.getParseFile("profilePic").getUrl());
                        } else {
                            nfItem.setMessage(null);
                        }
                        notifications.add(nfItem);

                        if (nfItem.getReadState().equals("unread")) {
                            hasUnread = true;
                        }
                    }

                    // The unread notice is posted only for the first page of a refresh, never for
                    // later pages.
                    if ((hasUnread) && (lastUpdatedAt == null)) {
                        EventBus.getDefault().post(new TypedLabel(TAG, 0));
                    }
                    //track up last object list
                    try {
                        // The cursor takes the last row's date. If the list is empty, get(-1)
                        // throws and the cursor is left as it was.
                        lastUpdatedAt = notifications.get(notifications.size() - 1).getCreatedAt();
                    } catch (Exception error) {}

                    adapter.notifyDataSetChanged();

                }

            } else {
                e.printStackTrace();
                Log.d(TAG, "Error occured: " + e);
            }

            // Clears the flag so that NotificationScrollListener may request the next page.
            loading = false;
        });
    }

}
