/*
 * Shows one recorded journey: a video player and a route map share a ViewFlipper at the top, and a
 * timeline list below holds a header row, the start, each media pin and the finish. onCreate
 * builds the views and calls loadJourney, which takes the journey from the static field or fetches
 * it. bindJourneyData then parses the route, stats and header rows, and loadMedia fetches the pins
 * and appends them plus the finish row. The map arrives separately through onMapReady, and
 * drawRoute runs once both the map and the media are present. The flipper's child index (0 video,
 * 1 map) decides what toggleMedia, openFullscreen and the resume logic do, and an EventBus event
 * swaps the list between the feed and a three-column media grid.
 */
package com.galletor.traverous.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.maps.android.PolyUtil;
import com.parse.ParseCloud;
import com.parse.ParseConfig;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.traverous.R;

import app.adapters.JourneyFeedAdapter;
import app.adapters.JourneyMediaGridAdapter;
import app.model.MediaLayoutSwitchEvent;
import app.model2.Event;
import app.model2.MediaItem;
import app.tracking.AppUtils;
import app.tracking.VideoPlayer;
import com.galletor.traverous.ui.GridSpacingItemDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the map-ready callback for the map fragment and as the single click handler for the
 * toggle, expand, back and quality buttons, dispatched in onClick by view id.
 */
public class ViewJourneyActivity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener {

    private BitmapDescriptor imageMarkerIcon;
    private BitmapDescriptor videoMarkerIcon;
    private BitmapDescriptor checkinMarkerIcon;
    private BitmapDescriptor startMarkerIcon;
    private BitmapDescriptor finishMarkerIcon;
    private PlayerView playerView;
    /**
     * Stays null when the journey has neither a dash path nor a video path; every playback branch
     * and toggleMedia check it before using the video child.
     */
    private String dashPath = null;
    /**
     * Fallback URL passed alongside dashPath to the player and to the fullscreen video screen.
     */
    private String videoPath;
    private View controllerView;
    private Bundle extras;
    private SupportMapFragment mapFragment;
    private ImageView expandButton;
    private ImageButton toggleButton;
    private ImageButton backButton;
    private ViewFlipper viewFlipper;
    private GoogleMap googleMap;
    private Toolbar toolbar;
    private AppBarLayout appBar;
    private CollapsingToolbarLayout collapsingToolbar;
    private SimpleDateFormat dateFormat;
    private LatLng startLatLng;
    private LatLng finishLatLng;
    private Date startDate;
    private Date endDate;
    private Event startItem;
    private Event finishItem;
    /**
     * Decoded route segments, one list of points per encoded polyline; drawRoute draws them and
     * fits the camera to them, and openFullscreen hands them to the fullscreen map.
     */
    private ArrayList<ArrayList<LatLng>> polylines = new ArrayList<>();
    /**
     * Timeline rows in display order: index 0 is the journey header, 1 the start, then each
     * known-type media pin, and the finish last once loadMedia succeeds; drawRoute and the marker
     * click handler rely on this layout.
     */
    private ArrayList<Event> timelineItems = new ArrayList<>();
    boolean isLoaded = false;
    boolean isSelected = false;
    /**
     * Keeps drawRoute to a single run, since it is reached both from onMapReady and from the media
     * callback.
     */
    private boolean polylinesDrawn = false;
    /**
     * Static, so a journey set before this activity starts is what loadJourney uses when the
     * intent carries contentAttached; a fetch overwrites it.
     */
    public static ParseObject journey;
    private ActionBar actionBar;
    private boolean shouldGoUp;
    /**
     * -1 means no pin is selected; toggleMedia resets it to that.
     */
    int selectedIndex = -1;
    /**
     * False when the Play services check in onCreate fails, which leaves the views unbuilt;
     * onResume then returns early.
     */
    private boolean isCompatible = true;
    /**
     * Set only after loadMedia succeeds; onMapReady draws the route only when it is true.
     */
    private boolean isDataLoaded = false;
    LinearLayout buttonsHeader;
    /**
     * Every fetched media item, including those of unknown type, backing the grid adapter.
     */
    ArrayList<MediaItem> mediaItems = new ArrayList<>();

