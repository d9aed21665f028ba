/*
 * Lists feature requests from Parse, most upvoted first, and marks the ones the current user voted
 * for. onResume clears the list and, unless a load is already running, starts loadFeatureRequests.
 * That method chains two background queries: first all requests, then the requests whose voters
 * include the current user. Each request becomes a Notice with a liked flag. The adapter holds the
 * same featureRequests list, so changes appear after notifyDataSetChanged. The create menu item
 * opens RequestFeatureActivity.
 */
package com.galletor.traverous.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.galletor.traverous.ui.DialogUtils;
import com.traverous.R;

import com.afollestad.materialdialogs.MaterialDialog;
import app.adapters.FeatureRequestAdapter;
import app.model2.Notice;

import java.util.ArrayList;
import java.util.Arrays;

public class FeatureRequestActivity extends BaseToolbarActivity {

    private ArrayList<Notice> featureRequests =new ArrayList<>();

    private RecyclerView recyclerView;
    private FeatureRequestAdapter adapter;
    private MaterialDialog progressDialog;
    private boolean loading=false;

    /**
     * Sets loading and shows the dialog before querying. Both are reset on every completion path,
     * whether the first query fails, the second fails or both succeed.
     */
    private void loadFeatureRequests(){
        loading = true;
        progressDialog.show();
        ParseQuery<ParseObject> query = new ParseQuery<>("FeatureRequest");
        query.orderByDescending("upvoteCounter");
        // Only these keys are fetched for display. Each result's objectId is used below to match
        // it against the user's votes.
        query.selectKeys(Arrays.asList("upvoteCounter", "title","description","status"));
        query.findInBackground((results, e) -> {
            if (e==null){
                // features the current user voted for
                ParseQuery<ParseObject> requestQuery = ParseQuery.getQuery("FeatureRequest");
                requestQuery.whereEqualTo("voters", ParseUser.getCurrentUser());
                requestQuery.selectKeys(Arrays.asList("objectId"));
                requestQuery.findInBackground((requestedFeatures, e1) -> {
                    if (e1==null){
                        ArrayList<String> requestedFeaturesIds = new ArrayList<>();
                        for (ParseObject requestedFeature:requestedFeatures){
                            requestedFeaturesIds.add(requestedFeature.getObjectId());
                        }
                        for (ParseObject feature:results){
                            // A request is liked when its objectId appears in the voted list.
                            // contains scans that list, so the work grows with the number of
                            // requests times the number of votes.
                            boolean liked = requestedFeaturesIds.contains(feature.getObjectId());
                            // Each request must carry upvoteCounter, since its Number is unboxed
                            // with intValue.
                            Notice notice = new Notice(feature.getString("title"),feature.getString("description"),feature.getString("status"),feature.getNumber("upvoteCounter").intValue(),liked,null);
                            notice.setThread(feature);
                            this.featureRequests.add(notice);
                        }
                        // The list is only filled when both queries succeed. On an error in the
                        // second query the dialog still closes, the error is logged and the list
                        // stays empty.
                        adapter.notifyDataSetChanged();
                    } else {
                        e1.printStackTrace();
                    }
                    loading = false;
                    progressDialog.dismiss();
                });
            }else {
                loading = false;
                progressDialog.dismiss();
                e.printStackTrace();
            }
        });
    }

    private void setupRecyclerView(){
        recyclerView = findViewById(R.id.recycler_feature);
        adapter = new FeatureRequestAdapter(this.featureRequests, this);

        LinearLayoutManager layoutManager= new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showBackTitle("Feature Requests");
        setupRecyclerView();

        // The dialog is created here, before onResume, which is the first caller of
        // loadFeatureRequests and therefore of progressDialog.show.
        progressDialog = DialogUtils.createTextDialog(this, null, "Loading...");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_feature_request, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home){
            finish();
        }else if (item.getItemId()==R.id.action_create){
            Intent intent = new Intent(this,RequestFeatureActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feature_request;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing before each reload stops entries from piling up on every return to the screen.
        // If a load is still in flight, the load is not restarted; that load refills the list when
        // it ends.
        featureRequests.clear();
        adapter.notifyDataSetChanged();
        if(!loading) {
            loadFeatureRequests();
        }
    }
}
