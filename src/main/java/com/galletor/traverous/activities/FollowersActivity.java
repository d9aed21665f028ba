/*
 * Pages through the followers or followings of one user, ten at a time, from Parse Connection
 * records. The intent supplies the title, the user's objectId and an action that chooses the
 * direction. Any action other than the following one lists followers. loadUsers reads skip and
 * limit, and its callback advances skip, sets endReached on a short page and clears loading.
 * FollowersScrollListener is given this activity and its layout manager. Leaving by back or up
 * plays a slide-down exit animation.
 */
package com.galletor.traverous.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.traverous.R;

import app.adapters.LikerAdapter;
import app.model2.Liker;

import java.util.ArrayList;
import java.util.List;

public class FollowersActivity extends BaseToolbarActivity  {

    List<Liker> users = new ArrayList<>();
    RecyclerView recyclerView;
    LikerAdapter adapter;
    boolean loading = false;
    boolean endReached = false;
    /**
     * Set on each query to the pointer key that holds the other user: from for followers, to for
     * following.
     */
    private String connectionField;

    private void setupToolbar(String title){
        setToolbarTitle(title);
        configureActionBar();
    }

    private String userId = null;
    private String action = null;
    private int skip = 0;
    private int limit = 10;

    final void loadUsers(){
        loading = true;
        ParseObject user = ParseObject.createWithoutData("_User",userId);
        ParseQuery<ParseObject> query = new ParseQuery<>("Connection");
        if("action_followers".equals(action)){
            query.whereEqualTo("to",user);
            query.include("from");
            connectionField = "from";
        }else if("action_following".equals(action)){
            query.whereEqualTo("from",user);
            query.include("to");
            connectionField = "to";
        }else{
            query.whereEqualTo("to",user);
            query.include("from");
            connectionField = "from";
        }
        // skip counts the rows already returned, so each query starts after them. For example,
        // after two pages of 10, skip is 20.
        query.setSkip(skip);
        query.setLimit(limit);
        query.findInBackground((objects, e) -> {
            // The footer is removed on both success and failure.
            adapter.removeFooter();
            if (e == null) {
                // A page with fewer than limit rows means no more rows exist. A full page of
                // exactly 10 leaves endReached false, so one more query may return zero rows.
                if(objects.size()<limit)
                    endReached = true;
                // skip advances by every row returned, including connections with a null user
                // pointer that are skipped below. This keeps paging aligned with the rows on the
                // server.
                skip += objects.size();

                for(ParseObject object: objects){
                    ParseObject connectedUser = object.getParseObject(connectionField);
                    if(connectedUser!=null) {
                        Liker liker = new Liker(connectedUser.getObjectId(),connectedUser.getString("name"),connectedUser.getString("username"),connectedUser.has("profilePic")?connectedUser.getParseFile("profilePic").getUrl():null);
                        users.add(liker);
                    }
                }
                adapter.notifyDataSetChanged();
            }
            // loading is reset even on error, with skip unchanged, so the same page can be
            // requested again.
            loading = false;
        });
    }

    private void setupRecyclerView(){
        recyclerView = findViewById(R.id.follower_recycler);
        adapter = new LikerAdapter(this.users, this);

        LinearLayoutManager layoutManager= new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new FollowersScrollListener(this,layoutManager));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_followers;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
        overridePendingTransition(R.anim.no_anim,R.anim.down_from_top);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(getIntent().getStringExtra("title"));
        userId = getIntent().getStringExtra("objectId");
        action = getIntent().getAction();
        setupRecyclerView();
        loadUsers();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home){
            this.finish();
            overridePendingTransition(R.anim.no_anim,R.anim.down_from_top);
        }
        return super.onOptionsItemSelected(item);
    }
}
