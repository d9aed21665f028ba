/*
 * Lets the user resolve media entries that exceed the per-pin image or video limit, one
 * conflicting entry at a time. startWithMedia seeds the static list before launch. onCreate builds
 * the views and requests the map asynchronously. onMapReady draws the track and a marker for each
 * conflict, then calls showMedia for the current index. While the activity is resumed, MediaItem
 * events from the EventBus either record a selection and enable the next button, or refresh the
 * hint count. Clicking that button writes the selection into the list and the database, then
 * advances to the next entry or finishes with RESULT_OK.
 */
package com.galletor.traverous.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.rd.PageIndicatorView;
import com.traverous.R;

import app.adapters.ConflictMediaAdapter;
import app.adapters.ConflictVideoAdapter;
import app.model.MediaItem;
import app.model2.Album;
import app.model2.GeoInfo;
import app.model2.Moment;
import app.model2.Segment;
import app.model2.Track;
import app.tracking.AppConstants;
import app.tracking.AppUtils;

import im.ene.toro.PlayerSelector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * An Activity class for selecting photo / videos needed when there is a limit exceeded on the total
 * number of images / videos
 */

public class MediaConflictActivity extends AppCompatActivity implements View.OnClickListener,
                                                          GoogleMap.OnMarkerClickListener,
                                                          OnMapReadyCallback {

    /**
     * Static list shared by startWithMedia and the running activity, one entry per conflict. The
     * type of an entry is decided by its thumbnail URL: "IMAGE" entries are treated as single
     * moments, and "VIDEO" entries are cast to Album.
     */
    public static ArrayList<Moment> mediaList;
    /**
     * Marker of the entry on screen, looked up in markersById by showMedia; its position becomes
     * the camera target.
     */
    Marker currentMarker;
    GoogleMap googleMap;
    /**
     * Shared builder: zoom is set once in onCreate, and only the target changes on each showMedia
     * call.
     */
    CameraPosition.Builder cameraBuilder;
    PlayerSelector playerSelector = PlayerSelector.DEFAULT;
    private RecyclerView recyclerMedia;
    /**
     * Image entry currently shown, handed to the removed-media adapter.
     */
    private Moment currentMedia;
    /**
     * Album built from the current video entry's items; the event handler replaces its items, and
     * onClick deletes those that end up not visible.
     */
    private Album videoMediaGroup;
    private PageIndicatorView pageIndicator;
    private SupportMapFragment mapFragment;
    /**
     * Created once in onCreate so every marker reuses the same descriptors.
     */
    private BitmapDescriptor imageMarkerIcon,
                             videoMarkerIcon,
                             startMarkerIcon,
                             finishMarkerIcon;
    private TextView statusText;
    private TextView hintText;
    private RecyclerView videoRecycler;
    private ConflictVideoAdapter videoAdapter;
    private RecyclerView removedMediaRecycler;
    private String imageLimitError;
    private String videoLimitError;
    /**
     * Adapter for the current image conflict.
     */
    private ConflictMediaAdapter removedMediaAdapter = null;
    /**
     * The current moment index being displayed.
     */
    int currentIndex = 0;
    /**
     * Map to hold the conflict markers.
     */
    HashMap<String, Marker> markersById = new HashMap<>();
    /**
     * Set only by a public MediaItem event, and null until one arrives; onClick writes it into
     * mediaList.
     */
    private Moment selectedMedia = null;
    /**
     * One helper for the activity's lifetime: attached to the video list in setupVideoList and
     * detached in onDestroy.
     */
    private final SnapHelper snapHelper = new PagerSnapHelper();
    /**
     * All conflict markers start at 100, and showMedia increments the value before each display so
     * the shown marker outranks earlier ones. Example: the first shown marker gets 101, the next
     * 102.
     */
    private int markerZIndex = 100;

    /**
     * Replaces any previous list with a one-entry list holding a new Moment built from media, so a
     * launch resolves a single conflict. onCreate only substitutes an empty list when this was
     * never called.
     */
    public static void startWithMedia(Moment media) {
        Moment localMedia = new Moment(media);
        mediaList = new ArrayList<>();
        mediaList.add(localMedia);
    }

    @Override
    public void onBackPressed() {
        // Back does not undo anything; it finishes with RESULT_OK, just like the skip and home
        // actions.
        finishWithResult();
    }

    public void finishWithResult() {
        // The result intent carries no extras; the outcome lives in the static mediaList and in
        // the database.
        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);
        finish();
    }


    @Override
    public void onClick(View v) {
        // Only the status text is handled, and showNextButton is the only place that attaches this
        // listener to it.
        int vId = v.getId();
        if (vId == R.id.txt_conflict_status)
        {
            // If the index is already past the end, the activity just finishes.
            if (currentIndex < mediaList.size())
            {
                // Replace the entry with the selected image and update it in the database
                if (mediaList.get(currentIndex).getThumbnailUrl().equals("IMAGE"))
                {
                    // An image entry is replaced by the selection, and the replacement is saved to
                    // the database.
                    mediaList.set(currentIndex, selectedMedia);
                    mediaList.get(currentIndex).updateInDatabase(this);
                }
                // Replace the entry with the selected videos and delete non visible videos in database
                else if (mediaList.get(currentIndex).getThumbnailUrl().equals("VIDEO"))
                {
                    // For a video entry the selection is videoMediaGroup, and its items that are
                    // no longer visible are deleted from the database.
                    mediaList.set(currentIndex, selectedMedia);
                    for (Moment media : videoMediaGroup.getItems())
                    {
                        if (!media.isVisible()) { media.deleteFromDatabase(this); }
                    }
                }
                else
                {
                    // Entries of any other type are swapped without touching the database.
                    mediaList.set(currentIndex, selectedMedia);
                }

                // Advances while entries remain. Example: with 3 entries and index 1, index
                // becomes 2 and is shown; with 1 entry and index 0, the activity finishes.
                if (currentIndex < mediaList.size() - 1)
                {
                    currentIndex = currentIndex + 1;
                    showMedia(currentIndex);
                }
                else
                {
                    finishWithResult();
                }
            }
            else
            {
                finishWithResult();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conflict_media);

        // Set up the toolbar as action bar
        Toolbar toolbar = findViewById(R.id.toolbar_conflict_activity);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so the action bar is available here.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Each limit error string gets its limit value formatted in once; updateHint reuses it.
        imageLimitError = String.format(getResources().getString(R.string.image_pin_limit_error), AppUtils.getImageLimit());
        videoLimitError = String.format(getResources().getString(R.string.video_pin_limit_error), AppUtils.getVideoLimit());

        // Guards against a launch without startWithMedia, so the size call below works on an empty
        // list.
        if (mediaList == null) { mediaList = new ArrayList<>(); }

        recyclerMedia = findViewById(R.id.recycler_conflict_media);
        removedMediaRecycler = findViewById(R.id.recycler_conflict_removed_media);

        pageIndicator = findViewById(R.id.pageIndicatorView);
        // One indicator page per conflict entry; showMedia moves the selection as entries advance.
        pageIndicator.setCount(mediaList.size());
        pageIndicator.setSelection(0);
        statusText = findViewById(R.id.txt_conflict_status);
        hintText = findViewById(R.id.txt_conflict_hint);

        AppUtils.styleBadge(MediaConflictActivity.this,
                            R.color.media_conflict_status_bg,
                            R.color.grey_500,
                            hintText);

        // Draw the layout behind a transparent status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // The layout is drawn under the status bar, so the toolbar and page indicator are
            // pushed down by its height. The version check is needed because setStatusBarColor
            // requires API 21.
            toolbar.setPadding(0, AppConstants.getStatusBarHeight(this), 0, 0);
            ((ConstraintLayout.LayoutParams) pageIndicator.getLayoutParams()).setMargins(0, AppConstants.getStatusBarHeight(this), 0, 0);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                                             | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // Clears the translucent-status flag; while that flag is set, the transparent status
            // bar colour set next has no effect.
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);

        }

        // Set up google maps fragment
        cameraBuilder = new CameraPosition.Builder();
        // Zoom 21 is kept for every camera move because only the target changes later.
        cameraBuilder.zoom(21.0f);

        // Pre-declare bitmap descriptor icons
        imageMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_image_marker);
        videoMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_video_marker);
        startMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_journey_start_drop);
        finishMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_journey_finish_drop);


        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map_conflict_media);
        // Every marker and the first showMedia call wait for onMapReady.
        mapFragment.getMapAsync(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_conflict_activity, menu);

        MenuItem menuItem;
        SpannableString spanText;
        // Recolours each menu title white by wrapping it in a span that covers the whole text.
        for (int i = 0; i < menu.size(); i++) {
            menuItem = menu.getItem(i);
            spanText = new SpannableString(menu.getItem(i).getTitle().toString());
            spanText.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spanText.length(), 0);
            menuItem.setTitle(spanText);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the snap helper so it no longer holds the video recycler view.
        snapHelper.attachToRecyclerView(null);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the map's default marker click behaviour.
        return false;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;// Location permission check.
        // Stops when neither fine nor coarse location is granted; either one is enough. In that
        // case nothing is drawn and showMedia is never called.
        if (ContextCompat
                .checkSelfPermission(this,
                             Manifest.permission.ACCESS_FINE_LOCATION) !=
            PackageManager.PERMISSION_GRANTED
            && ContextCompat
                       .checkSelfPermission(this,
                                    Manifest.permission.ACCESS_COARSE_LOCATION) !=
               PackageManager.PERMISSION_GRANTED)
        {
            // If permission is denied then don't go any further
            return;
        }

        // Remove my location button and compass
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        // Hides the map controls so that only the track and the markers remain.
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.setMyLocationEnabled(false);


        // Add a marker click listener to Google Map
        googleMap.setOnMarkerClickListener(this);

        List<GeoInfo> waypointList;
        List<LatLng> pointList;
        // Draws one polyline for each track segment, built from that segment's waypoints.
        for (Segment segment : Track.getInstance().getSegments())
        {
            waypointList = segment.getWaypoints();
            pointList = new ArrayList<>();
            for (GeoInfo wp : waypointList)
            {
                pointList.add(wp.toLatLng());
            }

            // Draw the polyline.
            PolylineOptions polylineOptions = new PolylineOptions().clickable(false)
                                                                   .width(10)
                                                                   .color(ContextCompat.getColor(this,
                                            R.color.polylineOutlineColor))
                                                                   .addAll(pointList);

            googleMap.addPolyline(polylineOptions);
        }

        // Add journey start marker
        Marker startMarker = googleMap.addMarker(new MarkerOptions().position(Track.getInstance().getStartPoint())
                                                                    .icon(startMarkerIcon)
                                                                    .anchor(0.5f, 0.5f)
                                                                    .title(Track.getInstance().getStartAddress()));
        // The string tags mark the journey endpoints, apart from conflict markers, which are
        // tagged with their Moment.
        startMarker.setTag("Start");
        // Add journey finish marker
        Marker finishMarker = googleMap.addMarker(new MarkerOptions().position(Track.getInstance().getEndPoint())
                                                                     .icon(finishMarkerIcon)
                                                                     .anchor(0.5f, 0.5f)
                                                                     .title(Track.getInstance().getEndAddress()));
        finishMarker.setTag("End");

        // Must run before showMedia, which finds the current marker in markersById.
        addConflictMarkers();

        showMedia(currentIndex);

    }

    /**
     * numRemoved is the count the user currently keeps; over is that count minus the limit. Each
     * call also greys the status text and removes its click listener, which undoes showNextButton.
     */
    private void updateHint(int numRemoved) {
        int over = 0;
        if (mediaList.get(currentIndex).getThumbnailUrl().equals("IMAGE"))
        {
            // Example: with an image limit of 5 and 7 photos, over is 2 and the hint asks the user
            // to remove 2.
            over = numRemoved - AppUtils.getImageLimit();
            hintText.setText(String.format(getResources().getString(R.string.remove_image_conflict), over));
            statusText.setText(imageLimitError);

        }
        else if (mediaList.get(currentIndex).getThumbnailUrl().equals("VIDEO"))
        {
            over = numRemoved - AppUtils.getVideoLimit();
            hintText.setText(String.format(getResources().getString(R.string.remove_video_conflict), over));
            statusText.setText(videoLimitError);
        }

        hintText.setVisibility(View.VISIBLE);
        statusText.setTextColor(getResources().getColor(R.color.colorGrey));
        statusText.setBackgroundColor(getResources().getColor(R.color.media_conflict_status_bg));
        statusText.setOnClickListener(null);

        // Once the count is within the limit, the hint is hidden and the text reads "next". The
        // button is still grey and not clickable until showNextButton runs. Entries of other types
        // keep over at 0 and land here.
        if (over <= 0)
        {
            hintText.setVisibility(View.INVISIBLE);
            statusText.setText(R.string.conflict_next);
        }

    }

    /**
     * This is the only path that makes the status text clickable and shows it in green.
     */
    private void showNextButton() {
        hintText.setVisibility(View.INVISIBLE);
        statusText.setText(R.string.conflict_next);
        statusText.setTextColor(getResources().getColor(R.color.white));
        statusText.setBackgroundColor(getResources().getColor(R.color.green_color));
        statusText.setOnClickListener(MediaConflictActivity.this);
    }

    private void setupRemovedMediaList() {
        // The adapter is built once, for the first image shown; later images reuse it through
        // setConflict. It is given the removed-media view but attached to recyclerMedia.
        removedMediaAdapter = new ConflictMediaAdapter(MediaConflictActivity.this,
                                                       currentMedia,
                                                       findViewById(R.id.recycler_conflict_removed_media));
        LinearLayoutManager layoutManager = new LinearLayoutManager(MediaConflictActivity.this,
                                                                    LinearLayoutManager.HORIZONTAL,
                                                                    false);
        recyclerMedia.setLayoutManager(layoutManager);
        recyclerMedia.setItemAnimator(new DefaultItemAnimator());
        recyclerMedia.setAdapter(removedMediaAdapter);
    }

    private void setupVideoList() {
        // Hides both image lists, then builds a new video adapter from the copied album items on
        // each call.
        recyclerMedia.setVisibility(View.GONE);
        removedMediaRecycler.setVisibility(View.GONE);
        videoAdapter = new ConflictVideoAdapter(MediaConflictActivity.this,
                                                videoMediaGroup.getItems());

        videoRecycler = findViewById(R.id.container_conflict_videos);


        LinearLayoutManager llm = new LinearLayoutManager(videoRecycler.getContext(), LinearLayoutManager.HORIZONTAL,
                                                          false);
        videoRecycler.setLayoutManager(llm);

        videoRecycler.setAdapter(videoAdapter);
        // Snapping makes the horizontal video list move one page at a time; the scroll listener is
        // given the same layout manager.
        snapHelper.attachToRecyclerView(videoRecycler);
        videoRecycler.addOnScrollListener(new ConflictVideoScrollListener(MediaConflictActivity.this
                , llm));

    }

    private void addConflictMarkers() {
        Marker conflictMarker;
        // Image entries get one marker each, and video albums get one marker per item. Markers are
        // keyed by the string form of their position, so a repeated position overwrites the
        // earlier map entry.
        for (Moment item : mediaList)
        {
            switch (item.getThumbnailUrl())
            {
                case "IMAGE":
                    conflictMarker = googleMap.addMarker(new MarkerOptions().position(item.toLatLng())
                                                                            .icon(imageMarkerIcon)
                                                                            .anchor(0.5f, 1.0f)
                                                                            .title(item.getStatus()));
                    conflictMarker.setTag(item);
                    conflictMarker.setZIndex(markerZIndex);
                    markersById.put(String.valueOf(item.getPosition()), conflictMarker);
                    break;

                case "VIDEO":
                    for (Moment vid : ((Album) item).getItems())
                    {
                        conflictMarker = googleMap.addMarker(new MarkerOptions().position(vid.toLatLng())
                                                                                .icon(videoMarkerIcon)
                                                                                .anchor(0.5f, 1.0f)
                                                                                .title(vid.getStatus()));
                        conflictMarker.setTag(vid);
                        conflictMarker.setZIndex(markerZIndex);
                        markersById.put(String.valueOf(vid.getPosition()), conflictMarker);
                    }
                    break;
            }
        }

    }

    /**
     * Delivered on the main thread while registered between onResume and onPause. The isPublic
     * flag decides between taking a selection and only refreshing the hint.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaConflictStatusEvent(MediaItem event) {
        if (event.isPublic && event.kind == MediaItem.MediaKind.IMAGE)
        {
            selectedMedia = event.image;
            showNextButton();
        }
        else if (event.isPublic && event.kind == MediaItem.MediaKind.VIDEO)
        {
            // Relies on videoMediaGroup having been created when showMedia displayed a video
            // entry.
            videoMediaGroup.setItems(event.videos);
            selectedMedia = videoMediaGroup;
            showNextButton();
        }
        else
        {
            // When nothing is public, the kept count is the photo URL count for images, or the
            // selected-video count for videos, and updateHint compares it with the limit.
            int numberVisibleMedia = 0;
            if (event.kind == MediaItem.MediaKind.IMAGE) { numberVisibleMedia = event.image.getPhotoUrls().size(); }
            else { numberVisibleMedia = ConflictVideoAdapter.getSelectedVideos(event.videos).size(); }

            updateHint(numberVisibleMedia);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id)
        {
            // Home and skip both finish with RESULT_OK without applying any pending selection.
            case android.R.id.home:
                finishWithResult();
                break;

            case R.id.action_skip:
                finishWithResult();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Any error from unregistering is ignored so that onPause always reaches super.
        try { EventBus.getDefault().unregister(this); } catch (Throwable t) { }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Registering here means events are only handled while the activity is in the foreground.
        EventBus.getDefault().register(this);
        super.onResume();
    }

    /**
     * Shows the media at the specified index and moves the map to its marker
     *
     * @param index The media index in the array to show on the map
     */
    public void showMedia(int index) {
        // Set up recycler view

        int numSelectedMedia = 0;
        // Image entries are shown through a new Moment constructed from the entry, not the list
        // entry itself; the kept count is its number of photo URLs.
        if (mediaList.get(index).getThumbnailUrl().equals("IMAGE"))
        {
            currentMedia = new Moment(mediaList.get(index));
            currentMarker = markersById.get(String.valueOf(currentMedia.getPosition()));
            numSelectedMedia = currentMedia.getPhotoUrls().size();
            if (removedMediaAdapter == null) { setupRemovedMediaList(); }
            else { removedMediaAdapter.setConflict(currentMedia); }
        }
        else if (mediaList.get(index).getThumbnailUrl().equals("VIDEO"))
        {
            ArrayList<Moment> newArray = new ArrayList<>();
            for (Moment vid : ((Album) mediaList.get(index)).getItems())
            {
                newArray.add(new Moment(vid));
            }

            videoMediaGroup = new Album(newArray);
            // The marker for a video group is its first item's, so the album must contain at least
            // one item.
            Moment vid = new Moment(((Album) mediaList.get(index)).getItems().get(0));
            currentMarker = markersById.get(String.valueOf(vid.getPosition()));
            numSelectedMedia = videoMediaGroup.getItems().size();
            setupVideoList();
        }

        // The hint is refreshed with the initial count for the entry just shown.
        updateHint(numSelectedMedia);

        // Increase the z-index of the current marker so it's always on top
        markerZIndex += 1;
        // The current marker gets the highest z-index so far, which keeps it above all other
        // markers.
        currentMarker.setZIndex(markerZIndex);
        cameraBuilder.target(currentMarker.getPosition());

        // Update the page indicator
        pageIndicator.setSelection(index);

        // Animate the camera to the currentMoment marker
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraBuilder.build()));
    }

    /**
     * Sets or clears the given flag bits in the window attributes. Example: on=false with
     * FLAG_TRANSLUCENT_STATUS removes only that bit and leaves the others.
     */
    public static void setWindowFlag(Activity activity, final int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on)
        {
            winParams.flags |= bits;
        }
        else
        {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

}
