/*
 * Shows a paged list of the users who liked one journey. onCreate reads the title and journey id
 * from the intent, builds the recycler view with its scroll listener, then loads the first page,
 * and scrolling requests later pages. Each page queries the journey's like relation using skip and
 * limit and appends the results to the list backing the adapter. It also updates the loading and
 * endReached flags that gate further loads.
 */
package com.galletor.traverous.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.FindCallback;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;
import com.parse.ParseUser;
import com.traverous.R;

import app.adapters.LikersAdapter;
import app.model2.JourneyLiker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LikerActivity extends BaseToolbarActivity {

    /**
     * Backing list shared with LikersAdapter. Entries are only ever appended.
     */
    private List<JourneyLiker> likers = new ArrayList<>();
    boolean loading = false;
    boolean endReached = false;
    private String journeyId = null;
    /**
     * Offset of the next page, advanced by the number of rows actually returned.
     */
    private int skip = 0;
    private int limit = 10;

    LikersAdapter adapter;
    RecyclerView recyclerView;

    final void loadLikers() {
        // Set before the query starts and cleared in the callback whatever the outcome.
        loading = true;
        ParseObject journey = ParseObject.createWithoutData("Journeys", journeyId);
        ParseRelation<ParseUser> relation = journey.getRelation("like");
        ParseQuery query = relation.getQuery();

        // Only these user fields are fetched for each liker.
        List<String> keys = Arrays.asList("name", "username", "profilePic",
                "gender", "isPremium");
        query.selectKeys(keys);
        query.setSkip(skip);
        query.setLimit(limit);
        query.findInBackground((FindCallback<ParseObject>) (objects, e) -> {
            // Removes the loading footer on success and failure alike.
            adapter.removeFooter();
            if (e == null) {
               // A short page marks the end. With limit 10, a first page of 10 rows keeps paging
               // and sets skip to 10, and a second page of 4 sets endReached and leaves skip at
               // 14.
               if (objects.size() < limit) {
                   endReached = true;
               }
               skip += objects.size();
                for(ParseObject po : objects) {
                    String picUrl = null;
                    // profilePic is optional, so picUrl stays null for users without one.
                    if (po.has("profilePic")) {
                        picUrl = po.getParseFile("profilePic").getUrl();
                    }
                    JourneyLiker liker = new JourneyLiker(po, po.getString("name"), picUrl,
                            po.getString("username"));
                    likers.add(liker);
                }
                adapter.notifyDataSetChanged();
            }
            loading = false;
        });

    }

    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.liker_recycler);
        adapter = new LikersAdapter(likers, this);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new LikerScrollListener(this, llm));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.no_anim, R.anim.down_from_top);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(getIntent().getStringExtra("title"));
        journeyId = getIntent().getStringExtra("objectId");
        // The adapter must exist before loadLikers runs, because the query callback uses it.
        setupRecyclerView();
        loadLikers();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Home closes the screen with the same slide-down animation as back, then still passes
            // the item to the base class.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.no_anim, R.anim.down_from_top);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupToolbar(String title) {
        setToolbarTitle(title);
        configureActionBar();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_liker;
    }
}