    /**
     * Read by bindJourneyData for the header row; on the attached path it must already hold the
     * journey's creator, because only the fetch path assigns it.
     */
    public static ParseObject creator;

    /**
     * Binds the already attached journey at once or fetches it by id first; either way it then
     * binds it, loads its pins and records a view.
     */
    private void loadJourney() {
        String objectId;

        extras = getIntent().getExtras();
        Crashlytics.setString("viewJourneyId", extras.getString("journeyId"));

        // The attached path needs the static journey to be set; otherwise the id from the extras
        // is used to fetch it.
        if (extras != null && extras.getBoolean("contentAttached") && journey != null) {
            bindJourneyData();
            loadMedia();
            recordView(journey.getObjectId());
        } else {
            objectId = extras.getString("journeyId");
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Journeys");
            // createdBy is included so the creator object comes back filled in, since
            // bindJourneyData reads its object id.
            query.include("createdBy");

            query.getInBackground(objectId, (object, e) -> {
                if (e == null) {
                    journey = object;
                    Crashlytics.setString("viewJourneyId", journey.getObjectId());
                    recordView(objectId);
                    creator = object.getParseObject("createdBy");
                    bindJourneyData();
                    loadMedia();

                    // onResume usually runs before this callback while dashPath is still null, so
                    // playback, or the switch to the map, happens here once the paths are known.
                    if (dashPath != null && playerView != null && viewFlipper.getDisplayedChild() == 0) {
                        VideoPlayer.getInstance().play(ViewJourneyActivity.this, Uri.parse(dashPath), Uri.parse(videoPath), getPlaybackType(journey), playerView, false);
                        VideoPlayer.getInstance().resume();
                    } else if (viewFlipper.getDisplayedChild() == 0) {
                        toggleButton.setVisibility(View.INVISIBLE);
                        toggleMedia();
                    }
                } else {
                    Toast.makeText(ViewJourneyActivity.this, "Error Occured!", Toast.LENGTH_LONG).show();
                }
            });
        }
    }


    /**
     * Opens the fullscreen screen matching the current flipper child; any other index does
     * nothing.
     */
    private void openFullscreen() {
        int index = viewFlipper.getDisplayedChild();
        Intent intent;
        if (index == 0) {
            intent = new Intent(ViewJourneyActivity.this, FullscreenExoVideoActivity.class);
            intent.putExtra(FullscreenExoVideoActivity.EXTRA_VIDEO_URL, dashPath);
            intent.putExtra(FullscreenExoVideoActivity.EXTRA_FALLBACK_URL, videoPath);
            intent.putExtra(FullscreenExoVideoActivity.EXTRA_WAS_MAXIMIZED, true);
            intent.putExtra(FullscreenExoVideoActivity.EXTRA_AUTO_PLAY, true);
            startActivity(intent);

        } else if (index == 1) {
            intent = new Intent(ViewJourneyActivity.this, FullscreenJourneyMapActivity.class);
            // The route and timeline are handed over through a static setter, not through intent
            // extras.
            FullscreenJourneyMapActivity.setData(polylines, timelineItems);
            startActivity(intent);
        }
    }

    /**
     * Clears the title and the up arrow; showActionBarTitle undoes this.
     */
    final void hideActionBarTitle() {
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle("");
    }

