/*
 * Coordinates three parties: the UI thread for views and the map, a private looper thread
 * (mHandler) for provider queries and SegmentRenderer work, and the GPS service behind
 * GpsServiceManager. Service broadcasts arrive while the screen is resumed and go to
 * applyLoggingState, which loads the recorded track when its id differs from the one shown.
 * Showing a track registers observers on its segments and media; each new segment gets a
 * SegmentRenderer, and only the last segment's waypoints are observed. Map changes from the looper
 * go back through runOnUiThread, and addMarker blocks the looper until the UI thread has created
 * the marker.
 */
package com.galletor.traverous.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.esafirm.imagepicker.features.ImagePicker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.galletor.traverous.database.TrackContract;
import com.galletor.traverous.receivers.LocationReceiver;
import com.galletor.traverous.receivers.LoggingStateReceiver;
import com.galletor.traverous.services.GPSService;
import com.galletor.traverous.services.GpsServiceManager;
import com.parse.ParseUser;
import com.traverous.R;

import app.map.MapController;
import app.model2.Moment;
import app.tracking.AnalyticsTracker;
import app.tracking.AppUtils;
import app.tracking.LocationSettingsHelper;
import app.tracking.MarkerContextCallback;
import app.tracking.PinMediaHandler;
import app.tracking.ReminderScheduler;
import app.tracking.SegmentRenderer;
import app.tracking.SignalStrength;

import lib.overlay.widget.ShowcaseQueue;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.Semaphore;

/**
 * The GPS recording screen: a map with the journey's route and pinned media, START/PAUSE/RESUME and
 * STOP buttons, a trip reminder button and a bottom sheet to pin a photo, a video, gallery media or
 * a check-in. Recording itself runs in GPSService, reached through GpsServiceManager; this screen
 * follows the service's broadcasts and the provider's changes to the track it shows. Provider
 * work and route loading run on a looper thread of its own (mHandler); map work on the UI thread.
 * STOP, once confirmed, opens the journey in ScrollingActivity.
 */
