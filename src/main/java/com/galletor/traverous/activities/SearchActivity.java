/*
 * Runs a search screen with two modes. In journey mode, a pick from the Google Places suggestions
 * supplies a viewport, and its corners bound a Parse geo-box query for completed journeys. In user
 * mode, a debounced runnable runs a username prefix query. Both searches fetch newest-first pages
 * keyed on createdAt and append to one shared items list, which refreshResults hands to the
 * recycler adapter. The package-private paging fields (loading, endReached, query, lastInputTime)
 * can be reached by the listener objects built with this activity. resetResults must run before a
 * new search so paging starts over and callbacks from older queries drop their rows.
 */
package com.galletor.traverous.activities;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.traverous.R;

import app.adapters.PlaceAutocompleteAdapter;
import app.adapters.SearchResultsAdapter;
import app.model2.Profile;
import app.model2.Story;
import app.model2.TypedItem;
import app.tracking.AppUtils;
import app.tracking.TypefaceCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class SearchActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

    // Constants
    enum SearchMode{JOURNEY, USER}

    // Data
    private PlacesClient placesClient;
    private PlaceAutocompleteAdapter autocompleteAdapter;
    /**
     * Corners of the chosen place's viewport, set in onItemClick and read by searchJourneys as the
     * geo-box bounds.
     */
    private ParseGeoPoint southwestPoint, northeastPoint;
    private LatLngBounds viewport;
    private DisplayMetrics displayMetrics;
    private int imageHeight;
    SearchMode searchMode;
    String query;
    /**
     * Stays -1 until setupToolbar resolves the theme's action bar size or falls back to 72dp.
     */
    int actionBarHeight = -1;

    // Adapters
    private SearchResultsAdapter resultsAdapter;

    // UI Components
    private Button journeysButton, usersButton;
    ImageButton clearButton;
    private AutoCompleteTextView searchInput;
    private RecyclerView resultsRecycler;
    private AppBarLayout appBar;
    private CollapsingToolbarLayout collapsingToolbar;
    private ProgressBar progressBar;
    Drawable backArrowWhite, backArrowPrimary;
    private Toolbar toolbar;
    private TextView infoText;
    long debounceDelay=1000;
    long lastInputTime = 0;
    Handler handler = new Handler();
    /**
     * Searches only once a full debounceDelay has passed since lastInputTime and only in user
     * mode. For example, with lastInputTime at 5000 ms, a run at 5800 does nothing and a run at
     * 6000 or later resets the results and searches the stored query.
     */
    Runnable searchRunnable = () -> {
        if (System.currentTimeMillis() >= lastInputTime + debounceDelay) {
            if(searchMode == SearchMode.USER) {
                    resetResults();
                    searchUsers(query);
            }
        }
    };

    // Listeners
    private TextWatcher textWatcher = new SearchTextWatcher(this);

    // Parse pagination data
    private int pageSize = 10;
    /**
     * True while a query is in flight; cleared in the query callback on success and on error, or
     * by resetResults.
     */
    boolean loading = false;
    /**
     * Set when a page comes back shorter than pageSize, meaning no older rows remain to fetch.
     */
    boolean endReached = false;
    /**
     * createdAt of the last row appended. With newest-first ordering, the next page asks for rows
     * older than this; null means the first page.
     */
    private Date lastCreatedAt;
    /**
     * Counts resetResults calls. A query started before the latest reset belongs to an earlier
     * search, so its callback drops the results.
     */
    private int resets = 0;
    /**
     * One list serves both modes; refreshResults passes this same list object to the adapter, so
     * clearing it here empties the adapter's data too.
     */
    private ArrayList<TypedItem> items = new ArrayList<>();

    /**
     * The recycler is set up before the default JOURNEY mode is applied because setSearchMode
     * calls resetResults. Its refreshResults would otherwise return early with no recycler instead
     * of creating the empty adapter that showProgress checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Display metrics
        displayMetrics = new DisplayMetrics();
        // The screen width from these metrics later sizes the static map image of every journey
        // row.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        imageHeight = getResources().getDimensionPixelSize(R.dimen.sliderImageHeight);

        // Google places client
        placesClient = Places.createClient(this);

        // Places auto complete
        autocompleteAdapter = new PlaceAutocompleteAdapter(this, placesClient, null, null);

        // Progress bar
        progressBar = findViewById(R.id.progress_search);

        // Info Text
        infoText = findViewById(R.id.txt_search_info);

        // Search mode buttons
        journeysButton = findViewById(R.id.btn_search_journeys);
        usersButton = findViewById(R.id.btn_search_users);
        clearButton = findViewById(R.id.img_btn_clear);

        // Search text view
        searchInput = findViewById(R.id.edttxt_search);
        // Taps on place suggestions in the dropdown arrive in onItemClick.
        searchInput.setOnItemClickListener(this);
        searchInput.addTextChangedListener(textWatcher);

        // Listen for clicks
        journeysButton.setOnClickListener(this);
        usersButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        // Collapsing toolbar
        Typeface titleFont = TypefaceCache.loadTypeface("fonts/Raleway-Medium.ttf", this);
        setupToolbar();
        collapsingToolbar = findViewById(R.id.collapse_search_layout);
        collapsingToolbar.setTitle("Explore");
        collapsingToolbar.setExpandedTitleTypeface(titleFont);
        appBar = findViewById(R.id.app_bar_search);
        appBar.addOnOffsetChangedListener(new SearchOffsetListener(this));

        // Setup journeys recycler
        setupRecyclerView();

        // Set default search mode
        setSearchMode(SearchMode.JOURNEY);

    }

    /**
     * Handles a pick from the place suggestions. It fetches only the viewport of that place and,
     * when one exists, restarts the journey search inside it. A place without a viewport leaves
     * the current results and corner points as they were.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Log.d("test", "item clicked: " + position);

        // position indexes the adapter's current prediction list, so it must match what the
        // dropdown showed.
        AutocompletePrediction item = autocompleteAdapter.getItem(position);
        String placeId = item.getPlaceId();

        Log.i("SearchActivity", "Autocomplete item selected: " + item.getPrimaryText(null));

        // Specify fields.
        List<Place.Field> placeFields = Arrays.asList(Place.Field.VIEWPORT);

// Construct a request object, passing the place ID and fields array.
        FetchPlaceRequest request = FetchPlaceRequest.builder(placeId, placeFields).build();

        // The fetch is asynchronous; results and failures arrive through the task listeners below.
        placesClient.fetchPlace(request)
                .addOnSuccessListener((response) -> {
                    Place place = response.getPlace();

                    LatLngBounds bounds = place.getViewport();
                    this.viewport = bounds;
                    if (bounds != null) {

                        // Set search points
                        southwestPoint = new ParseGeoPoint(viewport.southwest.latitude, viewport.southwest.longitude);
                        northeastPoint = new ParseGeoPoint(viewport.northeast.latitude, viewport.northeast.longitude);

                        // Run query
                        resetResults();
                        if(southwestPoint != null && northeastPoint != null){
                            searchJourneys();
                        }

                    }


                }).addOnFailureListener((exception) -> {
            // Only ApiException failures are logged; any other failure passes silently.
            if (exception instanceof ApiException) {
                Log.e("SearchActivity", "Place not found: " + exception.getMessage());
            }
        });
    }

    /**
     * Installs the toolbar as the action bar with an Up arrow, resolves actionBarHeight, and
     * prepares two tinted copies of the back arrow.
     */
    private void setupToolbar() {
        // Action bar

        toolbar = findViewById(R.id.toolbar_search);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // Resolve the action bar height, falling back to 72dp
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            // Converts the theme attribute's complex dimension into pixels for the current screen
            // density.
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
        }else{
            actionBarHeight = AppUtils.dpToPx(72,this);
        }

        // Set up back arrow
        backArrowWhite = getResources().getDrawable(R.drawable.ic_arrow_back).mutate();
        // Each copy is mutated before tinting so it carries its own state and the two color
        // filters don't overwrite each other through a shared drawable.
        backArrowWhite.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

        backArrowPrimary = getResources().getDrawable(R.drawable.ic_arrow_back).mutate();
        backArrowPrimary.setColorFilter(getResources().getColor(R.color.appColorPrimary), PorterDuff.Mode.SRC_ATOP);
        // The primary-colored arrow is the starting indicator; the white copy is only stored in a
        // field here.
        getSupportActionBar().setHomeAsUpIndicator(backArrowPrimary);
    }

    // Actionbar Methods
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            // Up closes this screen; the item is still passed on to super.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /* Search related functions */

    final void searchJourneys() {

        // Show progress item
        showProgress();
        // Empties the info text before fetching. showProgress shows the bar only while the list is
        // empty, so later pages load without it.
        infoText.setText(getString(R.string.str_empty));

        // Marks a query in flight; the callback clears it on success or error unless a reset has
        // already done so.
        loading = true;

        // Construct query for the completed journeys within the selected area
        ParseQuery<ParseObject> journeyParseQuery = new ParseQuery<ParseObject>("Journeys");
        // Including createdBy fetches the creator user along with each journey, so its profilePic
        // can be read without another query.
        journeyParseQuery.include("createdBy");
        journeyParseQuery.whereEqualTo("state", "completed");
        // Both corner points must be set before this runs; onItemClick only calls here after
        // filling them.
        journeyParseQuery.whereWithinGeoBox("currentLocation", southwestPoint, northeastPoint);
        journeyParseQuery.orderByDescending("createdAt");

        // If this is not the first page
        if (lastCreatedAt != null) {
            // Rows strictly older than the last one shown, so pages don't overlap when each
            // createdAt is distinct.
            journeyParseQuery.whereLessThan("createdAt", lastCreatedAt);
        }

        // Limit the no of results
        journeyParseQuery.setLimit(pageSize);

        // Find the journeys
        int search = resets;
        // search holds the reset count taken at launch. If resetResults ran in the meantime, the
        // callback returns at once without touching items, loading or the progress bar, which
        // resetResults has already released.
        journeyParseQuery.findInBackground((List<ParseObject> journeyList, ParseException e) -> {
            if (search != resets) {
                return;
            }
            if (e == null) {

                // Check if this is the last page (less items than pageSize)
                if(journeyList.size() < pageSize){
                    // With pageSize 10, a page of 7 marks the end. A full page of 10 leaves
                    // endReached false even if nothing older exists, so one more empty page can
                    // still be fetched.
                    endReached = true;
                }

                Log.d("SearchActivity", "Results found: "+journeyList.size());
                for (ParseObject journeyItem : journeyList) {

                    // Build Story object for this journey
                    Story story = new Story();

                    // Set the creator profile of this Story
                    story.setPlace(journeyItem.getParseUser("createdBy"));
                    // Reads the avatar from the creator set just above; a creator without
                    // profilePic gets null.
                    story.setAddress(story.getPlace().has("profilePic") ? story.getPlace().getParseFile("profilePic").getUrl() : null);
                    // Overwritten for each row, so after the loop it holds the oldest createdAt of
                    // the page.
                    lastCreatedAt = journeyItem.getCreatedAt();
                    story.setJourney(journeyItem);
                    String journeyName = journeyItem.getString("name");
                    // Duration in whole seconds between startDate and endDate; both dates must be
                    // present on every journey.
                    long journeyLength = (journeyItem.getDate("endDate").getTime() - journeyItem.getDate("startDate").getTime())/1000;
                    CharSequence dateStr = DateUtils.getRelativeDateTimeString(this, journeyItem.getCreatedAt().getTime(), DateUtils.SECOND_IN_MILLIS, DateUtils.DAY_IN_MILLIS, 0);

                    // Rounds metres to two decimals of a kilometre. For example, 12345 m gives
                    // 12.345, times 100 is 1234.5, rounded to 1235, and divided by 100 gives
                    // 12.35, shown as "12.35 km".
                    float distanceKm =(float) (Math.round((journeyItem.getNumber("distance").doubleValue()/1000) * 100)) / 100;
                    String distance = String.format("%.2f km", distanceKm);

                    // Split the journey length into hrs, mins, secs
                    int[] secondsSplit = AppUtils.splitDuration(journeyLength);
                    String length;
                    // A 45 s journey shows "45 Sec", 600 s takes the minutes branch, and 7500 s,
                    // being at least 3600, takes the hours and minutes branch.
                    if(journeyLength < 60)
                        length = String.format("%d Sec",
                                secondsSplit[2]);
                    else if(journeyLength < 3600)
                        length = String.format("%d Mins",
                                secondsSplit[1]);
                    else length = String.format("%dh %dm",
                            secondsSplit[0], secondsSplit[1]);
                    story.setLocation(dateStr.toString());
                    story.setCategory(length);
                    story.setSubtitle(journeyName);
                    // The map image is square, using the screen width in pixels for both sides.
                    story.setVideoUrl(AppUtils.buildStaticMapUrl(journeyItem, displayMetrics.widthPixels, displayMetrics.widthPixels));
                    story.setImageUrl(distance);

                    // Set the media type
                    story.setMediaType(Story.MediaType.MAP);
                    if (journeyItem.has("privacyMode")) {
                        story.setVisibility(journeyItem.getString("privacyMode"));
                    }

                    // Create a TypedItem object and pass it to the adapter
                    TypedItem journeyTypedItem = new TypedItem(story, TypedItem.ItemType.TRAVELOGUE);
                    items.add(journeyTypedItem);
                }
                // The adapter is refreshed once per page rather than once per row.
                refreshResults();
            } else {
                // Something went wrong.
                e.printStackTrace();
                Log.d("SearchActivity", "Error occured: "+e);
            }

            // Runs after success and after error alike, so a failed page doesn't block later
            // requests.
            hideProgress();
            loading = false;
        });

    }


    /**
     * Fetches one page of users whose username starts with the given text and who have a name. It
     * uses the same paging fields and reset guard as searchJourneys.
     */
    void searchUsers(String username){

        showProgress();
        infoText.setText(getString(R.string.str_empty));

        // Empty text returns before loading is set, so no query starts and paging state stays as
        // it is.
        if(username.length() <= 0){
            hideProgress(); // no query runs, so nothing else would hide it
            return;
        }

        loading = true;

        ParseQuery<ParseUser> query = new ParseQuery<ParseUser>(ParseUser.class);
        query.whereStartsWith("username", username);
        query.whereExists("name");
        query.orderByAscending("username");
        query.setLimit(pageSize);
        // Only these keys come back for each user, which covers every field read in the loop
        // below.
        query.selectKeys(Arrays.asList(
                "username",
                "profilePic",
                "name",
                "isPremium",
                "gender"
        ));
        query.orderByDescending("createdAt");

        // If this is not the first page
        if (lastCreatedAt != null) {
            query.whereLessThan("createdAt", lastCreatedAt);
        }

        // Same reset guard as in searchJourneys: a result for a search that was reset is
        // discarded.
        int search = resets;
        query.findInBackground((List<ParseUser> users, ParseException e) -> {
            if (search != resets) {
                return;
            }
            if (e == null) {

                if(users.size() < pageSize)
                    endReached = true;

                for (ParseUser userItem : users) {
                    // Build Profile object for this user
                    Profile profile = new Profile();
                    profile.setUserId(userItem.getObjectId());
                    profile.setName(userItem.getString("name"));
                    profile.setUsername(userItem.getUsername());
                    profile.setUser(userItem);
                    if (userItem.has("profilePic"))
                        profile.setAvatarUrl(userItem.getParseFile("profilePic").getUrl());
                    // As with journeys, the last row's createdAt becomes the cursor for the next
                    // page.
                    lastCreatedAt = userItem.getCreatedAt();
                    TypedItem typedItem = new TypedItem(profile, TypedItem.ItemType.TRAVELER);
                    items.add(typedItem);
                }
                refreshResults();
            } else{
                e.printStackTrace();
            }

            hideProgress();
            loading = false;

        });
    }

    /* Views' click listeners */

    @Override
    public void onClick(View v) {
        // Routes taps by view id: the two mode buttons switch search mode, and the clear button
        // empties the input.
        switch (v.getId()) {

            case R.id.btn_search_journeys:
                setSearchMode(SearchMode.JOURNEY);
                break;

            case R.id.btn_search_users:
                setSearchMode(SearchMode.USER);
                break;

            case R.id.img_btn_clear:
                // Both the stored query and the visible field are emptied, so a later debounced
                // run has nothing to search.
                query = "";
                searchInput.setText("");
                break;
        }
    }

    /* Helper functions*/

    private void refreshResults() {

        // Before setupRecyclerView there is no view to show results in, so nothing happens.
        if (resultsRecycler == null) {
            return;
        }

        // First time, just set the adapter
        if (resultsAdapter == null) {
            // The adapter receives the items list itself, so later appends are visible to it.
            // notifyDataSetChanged redraws every row because the appended range isn't tracked.
            resultsAdapter = new SearchResultsAdapter(this, items);
            resultsRecycler.setAdapter(resultsAdapter);
        } else {
            resultsAdapter.items = items;
            resultsAdapter.notifyDataSetChanged();
        }
    }

    private void setupRecyclerView(){

        resultsRecycler = findViewById(R.id.recycler_search_results);
        LinearLayoutManager journeysLayoutManager = new LinearLayoutManager(this);
        resultsRecycler.setLayoutManager(journeysLayoutManager);
        resultsRecycler.setItemAnimator(new DefaultItemAnimator());
        // The scroll listener gets this activity and the layout manager, giving it access to the
        // package-private paging fields.
        resultsRecycler.addOnScrollListener(new SearchScrollListener(this, journeysLayoutManager));

    }

    private void hideProgress() {

        progressBar.setVisibility(View.GONE);
    }

    /**
     * Shows the bar only when the adapter exists and holds no rows; for later pages it stays
     * hidden.
     */
    private void showProgress() {

        //If its empty show progress (1st case)
        if(resultsAdapter != null && resultsAdapter.getItemCount() == 0)
            progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the list and paging state. A query still in flight belongs to the earlier search, so
     * loading and the progress bar are released here and its results are dropped.
     */
    private void resetResults(){
        items.clear();
        lastCreatedAt = null;
        endReached = false;
        // Bumping the counter makes every query started before this point discard its result.
        resets++;
        loading = false;
        hideProgress();
        // Refreshing with the now empty list clears the rows on screen.
        refreshResults();
    }

    private void setSearchMode(SearchMode searchMode){

        // Choosing the current mode again keeps the results as they are. On the first call from
        // onCreate the field is still null, so JOURNEY is applied.
        if(searchMode == this.searchMode)
            return;

        resetResults();

        this.query = "";
        // Switching modes also wipes the typed text and stored query.
        searchInput.setText("");

        if(searchMode.equals(SearchMode.JOURNEY)) {

            searchInput.setHint(getString(R.string.hint_search_location));
            // Journey mode clears all input filters, while user mode installs AppUtils.inputFilter
            // instead.
            searchInput.setFilters(new InputFilter[]{});
            infoText.setText(getString(R.string.info_search_travelogues));
            this.searchMode = searchMode;
            journeysButton.setSelected(true);
            usersButton.setSelected(false);
            journeysButton.setTextColor(ContextCompat.getColor(this, R.color.white));
            usersButton.setTextColor(ContextCompat.getColor(this, R.color.appColorAccent));
            // Attaching the places adapter turns on suggestions; user mode sets it to null so
            // typing shows no dropdown.
            searchInput.setAdapter(autocompleteAdapter);

        }
        else if(searchMode.equals(SearchMode.USER)) {

            searchInput.setHint(getString(R.string.hint_search_username));
            searchInput.setFilters(new InputFilter[]{AppUtils.inputFilter});
            infoText.setText(getString(R.string.info_search_travelers));
            this.searchMode = searchMode;
            journeysButton.setSelected(false);
            usersButton.setSelected(true);
            journeysButton.setTextColor(ContextCompat.getColor(this, R.color.appColorAccent));
            usersButton.setTextColor(ContextCompat.getColor(this, R.color.white));
            searchInput.setAdapter(null);
        }

    }
}