    /**
     * Looks up the views, requests the map asynchronously and ends with loadJourney, so every view
     * exists before any journey data is bound.
     */
    private void initViews() {
        //  Prepare marker icons
        startMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_journey_start_drop);
        finishMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_journey_finish_drop);
        imageMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_image_marker);
        videoMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_video_marker);
        checkinMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_checkin_marker);

        // getMapAsync delivers the map later to onMapReady, before or after the media arrives,
        // which is why both paths may call drawRoute.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapOverview);
        mapFragment.getMapAsync(this);

        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        viewFlipper = findViewById(R.id.view_flipper);
        // With this off, the flipper sizes itself to the displayed child rather than to the
        // largest child.
        viewFlipper.setMeasureAllChildren(false);
        toolbar = findViewById(R.id.toolbar);
        expandButton = findViewById(R.id.expand);
        toggleButton = findViewById(R.id.toggle);
        backButton = findViewById(R.id.back);
        buttonsHeader = findViewById(R.id.buttons_header);
        playerView = findViewById(R.id.player_view);
        controllerView = playerView.findViewById(R.id.exo_controller);
        collapsingToolbar = findViewById(R.id.toolbar_layout);
        appBar = findViewById(R.id.app_bar);

        CoordinatorLayout.LayoutParams appBarLayoutParams =
                (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
        // A fresh behavior with a drag callback is set on the app bar's layout params and
        // reapplied, replacing the default behavior.
        AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
        behavior.setDragCallback(new NoDragCallback(this));
        appBarLayoutParams.setBehavior(behavior);
        appBar.setLayoutParams(appBarLayoutParams);
        collapsingToolbar.setBackgroundResource(R.color.appColorPrimary);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        actionBar.setTitle("");

        playerView.setControllerVisibilityListener(new PlayerControllerVisibilityListener(this));

        expandButton.setOnClickListener(this);
        toggleButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        appBar.addOnOffsetChangedListener(new AppBarOffsetListener(this));

        loadJourney();
    }

    private DisplayMetrics displayMetrics;
    private JourneyFeedAdapter timelineAdapter;
    RecyclerView.SmoothScroller smoothScroller;
    private RecyclerView timelineRecycler;
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    JourneyMediaGridAdapter gridAdapter;
    private Event journeyItem;

    /**
     * Parses the journey into route segments, start and finish, stats text and the header and
     * start rows, then wires the timeline list and checks whether the current user liked the
     * journey.
     */
    private void bindJourneyData() {

        int spanCount = 3; // 3 columns
        int spacing = getResources().getDimensionPixelSize(R.dimen.grid_spacing);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        gridLayoutManager = new GridLayoutManager(this, spanCount);
        gridLayoutManager.setAutoMeasureEnabled(true);
        // The grid manager is built here but only attached when onMediaLayoutSwitchEvent switches
        // to the grid.
        gridLayoutManager.setSpanSizeLookup(new JourneySpanSizeLookup(this));

        // Prefers a non-empty dashPath and otherwise falls back to videoPath; if neither field
        // exists dashPath stays null and the toast below warns the user.
        if (journey.has("dashPath") && journey.getString("dashPath").length() > 0) {
            this.dashPath = journey.getString("dashPath");
        } else if (journey.has("videoPath")) {
            this.dashPath =  "" + journey.getString("videoPath");
        }

        // Provide a secondary url, just in case...
        this.videoPath =  "" + journey.getString("videoPath");
        if(this.videoPath == null) this.videoPath = "";

        if(this.dashPath == null) {
            Toast.makeText(this,"Video is not ready yet!", Toast.LENGTH_LONG).show();
        }

        List<String> polylinesList = journey.getList("polylines");

        // Each entry is an encoded polyline string; each decodes into one segment in polylines.
        for (Object encodedPolyline : polylinesList) {
            ArrayList<LatLng> decodedPolyline = new ArrayList<>();
            decodedPolyline.addAll(PolyUtil.decode(encodedPolyline.toString()));
            polylines.add(decodedPolyline);
        }

        // Locations are stored as "lat,lng" strings, so "48.1,11.5" gives latitude 48.1 and
        // longitude 11.5.
        String[] start = journey.getString("startLocation").split(",");
        String[] end = journey.getString("endLocation").split(",");
        startLatLng = new LatLng(Double.valueOf(start[0]), Double.valueOf(start[1]));
        finishLatLng = new LatLng(Double.valueOf(end[0]), Double.valueOf(end[1]));

        startDate = journey.getDate("startDate");
        endDate = journey.getDate("endDate");

        // Relative strings with one-second minimum resolution that switch to a date and time once
        // the moment is more than a day away.
        CharSequence startString = DateUtils.getRelativeDateTimeString(this, startDate.getTime(), DateUtils.SECOND_IN_MILLIS, DateUtils.DAY_IN_MILLIS, 0);
        CharSequence endString = DateUtils.getRelativeDateTimeString(this, endDate.getTime(), DateUtils.SECOND_IN_MILLIS, DateUtils.DAY_IN_MILLIS, 0);

        // Metres to kilometres rounded to two decimals: 12345 m gives 12345 / 1000 * 100 = 1234.5,
        // rounded to 1235, divided by 100 is 12.35.
        double distance = Math.round(((journey.getNumber("distance").doubleValue() / 1000D * 100D)))/100f;

        // Duration in whole seconds with a unit picked by size: 45 s gives "45 Sec", 95 s gives 95
        // / 60 * 10 = 15.8, rounded to 16, so "1.6 Mins", and 5400 s gives "1.5 Hours".
        long duration = (endDate.getTime() - startDate.getTime())/1000L;
        String durationText;
        if (duration < 60) {
            durationText = String.format("%d Sec", duration);

        } else if (duration < 3600) {
            durationText = String.format("%.1f Mins", Math.round(duration / 60f * 10f)/10f);
        } else {
            durationText = String.format("%.1f Hours", Math.round(duration / 3600f * 10f)/10f);
        }

        // Header row for timeline index 0; its fields carry the name, description, distance, pin
        // count, duration, like and view counters, creator id, journey id and video path for the
        // adapters.
        journeyItem = new Event();
        journeyItem.setVenue(journey.getString("name"));
        if (journey.has("description")) {
            journeyItem.setTicketUrl(journey.getString("description"));
        }
        journeyItem.setWebsite(String.format("%.2f Km", distance));
        journeyItem.setContact(String.format("%s Pins", journey.getNumber("numOfMedia")));
        journeyItem.setDescription(durationText);
        journeyItem.setStartTime(journey.getNumber("likesCounter").longValue());
        journeyItem.setEndTime(journey.getNumber("viewCounter").longValue());
        journeyItem.setCurrency(ViewJourneyActivity.creator.getObjectId());
        journeyItem.setCoverUrl(journey.getObjectId());
        journeyItem.setShareUrl(journey.getString("videoPath"));
        // Tags are set only for a non-empty activity list.
        if (journey.has("activityTypes") && journey.getList("activityTypes").size() > 0) {
            journeyItem.setTags(new ArrayList<String>(journey.getList("activityTypes")));
        }

        // Capacity works as the row kind here: 1 for the start, 5 for the finish, and 2, 3 and 4
        // for image, video and check-in pins from mediaTypeCode.
        startItem = new Event();
        startItem.setCapacity(1);
        startItem.setTitle(journey.getString("startAddress"));
        startItem.setLatitude(startLatLng.latitude);
        startItem.setLongitude(startLatLng.longitude);
        startItem.setType(startString.toString());
        // The start carries 0 in radius, media pins carry their indexNumber and the finish carries
        // the media count plus one.
        startItem.setRadius(0);

        finishItem = new Event();
        finishItem.setCapacity(5);
        finishItem.setTitle(journey.getString("finishAddress"));
        finishItem.setLatitude(finishLatLng.latitude);
        finishItem.setLongitude(finishLatLng.longitude);
        finishItem.setType(endString.toString());

        // Only the header and start rows exist now; loadMedia appends the pins and the finish row.
        timelineItems.add(journeyItem);
        timelineItems.add(startItem);

        timelineRecycler = findViewById(R.id.journey_timeline_recycler);

        // Both adapters hold the same list objects, so later appends show up after
        // notifyDataSetChanged.
        timelineAdapter = new JourneyFeedAdapter(timelineItems, this, displayMetrics, getApplicationContext());
        gridAdapter = new JourneyMediaGridAdapter(this, mediaItems, journeyItem, getApplicationContext());
        linearLayoutManager = new LinearLayoutManager(this);
        timelineRecycler.setLayoutManager(linearLayoutManager);
        timelineRecycler.setItemAnimator(new DefaultItemAnimator());
        timelineRecycler.setAdapter(timelineAdapter);

        // The spacing decoration is added once and stays while the layout switches between list
        // and grid.
        timelineRecycler.addItemDecoration(new GridSpacingItemDecoration(spacing, spanCount));

        // The smooth scroller is reused by the marker click handler to scroll the timeline to a
        // pin's row.
        smoothScroller = new ViewJourneyScroller(ViewJourneyActivity.this, this);
        timelineRecycler.addOnScrollListener(new JourneyScrollListener(this, linearLayoutManager));

        // Queries the journey's like relation for the current user; a match means the user liked
        // it, which marks the header featured and refreshes row 0.
        ParseQuery<ParseObject> query = journey.getRelation("like").getQuery();
        query.whereEqualTo("objectId", ParseUser.getCurrentUser().getObjectId());
        query.getFirstInBackground((object, e) -> {

            // No match arrives as a null object, so an unliked journey only logs and leaves the
            // header unchanged.
            if (object == null) {
                Log.d("score", "The getFirst request failed.");
            } else {
                Log.d("score", "Retrieved the object.");
                journeyItem.setFeatured(true);
                timelineAdapter.notifyItemChanged(0);
            }
        });
    }

    /**
     * Draws the route segments, the start and finish markers and one marker per pin, then fits the
     * camera; it needs the map and, for the pin markers, the finished timeline.
     */
    private void drawRoute() {
        if(!polylinesDrawn) {

            if(googleMap != null) {
                polylinesDrawn = true;
                // Clearing first removes anything already on the map before the single full draw.
                googleMap.clear();

                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                int i, j;
                // Draw journey path
                // First draw path secondary color (at bottom layer)
                for (i = 0; i < polylines.size(); i++) {
                    // Each segment is drawn twice from the same options: a wide outline-coloured
                    // line, then a narrower main-coloured line on top, giving a bordered path.
                    PolylineOptions polylineOptions = new PolylineOptions()
                            .clickable(false)
                            .width(10)
                            .color(ContextCompat.getColor(this, R.color.polylineOutlineColor))
                            .addAll(polylines.get(i));
                    googleMap.addPolyline(polylineOptions);

                    polylineOptions
                            .color(ContextCompat.getColor(this, R.color.polylineColor))
                            .width(6);
                    googleMap.addPolyline(polylineOptions);
                }

                // The camera bounds cover every point of every segment; the markers are not added
                // to them.
                for (i = 0; i < polylines.size(); i++) {
                    for (j = 0; j < polylines.get(i).size(); j++) {
                        builder.include(polylines.get(i).get(j));
                    }
                }

                // Add start and finish marker
                MarkerOptions startMarker = new MarkerOptions()
                        .position(startLatLng)
                        .icon(startMarkerIcon)
                        .anchor(0.5f, 0.5f)
                        .title(journey.getString("startAddress"));

                MarkerOptions finishMarker = new MarkerOptions()
                        .position(finishLatLng)
                        .icon(finishMarkerIcon)
                        .anchor(0.5f, 0.5f)
                        .title(journey.getString("finishAddress"));

                // Markers are tagged with their timeline row so a click can find that row's index.
                googleMap.addMarker(startMarker).setTag(startItem);
                googleMap.addMarker(finishMarker).setTag(finishItem);

                // Running from index 2 up to the next-to-last row skips the header, the start and
                // the finish; with header, start, three pins and finish (six rows), k takes 2, 3
                // and 4.
                for (int k = 2; k < this.timelineItems.size()-1; k++) {
                    Event timelineItem = this.timelineItems.get(k);
                    // Capacity 2, 3 or 4 picks the image, video or check-in icon; pins are
                    // anchored at their bottom centre, unlike the centred start and finish
                    // markers.
                    if (timelineItem.getCapacity() == 2) {
                        MarkerOptions imageMarker = new MarkerOptions()
                                .position(timelineItem.getLatLng())
                                .icon(imageMarkerIcon)
                                .anchor(0.5f, 1.0f);
                        googleMap.addMarker(imageMarker).setTag(timelineItem);
                    }

                    else if (timelineItem.getCapacity() == 3) {
                        MarkerOptions videoMarker = new MarkerOptions()
                                .position(timelineItem.getLatLng())
                                .icon(videoMarkerIcon)
                                .anchor(0.5f, 1.0f);
                        googleMap.addMarker(videoMarker).setTag(timelineItem);
                    }

                    else if (timelineItem.getCapacity() == 4) {
                        MarkerOptions checkinMarker = new MarkerOptions()
                                .position(timelineItem.getLatLng())
                                .icon(checkinMarkerIcon)
                                .anchor(0.5f, 1.0f);
                        googleMap.addMarker(checkinMarker).setTag(timelineItem);
                    }
                }

                LatLngBounds bounds = builder.build();
                int padding = (int) (getResources().getDisplayMetrics().widthPixels * 0.05); // offset from edges of the map 5% of screen

                // The bounds are fitted into an area as wide as the screen and as tall as the
                // scrolling bar dimension; with a 1080 px wide screen the padding is 54 px.
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                int offsetDimension = (int) getResources().getDimension(R.dimen.scrolling_bar_height);

                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, screenWidth, offsetDimension, padding);
                googleMap.moveCamera(cu);

                // Returning true consumes the click so the map's default marker behaviour does not
                // run; the timeline scrolls only while the feed adapter, not the grid, is showing.
                googleMap.setOnMarkerClickListener(marker -> {
                    if (timelineRecycler.getAdapter() instanceof JourneyFeedAdapter) {
                        smoothScroller.setTargetPosition(this.timelineItems.indexOf(marker.getTag()));
                        linearLayoutManager.startSmoothScroll(smoothScroller);
                    }
                    return true;
                });
            }
        }
    }

    /**
     * Shows the up arrow and the journey name, or an empty title when no named journey is loaded.
     */
    final void showActionBarTitle() {
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        if(journey != null && journey.has("name")) {
            actionBar.setTitle(journey.getString("name"));
        } else {
            actionBar.setTitle("");
        }
    }

    /**
     * Switches the flipper between video (child 0) and map (child 1), pausing the player when
     * leaving the video and restarting it when returning; with no dashPath the map stays shown.
     */
    private void toggleMedia() {
        // reset the selected pin
        selectedIndex = -1;

        int index = viewFlipper.getDisplayedChild();

        if (index == 0) {
            toggleButton.setImageResource(R.drawable.ic_video_toggle);
            VideoPlayer.getInstance().pause();
            viewFlipper.showNext();
        }

        else if (index == 1) {
            if(dashPath != null) {
                toggleButton.setImageResource(R.drawable.ic_map_toggle_96);
                if(dashPath != null && playerView != null) {
                    VideoPlayer.getInstance().play(ViewJourneyActivity.this, Uri.parse(dashPath), Uri.parse(videoPath), getPlaybackType(journey), playerView, false);
                    VideoPlayer.getInstance().resume();
                }
                viewFlipper.showPrevious();
            }
        }
    }

    /**
     * Releases the shared player before finishing so playback does not outlive the screen.
     */
    @Override
    public void onBackPressed() {
        VideoPlayer.getInstance().release();
        finish();
    }

    /**
     * One handler for all wired buttons; the quality button is registered only by getPlaybackType
     * when a dash path exists.
     */
    @Override
    public void onClick(View clickedView) {
        switch (clickedView.getId()) {
            case R.id.toggle:
                toggleMedia();
                break;
            case R.id.quality:
                VideoPlayer.getInstance().showQualityDialog(this);
                break;
            case R.id.expand:
                openFullscreen();
                break;
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When Play services are unavailable the method returns before setting the layout, leaving
        // every view field null.
        if (!AppUtils.checkPlayServices(this, 500)) {
            isCompatible = false;
            return;
        }

        setContentView(R.layout.activity_view_journey);

        // Make screen stay awake
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initViews();
        shouldGoUp = getIntent().getBooleanExtra("shouldGoUp", false);
    }

    /**
     * Unregisters from the event bus that onStart registered with, only if still registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Stores the map and hides its built-in controls, then draws the route if the media has
     * already loaded; otherwise the media callback draws it.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false); // Don't show GMaps default buttons on bottom right of Maps

        // Without either location permission the method returns early and skips
        // setMyLocationEnabled, which requires one of them.
        if (ContextCompat.checkSelfPermission(ViewJourneyActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(ViewJourneyActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The route does not need location access
            if (isDataLoaded) {
                drawRoute();
            }
            return;
        }

        googleMap.setMyLocationEnabled(false);

        // The route can only be drawn once the media has been loaded
        if (isDataLoaded) {
            drawRoute();
        }
    }

    /**
     * Each event flips the list between the feed and the three-column grid, building a new adapter
     * for the side being shown; it runs on the main thread because it touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaLayoutSwitchEvent(MediaLayoutSwitchEvent event) {
        if (timelineRecycler.getAdapter() instanceof JourneyFeedAdapter) {
            gridAdapter = new JourneyMediaGridAdapter(this, mediaItems, journeyItem, getApplicationContext());
            timelineRecycler.setLayoutManager(gridLayoutManager);
            timelineRecycler.setAdapter(gridAdapter);
        } else {
            timelineAdapter = new JourneyFeedAdapter(timelineItems, this, displayMetrics, getApplicationContext());
            timelineRecycler.setLayoutManager(linearLayoutManager);
            timelineRecycler.setAdapter(timelineAdapter);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Pauses the map fragment and the shared player when the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mapFragment != null) {
            mapFragment.onPause();
        }

        VideoPlayer.getInstance().pause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Skipped entirely when the compatibility check failed, since the views were never built.
        if(!isCompatible) {
            return;
        }

        if (mapFragment != null) {
            mapFragment.onResume();
        }

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // For a 1080 px wide screen this gives a player 607 px tall.
        int playerHeight = (int) (screenWidth * 0.56206088993); // 16:9 aspect ratio
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, playerHeight);
        playerView.setLayoutParams(layoutParams);

        // Restarts playback on each resume while the video child is showing; with no video but
        // attached content, it hides the toggle and moves to the map as the fetch callback does.
        if(dashPath != null && playerView != null && viewFlipper.getDisplayedChild() == 0) {
            VideoPlayer.getInstance().play(ViewJourneyActivity.this, Uri.parse(dashPath), Uri.parse(videoPath), getPlaybackType(journey), playerView, false);
            VideoPlayer.getInstance().resume();
        } else if (viewFlipper.getDisplayedChild() == 0 && extras.getBoolean("contentAttached")) {
            toggleButton.setVisibility(View.INVISIBLE);
            toggleMedia();
        }
    }

    /**
     * Registers for MediaLayoutSwitchEvent while started; the check avoids registering twice.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Calls the cloud function that increments the view counter and logs a view event with the
     * journey id, name and viewer's username; it reads the static journey, so that must be set
     * first.
     */
    private void recordView(String objectId) {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("journeyId", objectId);
        ParseCloud.callFunctionInBackground("incrementJourneyView", params, new ViewCounterCallback(this));

        AppEventsLogger facebookEventLogger = AppEventsLogger.newLogger(this);
        Bundle parameters = new Bundle();
        parameters.putString("JOURNEY_VIEWED", objectId);
        parameters.putString("JOURNEY_NAME", journey.getString("name"));
        parameters.putString("JOURNEY_VIEWER", ParseUser.getCurrentUser().getUsername());
        facebookEventLogger.logEvent("VIEW_JOURNEY", 1.0, parameters);
    }

    /**
     * Fetches the journey's media pins, turns each into a timeline row and grid items, appends the
     * finish row, then refreshes both adapters and tries to draw the route.
     */
    private void loadMedia() {

        int mediaQueryLimit;
        // The query limit comes from remote config, with 500 used when the key is absent.
        if (ParseConfig.getCurrentConfig().getNumber("PinQueryLimit") == null) {
            mediaQueryLimit = 500;
        } else {
            mediaQueryLimit = ParseConfig.getCurrentConfig().getNumber("PinQueryLimit").intValue();
        }

        ParseQuery<ParseObject> query = new ParseQuery<>("Media");
        query.whereEqualTo("belongsTo", ParseObject.createWithoutData("Journeys", journey.getObjectId()));
        // Ascending indexNumber keeps the timeline rows in indexNumber order.
        query.orderByAscending("indexNumber");
        query.setLimit(mediaQueryLimit);

        query.findInBackground((mediaObjects, e) -> {
            if (e == null) {
                if (mediaObjects.size() != 0) {
                    for (ParseObject singleMedia : mediaObjects) {
                        Event timelineItem = new Event();
                        timelineItem.setTitle(singleMedia.has("place") ? singleMedia.getString("place") : null);
                        timelineItem.setOrganizer(singleMedia.has("vicinity") ? singleMedia.getString("vicinity") : null);
                        timelineItem.setSortKey(singleMedia.has("placeId") ? singleMedia.getString("placeId") : null);
                        timelineItem.setCategory(singleMedia.has("text") ? singleMedia.getString("text") : null);
                        // Each media needs a location, which becomes both the row's position and
                        // its marker position.
                        timelineItem.setLatitude(singleMedia.getParseGeoPoint("location").getLatitude());
                        timelineItem.setLongitude(singleMedia.getParseGeoPoint("location").getLongitude());
                        timelineItem.setCapacity(mediaTypeCode(singleMedia.getString("type")));
                        timelineItem.setHashtag(singleMedia.getString("type"));
                        timelineItem.setRadius(singleMedia.getNumber("indexNumber").intValue());

                        /* PHOTOS THAT OWNS A PIN ON MAP
                        * add all of them to the timeline
                        * */
                        String[] photos = new String[singleMedia.getList("content").size()];
                        // The content list is copied into an array sized to match it.
                        photos = singleMedia.getList("content").toArray(photos);
                        timelineItem.setPhotos(photos);

                        // A thumbnail file's URL takes priority over a stored thumbnail string.
                        if (singleMedia.has("thumbnail_file")) {
                            timelineItem.setSummary(singleMedia.getParseFile("thumbnail_file").getUrl());
                        } else if (singleMedia.has("thumbnail")) {
                            timelineItem.setSummary(singleMedia.getString("thumbnail"));
                        }

                        // createTime is preferred, with the server createdAt as the fallback.
                        CharSequence createdTime = singleMedia.has("createTime") ? DateUtils.getRelativeDateTimeString(this, singleMedia.getDate("createTime").getTime(), DateUtils.SECOND_IN_MILLIS, DateUtils.DAY_IN_MILLIS, 0) : DateUtils.getRelativeDateTimeString(this, singleMedia.getCreatedAt().getTime(), DateUtils.SECOND_IN_MILLIS, DateUtils.DAY_IN_MILLIS, 0);
                        timelineItem.setType(createdTime.toString());

                        // Grid items are added for every media, including those of unknown type.
                        mediaItems.addAll(MediaItem.fromEvent(timelineItem));
                        // A pin of no known type has no timeline row to show it in.
                        if (timelineItem.getCapacity() != -1) timelineItems.add(timelineItem);
                    }
                }

                // Runs even when no media came back, so after a successful query the timeline ends
                // with the finish row; with 4 media its radius is 5.
                finishItem.setRadius(mediaObjects.size()+1);
                timelineItems.add(finishItem);

                gridAdapter.notifyDataSetChanged();
                timelineAdapter.notifyDataSetChanged();
                // The flag is set before drawRoute so that a map arriving later also draws in
                // onMapReady.
                isDataLoaded = true;
                drawRoute();

            } else {
                // On failure the finish row is not added and isDataLoaded stays false, so
                // onMapReady never draws the route.
                e.printStackTrace();
                Log.d("ViewJourneyActivity", "Error occured: " + e);
            }
        });
    }

    /**
     * An unknown or missing type gives -1; loadMedia leaves such a pin out of the timeline, so
     * drawRoute places no pin for it.
     */
    private int mediaTypeCode(String type) {
        if (type == null) return -1;
        switch (type) {
            case "VIDEO":
                return 3;
            case "IMAGE":
                return 2;
            case "CHECKIN":
                return 4;
            default:
                return -1;
        }
    }

    /**
     * Returns 2 for a dash stream, 1 for a plain video path and -1 otherwise, and in the dash case
     * also shows the quality button and wires it to onClick.
     */
    private int getPlaybackType(ParseObject journey) {
        if (journey == null) {
            return -1;
        }

        if (journey.has("dashPath") && journey.getString("dashPath").length() > 0) {
            findViewById(R.id.quality).setVisibility(View.VISIBLE);
            findViewById(R.id.quality).setOnClickListener(this);
            return 2;
        } else if (journey.has("videoPath")) {
            return 1;
        } return -1;
    }

}