public class TrackingActivity extends BaseToolbarActivity implements OnMapReadyCallback, MapController,
        GoogleMap.OnMarkerClickListener, View.OnClickListener,
        PinMediaHandler.CheckinListener, LocationSettingsHelper.LocationResultListener,
        ReminderScheduler.ReminderListener, MarkerContextCallback.DeleteListener,
        LocationReceiver.LocationListener, LoggingStateReceiver.LoggingStateListener {

    static final String TAG = "RT.TrackingActivity";

    /**
     * Activity request codes; onLocationEnabled also checks for REQUEST_LOCATION_SETTINGS.
     */
    static final int REQUEST_PHOTO = 1;
    static final int REQUEST_VIDEO = 2;
    static final int REQUEST_LOCATION_SETTINGS = 3;
    static final int REQUEST_VIDEO_PICK = 5;
    static final int REQUEST_PLACE = 7;
    /**
     * Permission request codes passed to locationHelper.checkPermission; only a granted
     * PERMISSION_LOCATION moves on to the location settings check.
     */
    static final int PERMISSION_STORAGE = 1000;
    static final int PERMISSION_LOCATION = 2000;
    static final int PERMISSION_CAMERA = 4000;

    /** The looper thread's handler: provider queries, route and marker loads, pins. */
    Handler mHandler;
    GoogleMap googleMap;
    /**
     * Volatile because onMapReady sets it on the UI thread and renderSegmentsIfNeeded reads it on
     * the looper thread.
     */
    volatile boolean mapReady;
    BitmapDescriptor imageMarkerIcon;
    BitmapDescriptor videoMarkerIcon;
    BitmapDescriptor checkinMarkerIcon;
    BitmapDescriptor locationMarkerIcon;
    /**
     * The moving position marker; it is set to null whenever the map is cleared for another track.
     */
    Marker locationMarker;

    /** Camera, gallery and check-in picking. */
    PinMediaHandler galleryPicker;
    PinMediaManager pinMediaManager;
    GpsServiceManager trackingService;

    /** The START/PAUSE and STOP controls. */
    View recordButton;
    Button startButton;
    Button stopButton;
    FloatingActionButton reminderButton;
    FloatingActionButton pinButton;
    BottomSheetHandler bottomSheetHandler;
    /**
     * True while the service is logging or paused; STOP opens its dialog only when this is set.
     */
    boolean tracking;
    ShowcaseQueue showcaseSequence;

    /** The track shown, its last segment and that segment's renderer (written on the looper thread). */
    volatile long trackId = -1;
    Uri trackUri;
    Uri segmentUri;
    /**
     * -1 until renderSegmentsIfNeeded finds a segment; it is compared there to spot a new last
     * segment.
     */
    long currentSegmentId = -1;
    SegmentRenderer currentSegment;

    /**
     * One renderer per segment id. Only the looper thread fills or clears it; onDestroy only
     * closes the renderers' cursors.
     */
    private final Map<Long, SegmentRenderer> segmentRenderers = new LinkedHashMap<>();
    /**
     * Taken from loadTrack's flag and applied only to the renderer of whichever segment is last
     * when renderers are created.
     */
    private boolean animateToLast;
    private ContentObserver segmentsObserver;
    private ContentObserver waypointsObserver;
    private ContentObserver mediasObserver;
    private LocationReceiver locationReceiver;
    private LoggingStateReceiver loggingStateReceiver;
    private LocationSettingsHelper locationHelper;
    private MarkerContextCallback markerContextCallback;
    private Marker selectedMarker;
    private ImageView gpsSignalView;
    private Location lastLocation;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tracking;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showBackTitle(getString(R.string.tracking_title));

        // onCreate waits here for a permit from the semaphore handed to ActivityLooperThread, and
        // only then builds the observers below with mHandler.
        Semaphore ready = new Semaphore(0);
        ActivityLooperThread looperThread = new ActivityLooperThread(this, "TrackingActivityLooper", ready);
        // A daemon thread does not keep the process alive; onDestroy also quits its looper itself.
        looperThread.setDaemon(true);
        looperThread.start();
        ready.acquireUninterruptibly();

        // The observers are built with mHandler but registered only once a track is shown.
        segmentsObserver = new TrackSegmentsObserver(this, mHandler);
        waypointsObserver = new SegmentWaypointObserver(this, mHandler);
        mediasObserver = new TrackMediasObserver(this, mHandler);
        locationReceiver = new LocationReceiver(this);
        loggingStateReceiver = new LoggingStateReceiver(this);

        recordButton = findViewById(R.id.record_button);
        startButton = findViewById(R.id.start_button);
        stopButton = findViewById(R.id.stop_button);
        reminderButton = findViewById(R.id.reminder_button);
        pinButton = findViewById(R.id.pin_media_button);
        gpsSignalView = findViewById(R.id.gps_signal);
        for (int id : new int[]{R.id.start_button, R.id.stop_button, R.id.reminder_button, R.id.pin_media_button,
                R.id.get_current_location, R.id.pin_photo, R.id.pin_video, R.id.pin_gallery, R.id.pin_checkin}) {
            findViewById(id).setOnClickListener(this);
        }
        // The pin button starts hidden; applyLoggingState shows it only while recording.
        pinButton.hide();

        galleryPicker = new PinMediaHandler(this);
        pinMediaManager = new PinMediaManager(this);
        locationHelper = new LocationSettingsHelper(this);
        bottomSheetHandler = new BottomSheetHandler(this, findViewById(R.id.pin_media_sheet));
        markerContextCallback = new MarkerContextCallback(this);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        trackingService = new GpsServiceManager(this);
        // The service manager is given a RestoreStateRunnable at startup; shutdown in onDestroy is
        // its counterpart.
        trackingService.startup(new RestoreStateRunnable(this));

        // Opened from a tracking notification: its data is the recorded track's row.
        Uri data = getIntent().getData();
        if (data != null) {
            // With animation on, the camera follows the newest point of the track's last segment.
            loadTrack(ContentUris.parseId(data), true);
        }

        AnalyticsTracker.getInstance(this).logEvent(this, "track_opened", null);
        // Posted so the tutorial runs after the record button has been laid out.
        recordButton.post(new TrackingTutorialRunnable(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receivers are active only between onResume and onPause; state changes missed in
        // between are picked up by the query below.
        registerLocalReceiver(locationReceiver, GPSService.ACTION_LOCATION);
        registerLocalReceiver(loggingStateReceiver, GPSService.ACTION_LOGGING_STATE);
        // The journey may have been paused or stopped from the notification meanwhile.
        int state = trackingService.getLoggingState();
        // UNKNOWN leaves the buttons as they are.
        if (state != GpsServiceManager.UNKNOWN) {
            onLoggingStateChanged(state);
        }
    }

    @Override
    protected void onPause() {
        unregisterReceiver(locationReceiver);
        unregisterReceiver(loggingStateReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ContentResolver resolver = getContentResolver();
        // The observers are removed first, so no change is delivered for renderers whose cursors
        // are being closed.
        resolver.unregisterContentObserver(segmentsObserver);
        resolver.unregisterContentObserver(waypointsObserver);
        resolver.unregisterContentObserver(mediasObserver);
        trackingService.shutdown();
        for (SegmentRenderer renderer : segmentRenderers.values()) {
            renderer.closeCursors();
        }
        // quitSafely runs the messages already due and then ends the looper thread; later posts to
        // mHandler are not run.
        mHandler.getLooper().quitSafely();
        super.onDestroy();
    }

    private void registerLocalReceiver(android.content.BroadcastReceiver receiver, String action) {
        IntentFilter filter = new IntentFilter(action);
        // From API 33 the export flag can be given; RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps away from these receivers.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    // region map

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        mapReady = true;
        imageMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_image_marker);
        videoMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_video_marker);
        checkinMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_checkin_marker);
        locationMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_tracking_marker_drop);
        googleMap.setOnMarkerClickListener(this);
        // A location broadcast received before the map was ready is used first, and the service's
        // last fix otherwise.
        Location last = lastLocation != null ? lastLocation : trackingService.getLastLocation();
        if (last != null) {
            // Run in place because onMapReady is already on the UI thread; true moves the camera
            // to the point.
            new UpdateLocationMarkerTask(this, new LatLng(last.getLatitude(), last.getLongitude()), true).run();
        }
        // A track loaded before the map was ready returned early in renderSegmentsIfNeeded; this
        // call draws it now.
        renderSegmentsIfNeeded();
    }

    /**
     * Shows a stored track: watches its segments and media and draws each segment. The boolean
     * says whether the camera follows the last segment's newest point.
     */
    void loadTrack(final long id, final boolean animate) {
        // -1 is the no-track value, so nothing is loaded.
        if (id == -1) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showTrack(id, animate);
            }
        });
    }

    /** On the looper thread. */
    private void showTrack(long id, boolean animate) {
        // For the same track no observers or renderers are rebuilt; only segments that appeared in
        // the meantime get renderers.
        if (id == trackId) {
            renderSegmentsIfNeeded();
            return;
        }
        ContentResolver resolver = getContentResolver();
        resolver.unregisterContentObserver(segmentsObserver);
        resolver.unregisterContentObserver(waypointsObserver);
        resolver.unregisterContentObserver(mediasObserver);
        for (SegmentRenderer renderer : segmentRenderers.values()) {
            renderer.closeCursors();
        }
        segmentRenderers.clear();
        currentSegment = null;
        currentSegmentId = -1;
        segmentUri = null;
        // The clear is posted to the UI thread without waiting for it. Polylines and markers for
        // the new track are also posted there afterwards, so they run after the clear and land on
        // the empty map.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (googleMap != null) {
                    googleMap.clear();
                    locationMarker = null;
                }
            }
        });

        trackId = id;
        trackUri = ContentUris.withAppendedId(TrackContract.CONTENT_URI, id);
        animateToLast = animate;
        // Segments are observed without descendants (false) and media with descendants (true);
        // waypoints are observed separately, for the current segment only.
        resolver.registerContentObserver(Uri.withAppendedPath(trackUri, "segments"), false, segmentsObserver);
        resolver.registerContentObserver(Uri.withAppendedPath(trackUri, "media"), true, mediasObserver);
        renderSegmentsIfNeeded();
    }

    /**
     * Gives every segment of the track that has none yet a renderer (which loads its route and
     * markers) once the map is there, and makes the last segment the current one, whose waypoints
     * are watched.
     */
    void renderSegmentsIfNeeded() {
        // This is also called from the UI thread, in onMapReady, so it posts itself to keep
        // segmentRenderers and the provider queries on the looper thread.
        if (Looper.myLooper() != mHandler.getLooper()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    renderSegmentsIfNeeded();
                }
            });
            return;
        }
        // The map or the track can arrive first; whichever comes second starts the drawing.
        if (trackUri == null || !mapReady) {
            return;
        }
        Uri segmentsUri = Uri.withAppendedPath(trackUri, "segments");
        List<Long> segmentIds = new ArrayList<>();
        // Ids are read in ascending order, and the last one is taken as the newest segment.
        Cursor cursor = getContentResolver().query(segmentsUri, new String[]{"_id"}, null, null, "_id ASC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    segmentIds.add(cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }
        for (int i = 0; i < segmentIds.size(); i++) {
            long id = segmentIds.get(i);
            if (!segmentRenderers.containsKey(id)) {
                // Example: ids [4, 7, 9] on a first load with animation give only segment 9 a
                // following camera. If segment 11 appears later, it is new and last, so it follows
                // too while animateToLast stays true.
                boolean last = i == segmentIds.size() - 1;
                SegmentRenderer renderer = new SegmentRenderer(this, ContentUris.withAppendedId(segmentsUri, id),
                        last && animateToLast, true, mHandler);
                segmentRenderers.put(id, renderer);
                renderer.requestRouteRefresh();
                renderer.requestMarkerRefresh();
            }
        }
        if (!segmentIds.isEmpty()) {
            long lastId = segmentIds.get(segmentIds.size() - 1);
            // When the last segment changes, the waypoint observer moves from the old segment to
            // the new one.
            if (lastId != currentSegmentId) {
                currentSegmentId = lastId;
                currentSegment = segmentRenderers.get(lastId);
                segmentUri = ContentUris.withAppendedId(segmentsUri, lastId);
                ContentResolver resolver = getContentResolver();
                resolver.unregisterContentObserver(waypointsObserver);
                resolver.registerContentObserver(Uri.withAppendedPath(segmentUri, "waypoints"), false, waypointsObserver);
            }
        }
    }

    /** New waypoints in the current segment: its route is loaded again. */
    void refreshWaypoints() {
        if (currentSegment != null) {
            currentSegment.requestRouteRefresh();
        }
    }

    /** Adds a media marker on the UI thread and waits for it. */
    @Override
    public Marker addMarker(Moment momentCard) throws ExecutionException, InterruptedException {
        // A FutureTask lets the looper thread wait for the marker. On the UI thread it runs in
        // place, because waiting there for a task posted to that same thread would never end.
        FutureTask<Marker> task = new FutureTask<>(new CreateMediaMarkerTask(this, momentCard));
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            runOnUiThread(task);
        }
        // get blocks the calling thread until the UI thread has run the task, and rethrows any
        // failure as ExecutionException.
        return task.get();
    }

    /** Puts the location marker on the point; an animated move also brings the camera there. */
    @Override
    public void moveCamera(LatLng latLng, boolean isAnimateCapture) {
        runOnUiThread(new UpdateLocationMarkerTask(this, latLng, isAnimateCapture));
    }

    /** Draws a segment's route: its first drawing adds a polyline, later ones move its points. */
    @Override
    public void drawRoute(List<LatLng> points, final SegmentRenderer child) {
        // A copy is taken so the UI thread draws a snapshot, while the caller is free to keep
        // changing its own list.
        final List<LatLng> copy = new ArrayList<>(points);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (child.polyline != null) {
                    child.polyline.setPoints(copy);
                } else {
                    new AddPolylineTask(TrackingActivity.this, copy, child).run();
                }
            }
        });
    }

    @Override
    public Context getContext() {
        return this;
    }

    /** A media marker starts the delete action mode. */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Only markers tagged with a Moment are pins. Other markers, such as the location marker,
        // return false and get the map's default handling.
        if (marker.getTag() instanceof Moment) {
            selectedMarker = marker;
            startSupportActionMode(markerContextCallback);
            return true;
        }
        return false;
    }

    /** Delete was chosen in the marker action mode: asks whether to delete the selected pin. */
    @Override
    public void onDelete() {
        // Without a selected marker there is nothing to delete.
        if (selectedMarker == null) {
            return;
        }
        new MaterialDialog.Builder(this)
                .title(R.string.pin_delete_dialog_title)
                .content(R.string.pin_delete_dialog_info)
                .positiveText(R.string.pin_delete_dialog_positive)
                .negativeText(R.string.pin_delete_dialog_negative)
                .onPositive(new DeletePinDialogCallback(this))
                .show();
    }

    /** Deleting the selected pin was confirmed. */
    void onDeletePinConfirmed() {
        // The selection is taken and cleared first, so a second confirmation finds null and does
        // nothing.
        final Marker marker = selectedMarker;
        selectedMarker = null;
        if (marker == null) {
            return;
        }
        final Moment media = (Moment) marker.getTag();
        // The marker disappears at once on the UI thread, and its row is deleted later on the
        // looper thread.
        marker.remove();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                media.deleteFromDatabase(TrackingActivity.this);
            }
        });
    }

    // endregion

    // region recording

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.start_button) {
            onStartPressed();
        } else if (id == R.id.stop_button) {
            // Without an active recording, STOP does nothing.
            if (tracking) {
                new MaterialDialog.Builder(this)
                        .title(R.string.tracking_stop_title)
                        .content(R.string.tracking_stop_text)
                        .positiveText(R.string.tracking_stop_positive)
                        .negativeText(R.string.cancel)
                        .onPositive(new StopTrackingDialogCallback(this))
                        .show();
            }
        } else if (id == R.id.reminder_button) {
            new ReminderScheduler(this).showReminderDialog();
        } else if (id == R.id.pin_media_button) {
            bottomSheetHandler.show();
        } else if (id == R.id.get_current_location) {
            // Uses the newest broadcast fix, or else the service's last location; with neither, a
            // toast says the location is still being searched for.
            Location location = lastLocation != null ? lastLocation : trackingService.getLastLocation();
            if (location != null) {
                new UpdateLocationMarkerTask(this, new LatLng(location.getLatitude(), location.getLongitude()), true).run();
            } else {
                Toast.makeText(this, R.string.tracking_searching_location, Toast.LENGTH_SHORT).show();
            }
        } else {
            onPinOption(id);
        }
    }

    private void onStartPressed() {
        int state = trackingService.getLoggingState();
        // Logging switches to paused and paused to resumed. Any other state goes through the
        // permission and location settings checks, and logging then starts in onLocationEnabled.
        if (state == GPSService.LOGGING) {
            trackingService.pauseGPSLogging();
        } else if (state == GPSService.PAUSED) {
            trackingService.resumeGPSLogging(currentUserId());
        } else if (locationHelper.checkPermission(PERMISSION_LOCATION)) {
            locationHelper.requestLocationSettings(3000, REQUEST_LOCATION_SETTINGS);
        }
        // The buttons are set from whatever state the service reports right after the call.
        applyLoggingState(trackingService.getLoggingState());
    }

    /** Location is on: a new journey starts. */
    @Override
    public void onLocationEnabled(int requestCode) {
        if (requestCode != REQUEST_LOCATION_SETTINGS) {
            return;
        }
        // Starts a new recording for the signed-in user, or with a null id when no one is signed
        // in. The new track is shown once applyLoggingState sees its id.
        trackingService.startGPSLogging(null, currentUserId());
        AnalyticsTracker.getInstance(this).logEvent(this, "track_started", null);
        applyLoggingState(trackingService.getLoggingState());
    }

    @Override
    public void onLocationFailed(int requestCode) {
        Toast.makeText(this, R.string.tracking_location_needed, Toast.LENGTH_LONG).show();
    }

    /** STOP was confirmed: the journey ends and opens for review. */
    void onStopConfirmed() {
        // The shown track is used first; if none is shown, the service's track id is read before
        // stopGPSLogging is called.
        long id = trackId != -1 ? trackId : trackingService.getTrackId();
        trackingService.stopGPSLogging();
        tracking = false;
        AnalyticsTracker.getInstance(this).logEvent(this, "track_stopped", null);
        Intent intent = new Intent(this, ScrollingActivity.class);
        intent.putExtra("trackId", id);
        startActivity(intent);
        // Finishing here means back from ScrollingActivity does not return to the recorder.
        finish();
    }

    @Override
    public void onLoggingStateChanged(int state) {
        applyLoggingState(state);
    }

    /** Buttons follow the service: 1 logging (PAUSE), 2 paused (RESUME), 3 stopped (START). */
    private void applyLoggingState(int state) {
        if (state == GPSService.LOGGING || state == GPSService.PAUSED) {
            tracking = true;
            // The PAUSE, RESUME and START labels are fixed English strings, not resources.
            startButton.setText(state == GPSService.LOGGING ? "PAUSE" : "RESUME");
            stopButton.setTextColor(getResources().getColor(R.color.colorNegativeButton));
            reminderButton.hide();
            // The pin button stays hidden while the sheet is open.
            if (!bottomSheetHandler.isShown()) {
                pinButton.show();
            }
            long recorded = trackingService.getTrackId();
            // When the service records a different track than the one shown, for example one
            // started from the notification, the screen switches to it with the camera following.
            if (recorded != trackId) {
                loadTrack(recorded, true);
            }
        } else if (state == GPSService.STOPPED) {
            tracking = false;
            startButton.setText("START");
            stopButton.setTextColor(getResources().getColor(R.color.colorGrey));
            reminderButton.show();
            pinButton.hide();
            bottomSheetHandler.hide();
        }
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        if (newLocation == null) {
            return;
        }
        // Only the first fix moves the camera; later fixes move just the marker.
        boolean first = lastLocation == null;
        lastLocation = newLocation;
        // The signal icon follows each fix as SignalStrength maps it.
        gpsSignalView.setImageResource(SignalStrength.iconFor(newLocation));
        new UpdateLocationMarkerTask(this, new LatLng(newLocation.getLatitude(), newLocation.getLongitude()), first).run();
    }

    @Override
    public void onReminderSet() {
        Toast.makeText(this, R.string.tracking_reminder_set, Toast.LENGTH_SHORT).show();
    }

    private static String currentUserId() {
        ParseUser user = ParseUser.getCurrentUser();
        // null when no one is signed in; passed on to the service unchanged.
        return user != null ? user.getObjectId() : null;
    }

    // endregion

    // region pins

    /** The sheet's options: photo, video (camera), gallery (images or videos), check-in. */
    private void onPinOption(int id) {
        if (id == R.id.pin_photo) {
            // The camera options need the camera permission. If it is missing, checkPermission
            // asks for it, and nothing is picked until the user taps the option again.
            if (locationHelper.checkPermission(PERMISSION_CAMERA)) galleryPicker.onPinOption(1, null);
        } else if (id == R.id.pin_video) {
            if (locationHelper.checkPermission(PERMISSION_CAMERA)) galleryPicker.onPinOption(2, null);
        } else if (id == R.id.pin_gallery) {
            if (locationHelper.checkPermission(PERMISSION_STORAGE)) {
                new MaterialDialog.Builder(this)
                        .title(R.string.tracking_pin_gallery)
                        .items(getString(R.string.tracking_pin_images), getString(R.string.tracking_pin_videos))
                        .itemsCallback(galleryPicker)
                        .show();
            }
        } else if (id == R.id.pin_checkin) {
            Bundle bundle = new Bundle();
            // The check-in carries the latest fix when there is one; otherwise the bundle is
            // empty.
            if (lastLocation != null) {
                bundle.putParcelable("currentLatlng", new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
            }
            galleryPicker.onPinOption(6, bundle);
        } else {
            // Ids that are not pin options return here, so the sheet stays as it is.
            return;
        }
        // Every handled option closes the sheet, even when a permission request has just started.
        bottomSheetHandler.hide();
    }

    @Override
    public void onCheckin(final String placeInfo, final String status, final String activity) {
        // The check-in pin is stored on the looper thread, like the other pins.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                pinMediaManager.addPin(placeInfo, "CHECKIN", status, activity);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The library recognises its own results, and they go to GalleryPickRunnable on the looper
        // thread before the request code switch is reached.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            mHandler.post(new GalleryPickRunnable(this, data));
            return;
        }
        switch (requestCode) {
            case REQUEST_PHOTO:
                if (resultCode == Activity.RESULT_OK) mHandler.post(new AddImageRunnable(this));
                break;
            case REQUEST_VIDEO:
                // A captured video's path comes from PinMediaHandler.getVideoPath, and a picked
                // video's path from the result intent.
                if (resultCode == Activity.RESULT_OK) addVideoPin(PinMediaHandler.getVideoPath(), true);
                break;
            case REQUEST_VIDEO_PICK:
                if (resultCode == Activity.RESULT_OK) addVideoPin(galleryPicker.getVideoPathFromIntent(data), false);
                break;
            case REQUEST_PLACE:
                galleryPicker.onPlaceResult(resultCode, data);
                break;
            case REQUEST_LOCATION_SETTINGS:
                // The location settings resolution returns here: OK counts as location enabled,
                // and any other result as failure.
                if (resultCode == Activity.RESULT_OK) onLocationEnabled(requestCode);
                else onLocationFailed(requestCode);
                break;
            default:
                break;
        }
    }

    private void addVideoPin(final String path, final boolean captured) {
        if (path == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only a freshly captured file is passed to the media scan.
                if (captured) AppUtils.scanMediaFile(TrackingActivity.this, new File(path));
                pinMediaManager.addPin(path, "VIDEO", "");
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array counts as denied; otherwise every permission must be granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (!granted) {
            Toast.makeText(this, R.string.tracking_permission_denied, Toast.LENGTH_LONG).show();
        } else if (requestCode == PERMISSION_LOCATION) {
            locationHelper.requestLocationSettings(3000, REQUEST_LOCATION_SETTINGS);
        }
    }

    // endregion

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up acts like back, so an open sheet is closed first.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Closes the pin sheet first; leaving the screen keeps a journey recording in the service. */
    @Override
    public void onBackPressed() {
        if (bottomSheetHandler.isShown()) {
            bottomSheetHandler.hide();
        } else {
            super.onBackPressed();
        }
    }
}
