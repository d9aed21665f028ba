/*
 * Shows follow requests sent to the current user, newest first, with pull to refresh and a toolbar
 * button that sends an app invite. onCreate must find the refresh layout before setupRecyclerView,
 * because setup configures that layout and triggers the first onRefresh. Each refresh empties the
 * shared requests list, notifies the adapter and starts a Parse query whose results go to
 * FollowRequestsCallback.
 */
package com.galletor.traverous.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.appinvite.AppInviteInvitation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.traverous.R;

import app.adapters.FollowRequestAdapter;
import app.model2.Invitation;

import java.util.ArrayList;

public class FollowRequestsActivity extends BaseToolbarActivity implements
        SwipeRefreshLayout.OnRefreshListener,View.OnClickListener {

    SwipeRefreshLayout refreshLayout;
    FollowRequestAdapter adapter;
    ArrayList<Invitation> requests = new ArrayList<>();

    private RecyclerView recyclerView;

    private void loadRequests(){
        ParseQuery<ParseObject> query = new ParseQuery<>("Request");
        // Matches on a pointer built from the current user's objectId. This needs a logged-in
        // user, since the result of getCurrentUser is dereferenced.
        query.whereEqualTo("to",ParseObject.createWithoutData(ParseUser.class,ParseUser.getCurrentUser().getObjectId()));
        query.orderByDescending("createdAt");
        query.findInBackground(new FollowRequestsCallback(this));
    }

    private void setupRecyclerView(){
        recyclerView = findViewById(R.id.recycler_request);
        adapter = new FollowRequestAdapter(this, this.requests);

        LinearLayoutManager layoutManager= new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        refreshLayout.setColorSchemeResources(R.color.appColorPrimaryDark, R.color.appColorPrimary, R.color.appColorAccent);
        refreshLayout.setOnRefreshListener(this);
        // The spinner is shown by hand because onRefresh is called directly here rather than by a
        // swipe.
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    private void sendInvite(){
        Intent intent = new AppInviteInvitation.IntentBuilder("Join Wayfarer")
                .setDeepLink(Uri.parse(getString(R.string.dynamic_link_downloads)))
                .setMessage(getString(R.string.download_invite_msg))
                .setEmailSubject("Download this amazing travel app")
                .setEmailHtmlContent("<img src='http://short.example/invite'/> <a href='https://links.example/download'> <h1>Check it out here!</h1></a>")
                .build();

        startActivityForResult(intent,100);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btn_invite){
            sendInvite();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        borderColors = getResources().getIntArray(R.array.picture_border_colors);
        refreshLayout=findViewById(R.id.swipe_follow_request);
        // The invite button is in the toolbar layout, so it is looked up through getToolbar.
        getToolbar().findViewById(R.id.btn_invite).setOnClickListener(this);

        showBackTitle("Follow Requests");
        setupRecyclerView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads the follow requests.
     */
    @Override
    public void onRefresh() {
        // Clearing and notifying first removes stale rows at once, before the new query returns.
        requests.clear();
        adapter.notifyDataSetChanged();
        loadRequests();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_follow_requests;
    }

    int[] borderColors;
}
