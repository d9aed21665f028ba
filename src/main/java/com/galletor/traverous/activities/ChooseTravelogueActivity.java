/*
 * Lists the current user's completed or synced journeys page by page, lets the user choose which
 * of them belong to a given collection, then saves the changes to that collection's "journeys"
 * relation. The collection id and its current trips come from the intent extras, and each loaded
 * journey is marked both enabled and pinned when it is already in the collection. A scroll
 * listener built from this activity and its layout manager is attached, and loadJourneys uses
 * lastCreatedAt as a cursor and the loading and endReached flags as state. The send menu item
 * applies the selection and closes the screen on success.
 */
package com.galletor.traverous.activities;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.galletor.traverous.ui.DialogUtils;
import com.traverous.R;

import com.afollestad.materialdialogs.MaterialDialog;
import app.adapters.SelectableTripsAdapter;
import app.model2.Announcement;
import app.tracking.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class ChooseTravelogueActivity extends BaseToolbarActivity {

    /**
     * Backing list shared with the adapter; each page is appended, and only the inserted range is
     * announced.
     */
    private ArrayList<Announcement> journeys;
    private SelectableTripsAdapter adapter;

    private RecyclerView recyclerView;

    private DisplayMetrics displayMetrics;
    private MaterialDialog progressDialog;

    private int cardWidth, cardHeight;

    private String collectionId;
    private ArrayList<Announcement> collectionTrips;

    public ChooseTravelogueActivity() {
        journeys = new ArrayList<>();
    }

    /**
     * loading is true while a page request is in flight; endReached is set once a page comes back
     * shorter than pageSize.
     */
    boolean loading = false;
    boolean endReached = false;
    private int pageSize = 10;
    /**
     * createdAt of the last journey appended; null means no page has loaded yet, so the next query
     * starts from the newest journey.
     */
    private Date lastCreatedAt = null;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_send, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle("Choose Travelogues");
        configureActionBar();

        // The launching intent must carry both extras, because isInCollection walks
        // collectionTrips for every loaded journey.
        collectionTrips = (ArrayList<Announcement>) getIntent().getExtras().getSerializable("collectionTrips");
        collectionId = getIntent().getExtras().getString("collectionId");

        progressDialog = DialogUtils.createTextDialog(this, null, "Adding travelogues...");

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Cards span the screen width less 20 dp, with height at 0.6 of width. On a 1080 px screen
        // where 20 dp is 60 px, that gives 1020 x 612.
        cardWidth = displayMetrics.widthPixels - AppUtils.dpToPx(20.0F, this);
        cardHeight = (int) (cardWidth * 0.6);

        recyclerView = findViewById(R.id.recycler_choose_trlg);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        adapter = new SelectableTripsAdapter(journeys, this, cardWidth, cardHeight);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new ChooseTravelogueScrollListener(this, layoutManager));
        loadJourneys();
    }

    final void loadJourneys() {
        loading = true;

        ParseUser user = ParseUser.getCurrentUser();
        ParseObject localUser = ParseObject.createWithoutData(ParseUser.class, user.getObjectId());

        ParseQuery<ParseObject> journeysQuery = new ParseQuery<>("Journeys");
        journeysQuery.selectKeys(Arrays.asList(new String[]{
                "name", "distance", "startDate", "endDate", "simplifiedPolyline",
                "startLocation", "endLocation", "activityTypes"}));

        journeysQuery.setLimit(pageSize);
        journeysQuery.whereEqualTo("createdBy", localUser);
        journeysQuery.whereContainedIn("state", Arrays.asList(new String[]{"completed", "synced"}));
        journeysQuery.orderByDescending("createdAt");

        // Keyset paging: results come newest first, so each later page asks only for journeys
        // created before the last one shown. With pageSize 10, the second request returns the next
        // 10 older than the tenth journey.
        if (lastCreatedAt != null) {
            journeysQuery.whereLessThan("createdAt", lastCreatedAt);
        }

        journeysQuery.findInBackground((journeys, e) -> {
            if (e == null) {

                // prevSize marks where this page starts, so only the new rows are announced to the
                // adapter at the end.
                int prevSize = this.journeys.size();
                boolean firstLoad = (lastCreatedAt == null);

                for (ParseObject journey : journeys) {

                    Announcement trip = new Announcement();
                    // Converts metres to kilometres at two decimal places, but Math.round yields a
                    // long, so the division by 100 drops the fraction. For 12345 m, round(1234.5)
                    // = 1235 and 1235 / 100 = 12, shown as "12 Km".
                    float distance = (float) Math.round((journey.getNumber("distance").doubleValue() / 1000) * 100) / 100;

                    trip.setFooter(String.valueOf((int) distance) + " Km");

                    long diff = (journey.getDate("endDate").getTime() - journey.getDate("startDate").getTime()) / 1000;
                    String time;

                    int[] duration = AppUtils.splitDuration(diff);

                    // Duration in whole seconds picks the label: 45 s uses the "%d Sec" form from
                    // element 2 of splitDuration's result, 600 s the "%d Mins" form from element
                    // 1, and 5400 s the "%dh %dm" form from elements 0 and 1.
                    if (diff < 60) time = String.format("%d Sec", duration[2]);
                    else if (diff < 3600) time = String.format("%d Mins", duration[1]);
                    else time = String.format("%dh %dm", duration[0], duration[1]);

                    trip.setBody(time);

                    SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy");
                    trip.setHeader(sdf.format(journey.getDate("startDate")));

                    if (journey.has("activityTypes")) {
                        ArrayList<String> activityTypes = new ArrayList<>(journey.getList("activityTypes"));
                        trip.setItems(activityTypes);
                    }

                    trip.setSubject(AppUtils.buildStaticMapUrl(journey, cardWidth, cardHeight));
                    trip.setLink(journey.getString("name"));

                    // set if in collection
                    trip.setPinned(isInCollection(journey.getObjectId()));
                    trip.setEnabled(isInCollection(journey.getObjectId()));

                    trip.setOwner(journey);

                    this.journeys.add(trip);
                    // Journeys arrive newest first, so after the loop this holds the oldest
                    // createdAt seen, which is the cursor for the next page.
                    lastCreatedAt = journey.getCreatedAt();
                }

                // A page shorter than pageSize means no older journeys remain. An empty first page
                // means the user has no completed or synced journeys.
                if (journeys.size() < pageSize) {
                    endReached = true;

                    if (journeys.size() == 0 && firstLoad) {
                        Log.d("test", "end results.. add footer");
                    }
                }
                adapter.notifyItemRangeInserted(prevSize, this.journeys.size() - prevSize);

            } else {
                // loading is reset below after a failure too, so a later scroll asks again.
                e.printStackTrace();
                Toast.makeText(ChooseTravelogueActivity.this, "Oops! Failed to load journeys.", Toast.LENGTH_LONG).show();
            }
            loading = false;
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_travelogue;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) finish();

        if (item.getItemId() == R.id.action_send) {

            progressDialog.show();

            final ParseObject collection = ParseObject.createWithoutData("Collection", collectionId);
            final ParseRelation<ParseObject> relation = collection.getRelation("journeys");

            // Each journey's flags decide its relation change. Enabled but not pinned (in the
            // collection at load, now unselected) is removed, pinned is added, and a journey that
            // is neither is left alone. Only journeys loaded so far are considered.
            for (Announcement journey : adapter.trips) {
                if (journey.isEnabled() && !journey.isPinned()) {
                    relation.remove(journey.getOwner());
                } else if (journey.isPinned()) {
                    relation.add(journey.getOwner());
                }
            }

            // Only a successful save sets RESULT_OK and closes the screen; on error the dialog
            // closes and the screen stays so the user can try again.
            collection.saveInBackground(new SaveCallback() { // set collection of journeys
                @Override
                public void done(final ParseException e) {

                    progressDialog.dismiss();

                    if (e == null) {
                        Toast.makeText(ChooseTravelogueActivity.this, "Successfully added!", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();

                    } else {
                        Toast.makeText(ChooseTravelogueActivity.this, "Error Occurred!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean isInCollection(String journeyId) {

        for (Announcement trip : collectionTrips) {
            // Membership is found by comparing the journey's objectId with each collection trip's
            // audience value; an empty collectionTrips list matches nothing.
            if (journeyId.equals(trip.getAudience())) {
                return true;
            }
        }
        return false;
    }
}
