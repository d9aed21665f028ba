/*
 * Drives the screen where a recorded journey is reviewed, edited and published. At startup,
 * onCreate sets up the views and asks for the map, and onMapReady queues a TrackLoadJob. The load
 * event then reaches onTrackDataFetchedEvent, which draws the route, opens the details tab, stores
 * the encoded polylines and only then turns on tab handling. The journey, its media list with
 * synthetic start and end entries, the marker map and the two polyline strings are shared state
 * that the tabs, the conflict badges and uploadJourney all read. Publishing runs publishJourney,
 * then canSubmit, an optional privacy dialog and uploadJourney, which saves a Parse "Journeys"
 * object and marks the local row as syncing.
 */
package com.galletor.traverous.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.birbit.android.jobqueue.JobManager;
import com.cleveroad.audiovisualization.AudioVisualization;
import com.esafirm.imagepicker.features.ImagePicker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.maps.android.PolyUtil;
import com.parse.ParseConfig;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.galletor.traverous.database.TrackContract;
import com.galletor.traverous.ui.BottomNavigationViewEx;
import com.galletor.traverous.ui.DialogUtils;
import com.traverous.R;

import com.afollestad.materialdialogs.MaterialDialog;
import app.adapters.PrivacySpinnerAdapter;
import app.model.CountHolder;
import app.model.ResultPage;
import app.model.UploadOutcome;
import app.model.PinMediaDeletedEvent;
import app.model.IndexHolder;
import app.model.NamedCount;
import app.model.PurchaseRecord;
import app.model.SelectionState;
import app.model.CollectionPosition;
import app.model.TrackFetchFailedEvent;
import app.model.SectionData;
import app.journey.ui.JourneyDetailsFragment;
import app.journey.ui.MusicJourneyFragment;
import app.journey.ui.JourneyOverviewFragment;
import app.model2.GeoInfo;
import app.model2.Moment;
import app.model2.Contact;
import app.model2.Category;
import app.model2.Segment;
import app.model2.Track;
import app.jobs.ImageUploadJob;
import app.jobs.TrackLoadJob;
import app.billing.BillingManager;
import app.tracking.AnalyticsTracker;
import app.tracking.AppUtils;
import app.tracking.LocationSettingsHelper;
import app.tracking.MusicPlayer;
import app.tracking.NetworkMonitor;
import app.tracking.SyncHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ScrollingActivity extends AppCompatActivity
        implements MusicJourneyFragment.OnListFragmentInteractionListener,
        BottomNavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener,
        GoogleMap.OnMarkerClickListener,
        OnMapReadyCallback
{
    /**
     * Request code for feature image picks. It is passed to ImageUploadJob and compared again in
     * onPFileUploadEvent to decide where the uploaded file is stored.
     */
    public static int FEATURE_IMAGE_REQUEST = 102;
    /**
     * Compared with NamedCount.count in onReverseGeocodeFinishEvent; only an event carrying this
     * value starts an upload.
     */
    private final int geocodeRequestCode = 22;
    private String TAG = "ScrollingActivity";
    /**
     * Assigned from the WHOLE load event. Most handlers dereference it, so they rely on that event
     * having arrived first.
     */
    private Track journey;
    private FragmentManager fragmentManager;
    /**
     * Tag of the tab on screen: one of the strings from fragmentTagForId, or empty. The navigation
     * guards, onResume and saveDraftAndExit compare against it.
     */
    private String currentFragmentTag = "";
    /**
     * Becomes null once the submit tab is chosen, because selectNavigationItem clears it and
     * submit installs no fragment.
     */
    private Fragment currentFragment;
    private FrameLayout fragmentContainer;
    private ContentResolver contentResolver;
    private BottomNavigationViewEx bottomNavigation;
    private CollapsingToolbarLayout collapsingToolbar;
    private BottomNavigationItemView navItemOne;
    private BottomNavigationItemView navItemTwo;
    private View conflictViewOne;
    private View conflictViewTwo;
    /**
     * Filled by drawRoute with the waypoints of every segment, in segment order.
     */
    private ArrayList<GeoInfo> trackPoints = new ArrayList<>();
    private MusicPlayer audioPlayer;
    private AudioVisualization visualizerView;
    private View audioPlayerLayout;
    private LocationSettingsHelper locationHelper;
    private BillingManager billingHelper;
    private NetworkMonitor networkHelper;
    private JobManager jobManager;
    private GoogleMap googleMap;
    /**
     * Media markers keyed by String.valueOf of each Moment's position. The start and finish pins
     * are not stored here, so refreshMarkers leaves them on the map.
     */
    private HashMap<String, Marker> markersById = new HashMap<>();
    private BitmapDescriptor imageMarkerIcon;
    private BitmapDescriptor videoMarkerIcon;
    private BitmapDescriptor checkinMarkerIcon;
    private BitmapDescriptor journeyStartIcon;
    private BitmapDescriptor journeyFinishIcon;
    /**
     * All segments encoded with PolyUtil and joined by the delimiter. saveDraftPolylines writes it
     * and uploadJourney splits it, so an upload depends on the WHOLE load having run first.
     */
    private String encodedPolyline;
    private String simplifiedPolyline;
    /**
     * One LatLng list per journey segment, in the order of journey.getSegments(). drawRoute
     * rebuilds it.
     */
    private List<List<LatLng>> polylinePoints = new ArrayList<>();
    /**
     * Synthetic media entries for the two route ends, created in drawRoute from the journey's end
     * points and times.
     */
    private Moment startPoint;
    private Moment endPoint;
    private SupportMapFragment mapFragment;
    /**
     * Cleared when the user declines to add a profile picture, so canSubmit asks only once per
     * activity instance.
     */
    private boolean needsProfilePic = true;
    private int profilePicRequestCode = 101;
    private AppBarLayout appBarLayout;
    private MaterialDialog progressDialog;
    String address;
    /**
     * Tolerance passed to PolyUtil.simplify. It stays 20 for journeys of distance 500 or less and
     * is replaced by the configured value beyond that.
     */
    int simplifyTolerance = 20;
    /**
     * -1 means no journey id was found in the intent or in preferences.
     */
    long trackId = -1L;
    /**
     * Replaces the lower panel with the fragment for the chosen tab and sets map and audio
     * visibility for it. The music tab hides the map with INVISIBLE rather than GONE, so the map
     * keeps its layout space. Submit installs no fragment; it only calls publishJourney, so
     * whatever fragment was showing stays on screen.
     */
    private void selectNavigationItem(int itemId)
    {
        currentFragment = null;
        switch (itemId)
        {
            case R.id.navigation_details:

                currentFragment = JourneyDetailsFragment.newInstance(journey);
                currentFragmentTag = "JourneyDetailsFragment";
                audioPlayerLayout.setVisibility(View.GONE);
                mapFragment.getView().setVisibility(View.VISIBLE);

                break;

            case R.id.navigation_media:

                // Before the overview opens, the start entry takes the journey's description,
                // start address and name, and the end entry takes the end address. Writing them
                // back at index 0 and at the last index keeps those two slots holding the route
                // ends.
                startPoint.setAddress(journey.getDescription());
                startPoint.setTitle(journey.getStartAddress());
                startPoint.setSubtitle(journey.getName());
                endPoint.setTitle(journey.getEndAddress());
                journey.getMedia().set(0, startPoint);
                journey.getMedia().set(journey.getMedia().size() - 1, endPoint);

                currentFragment = JourneyOverviewFragment.newInstance(billingHelper.hasPremiumAccess());
                currentFragmentTag = "JourneyOverviewFragment";
                audioPlayerLayout.setVisibility(View.GONE);
                mapFragment.getView().setVisibility(View.VISIBLE);
                break;

            case R.id.navigation_music:

                currentFragment = MusicJourneyFragment.newInstance(2, billingHelper.hasPremiumAccess());
                currentFragmentTag = "JourneyMusicFragment";
                audioPlayerLayout.setVisibility(View.VISIBLE);
                mapFragment.getView().setVisibility(View.INVISIBLE);
                break;

            case R.id.navigation_submit:

                publishJourney(journey);
                currentFragmentTag = "SubmitFragment";
                break;

        }
        // The panel is swapped only when a tab produced a fragment. The app bar is then expanded
        // again, so the header is open each time a new fragment appears.
        if (currentFragment != null)
        {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.post_journey_fragment_container, currentFragment);
            transaction.commit();
            appBarLayout.setExpanded(true);
        }
        // Audio runs only on the music tab. When checkPermission(5000) reports the permission, the
        // visualizer is attached and the current track loaded. Otherwise the result arrives later
        // under code 5000 in onRequestPermissionsResult. Any other tab pauses playback.
        if (currentFragmentTag.equals("JourneyMusicFragment"))
        {
            if (locationHelper.checkPermission(5000))
            {
                audioPlayer.attachVisualizer();
                audioPlayer.loadTrack(-1, true);
            }

        }
        else
        {
            audioPlayer.pause();
        }

    }
    /**
     * Returns true only when every pre-publish check passes. If profilePic is missing, a dialog is
     * shown and the method returns false at once. Its positive choice opens the gallery with
     * profilePicRequestCode. Its negative choice clears needsProfilePic and calls publishJourney
     * again, which now skips this check. After that, a free account is refused with a toast when
     * checkMediaConflicts or checkMusicConflict reports a conflict; media is checked first.
     */
    private boolean canSubmit()
    {

        if (needsProfilePic && !ParseUser.getCurrentUser().has("profilePic"))
        {
            DialogUtils.showOptionsDialog(this, R.string.complete_profile_dialog_title, R.string.complete_profile_dialog_text, R.string.complete_profile_dialog_positive, R.color.colorPositiveButton, (dialog, which) -> {

                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(photoPickerIntent, profilePicRequestCode);

            }, R.string.complete_profile_dialog_negative, R.color.colorNegativeButton, (dialog, which) -> {
                needsProfilePic = false;
                publishJourney(journey);
            });
            return false;
        }
        // With no current track an empty Contact is passed, so the music check still has an object
        // to inspect.
        Contact track = (audioPlayer.getCurrentTrack() == null) ? new Contact() : audioPlayer.getCurrentTrack();
        billingHelper.checkSubscription();

        if (checkMediaConflicts(journey.getMedia()))
        {
            Toast.makeText(this, "Media limit reached", Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (checkMusicConflict(track))
        {

            Toast.makeText(this, "Custom upload is only available in premium", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;

    }
    /**
     * Save callbacks and bus events can arrive after the activity is gone. The isDestroyed check
     * keeps the dialog from being touched then.
     */
    private void dismissProgress()
    {
        if (isDestroyed())
        {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }
    /**
     * Writes the details form back only when that tab is on screen, because only then is
     * currentFragment a JourneyDetailsFragment. It then stores the selected music in preferences
     * and closes the activity.
     */
    final void saveDraftAndExit()
    {
        if (currentFragmentTag.equals("JourneyDetailsFragment"))
        {
            Track updatedJourney = ((JourneyDetailsFragment) currentFragment).collectTrack();
            journey.updateTrack(this, trackId, updatedJourney.getName(), updatedJourney.getDescription(), updatedJourney
                    .getStartAddress(), updatedJourney.getEndAddress(), updatedJourney.getHashtags(), updatedJourney
                    .getActivityTypes());

        }
        saveMusicPreferences();
        Toast.makeText(this, "Saved as draft!", Toast.LENGTH_LONG).show();
        finish();

    }
    /**
     * Must run after setContentView because it looks up views from the layout. It registers on
     * EventBus and shows the progress dialog before getMapAsync. The events that follow the map
     * load can therefore be received, and the dialog stays up until a fetch event dismisses it.
     */
    private void initViews()
    {
        bottomNavigation = findViewById(R.id.btm_navigation);
        // Item 3 gets its own tint selector. Items 1 and 2 are kept as hosts for the badges that
        // checkMediaConflicts and checkMusicConflict add and remove.
        bottomNavigation.setItemTint(3, ContextCompat.getColorStateList(bottomNavigation.getContext(), R.color.selector_submit));
        navItemOne = bottomNavigation.getItemView(1);
        navItemTwo = bottomNavigation.getItemView(2);
        // Two separate badge views are inflated because one view can have only one parent, and
        // each badge sits on a different item.
        conflictViewOne = LayoutInflater.from(this).inflate(R.layout.action_media_conflict, bottomNavigation, false);
        conflictViewTwo = LayoutInflater.from(this).inflate(R.layout.action_media_conflict, bottomNavigation, false);
        appBarLayout = findViewById(R.id.app_bar);
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) (appBarLayout.getLayoutParams());
        AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
        behavior.setDragCallback(new NonDraggableCallback(this));
        layoutParams.setBehavior(behavior);
        appBarLayout.setLayoutParams(layoutParams);
        appBarLayout.addOnOffsetChangedListener(new ScrollingOffsetListener(this));
        networkHelper = new NetworkMonitor(this);
        imageMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_image_marker);
        videoMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_video_marker);
        checkinMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_checkin_marker);
        journeyStartIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_journey_start_drop);
        journeyFinishIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_journey_finish_drop);
        progressDialog = DialogUtils.createTextDialog(this, null, "Fetching journey data...");
        jobManager = TraverousApplication.getInstance().getJobManager();
        contentResolver = getContentResolver();
        fragmentManager = getSupportFragmentManager();
        fragmentContainer = findViewById(R.id.post_journey_fragment_container);
        collapsingToolbar = findViewById(R.id.toolbar_layout);
        EventBus.getDefault().register(this);
        progressDialog.show();
        mapFragment = (SupportMapFragment) (getSupportFragmentManager()).findFragmentById(R.id.mapOverview);
        mapFragment.getMapAsync(this);
        visualizerView = (AudioVisualization) findViewById(R.id.visualizer_view);
        audioPlayerLayout = findViewById(R.id.layoutAudioPlayer);
        // Created after audioPlayerLayout is looked up, because the player receives that layout.
        audioPlayer = new MusicPlayer(this, this, audioPlayerLayout);
    }
    /**
     * Encodes polylinePoints into the two strings and marks the local row as a draft. For three
     * segments A, B and C the loop builds "A__,__B__,__C"; the delimiter is left off the last one.
     * The last index is taken from journey.getSegments(), which matches polylinePoints because
     * drawRoute adds one list per segment. Any exception is printed and stops the method before
     * later steps.
     */
    private void saveDraftPolylines()
    {
        try
        {
            encodedPolyline = "";
            simplifiedPolyline = "";

            // Falls back to 100 when POLYTOLERANCE is missing from the Parse config. The value is
            // used only for journeys longer than 500, in whatever unit getDistance returns.
            int simplificationTolerance = 100;
            if (ParseConfig.getCurrentConfig().getNumber("POLYTOLERANCE") != null)
            {
                simplificationTolerance = ParseConfig.getCurrentConfig().getNumber("POLYTOLERANCE").intValue();
            }

            if (journey.getDistance() > 500d)
            {
                simplifyTolerance = simplificationTolerance;
            }

            // Segments are joined with "__,__" into one string each for the full and the simplified route
            for (int i = 0; i < polylinePoints.size(); i++)
            {
                if (i == journey.getSegments().size() - 1)
                {
                    encodedPolyline = encodedPolyline.concat(PolyUtil.encode(polylinePoints.get(i)));
                    simplifiedPolyline = simplifiedPolyline.concat(PolyUtil.encode(PolyUtil.simplify(polylinePoints.get(i), simplifyTolerance)));

                }
                else
                {
                    encodedPolyline = encodedPolyline.concat(PolyUtil.encode(polylinePoints.get(i)) + "__,__");
                    simplifiedPolyline = simplifiedPolyline.concat(PolyUtil.encode(PolyUtil.simplify(polylinePoints.get(i), simplifyTolerance)) + "__,__");
                }
            }

            // The track id appended to the contract URI addresses that journey's single row.
            Uri entryUri = ContentUris.withAppendedId(TrackContract.CONTENT_URI, journey.getTrackId());

            ContentValues values = new ContentValues();
            values.put("state", "draft");

            values.put("polyline", encodedPolyline);
            values.put("simplifiedPolyline", simplifiedPolyline);
            getContentResolver().update(entryUri, values, null, null);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    /**
     * Stores the current track under the TRACK_MUSIC_* keys. The player must have a current track,
     * because its getters are called on it directly. Null values for the name and artist keys
     * become "Unknown Music" and "Unknown Artist"; other nulls are stored as they are. commit()
     * writes synchronously, so the values are saved before saveDraftAndExit calls finish().
     */
    private void saveMusicPreferences()
    {
        Contact track = audioPlayer.getCurrentTrack();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString("TRACK_MUSIC_ID", track.getName());
        editor.putString("TRACK_MUSIC_NAME", (track.getEmail() == null) ? "Unknown Music" : track.getEmail());
        editor.putString("TRACK_MUSIC_ARTIST", (track.getAvatarUrl() == null) ? "Unknown Artist" : track.getAvatarUrl());
        editor.putString("TRACK_MUSIC_CATEGORY", track.getPhone());
        editor.putString("TRACK_MUSIC_AUDIO_URL", track.getWebsite());
        editor.putString("TRACK_MUSIC_COVER_URL", track.getLocation());
        editor.putString("TRACK_MUSIC_CREDITS_URL", track.getBio());
        editor.commit();
    }
    private void setupToolbar()
    {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The Up button arrives in onOptionsItemSelected as android.R.id.home, which opens the
        // draft dialog.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }
    /**
     * Used by back, the toolbar Up button and the save-draft menu item alike; the positive button
     * hands control to ScrollingRetryDialogCallback.
     */
    private void showSaveDraftDialog()
    {
        DialogUtils.showOptionsDialog(this, R.string.saved_as_draft, R.string.draft_dialog_info, R.string.ok, R.color.colorPositiveButton, new ScrollingRetryDialogCallback(this), -1, R.color.colorNegativeButton, null);
    }

    /**
     * Opens MusicActivity with the category name in lower case and the current track's name as the
     * music id. A current track must exist here.
     */
    @Override public void onCategoryPicked(Category item)
    {

        Intent myIntent = new Intent(this, MusicActivity.class);
        myIntent.putExtra(MusicActivity.categoryExtra, item.getName().toLowerCase());
        myIntent.putExtra(MusicActivity.musicIdExtra, audioPlayer.getCurrentTrack().getName());
        startActivity(myIntent);

    }
    /**
     * Needs googleMap and journey to be set. It adds the synthetic start and end entries, draws
     * every segment and fits the camera to all waypoints.
     */
    private void drawRoute()
    {

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        List<Segment> segments = journey.getSegments();
        // Cleared so that a redraw rebuilds the segment lists instead of appending to them.
        polylinePoints.clear();
        startPoint = new Moment();
        startPoint.setLatitude(journey.getStartPoint().latitude);
        startPoint.setLongitude(journey.getStartPoint().longitude);
        startPoint.setThumbnailUrl("START");
        startPoint.setCreatedDate(new Date(journey.getStartTime()));
        // The start entry is kept at index 0 of the media list and the end entry at the last index.
        // selectNavigationItem overwrites both positions, and uploadJourney subtracts 2
        // from the count for them. Their thumbnail values "START" and "END" match no case in
        // refreshMarkers, so they get no media marker. Their map pins are added separately below,
        // tagged with plain strings.
        journey.getMedia().add(0, startPoint);
        for (Segment segment : segments)
        {
            List<GeoInfo> points = (segment.getWaypoints());
            List<LatLng> segmentPoints = new ArrayList<>();
            for (GeoInfo p : points)
            {
                segmentPoints.add(p.toLatLng());
                builder.include(p.toLatLng());
            }
            polylinePoints.add(segmentPoints);
            // Each segment is drawn twice. First comes a 10 px outline colour. Then the same
            // options object is recoloured and narrowed to 6 px and added again, so the thinner
            // line lies on top. Changing the options after the first addPolyline does not alter
            // the polyline already added.
            PolylineOptions polylineOptions = new PolylineOptions()
                    .clickable(false)
                    .width(10)
                    .color(ContextCompat.getColor(this, R.color.polylineOutlineColor))
                    .addAll(segmentPoints);
            googleMap.addPolyline(polylineOptions);
            polylineOptions.color(ContextCompat.getColor(this, R.color.polylineColor)).width(6);
            googleMap.addPolyline(polylineOptions);
            trackPoints.addAll(points);
        }
        endPoint = new Moment();
        endPoint.setLatitude(journey.getEndPoint().latitude);
        endPoint.setLongitude(journey.getEndPoint().longitude);
        endPoint.setThumbnailUrl("END");
        endPoint.setCreatedDate(new Date(journey.getEndTime()));
        journey.getMedia().add(endPoint);
        // The pins are tagged with plain strings, so onMarkerClick's instanceof Moment test
        // ignores them.
        googleMap.addMarker(new MarkerOptions()
                .position(journey.getStartPoint())
                .icon(journeyStartIcon)
                .anchor(0.5f, 0.5f)
                .title(journey.getStartAddress()))
                .setTag("Start");

        googleMap.addMarker(new MarkerOptions()
                .position(journey.getEndPoint())
                .icon(journeyFinishIcon)
                .anchor(0.5f, 0.5f)
                .title(journey.getEndAddress()))
                .setTag("End");


        refreshMarkers(journey.getMedia());
        // Fits every included waypoint with 30 px padding. builder.build() throws
        // IllegalStateException when nothing was included, so the journey needs at least one
        // waypoint.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 30);
        googleMap.moveCamera(cu);
        // Run once after loading so the media badge reflects the counts the journey starts with.
        checkMediaConflicts(journey.getMedia());

    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {

        // Image picker results go to the current fragment first. A successful result with code
        // 1111 goes to the fragment on screen, which keeps showing after a refused submit.
        // Profile and feature image picks are handled here.
        if (ImagePicker.shouldHandle(requestCode, resultCode, intent) && currentFragment != null)
        {
            currentFragment.onActivityResult(requestCode, resultCode, intent);
        }
        else if (resultCode == RESULT_OK && requestCode == 1111)
        {
            fragmentManager.findFragmentById(R.id.post_journey_fragment_container).onActivityResult(requestCode, resultCode, intent);
        }
        else if (requestCode == FEATURE_IMAGE_REQUEST || requestCode == profilePicRequestCode)
        {
            if (resultCode == RESULT_OK)
            {
                try
                {
                    // Resolves the picked image to a file path through the MediaStore DATA column.
                    // A null path ends the flow silently, with no upload and no toast.
                    Uri selectedImage = intent.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null,
                            null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String picturePath = cursor.getString(columnIndex);
                    cursor.close();

                    if (picturePath != null)
                    {
                        progressDialog.setContent("Uploading Image..");
                        // The request code travels with the job, so the upload event can tell a
                        // profile picture from a feature image. The dialog text is set before show
                        // so it appears with the new content.
                        jobManager.addJobInBackground(new ImageUploadJob(this, picturePath, requestCode));
                        progressDialog.show();
                    }
                }
                catch (IllegalStateException ex)
                {
                    Toast.makeText(this, "Can't access this Image!", Toast.LENGTH_SHORT).show();
                    AppUtils.logError("ScrollingActivity StateException while choosing photo: ", ex);
                }
                catch (RuntimeException ex)
                {
                    Toast.makeText(this, "Can't access this Image!", Toast.LENGTH_SHORT).show();
                    AppUtils.logError("ScrollingActivity RuntimeException while choosing photo: ", ex);
                }

            }
        }

        // super is called for every result, including those already forwarded to a fragment.
        super.onActivityResult(requestCode, resultCode, intent);
    }
    @Override public void onBackPressed()
    {
        // super is not called, so back never closes the screen directly; leaving goes through the
        // draft dialog.
        showSaveDraftDialog();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBillingRequestEvent(PurchaseRecord eventHolder)
    {
        // Only logs; billing events change nothing on this screen.
        Log.d(TAG, "journey fetched");

    }
    @Override public void onClick(View view)
    {

        view.getId();

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConflictStatusChangeEvent(SelectionState changeEvent)
    {
        // Any SelectionState event recomputes the media badge from the current media list.
        checkMediaConflicts(journey.getMedia());
    }
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrolling);
        AppUtils.refreshConfig(this);
        locationHelper = new LocationSettingsHelper(this);
        String base64EncodedPublicKey = "YOUR_BILLING_PUBLIC_KEY";
        // The billing helper must exist before initViews, because the premium checks in the tab
        // and conflict code call it.
        billingHelper = new BillingManager(this, base64EncodedPublicKey, null);

        Intent myIntent = getIntent();
        // The "trackId" intent extra takes priority, and SERVICESTATE_TRACKID in default
        // preferences is the fallback. The id stays -1 when neither is present.
        trackId = myIntent.getLongExtra("trackId", -1);

        if (trackId == -1)
        {

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            trackId = sharedPreferences.getLong("SERVICESTATE_TRACKID", -1);

        }
        // Both need the layout set above. initViews also starts the async map load, which leads to
        // the journey fetch.
        setupToolbar();
        initViews();

    }
    @Override public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.journey_show_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override protected void onDestroy()
    {
        // Releases the player and billing helper. Any error from unregistering is swallowed so
        // super.onDestroy still runs.
        audioPlayer.release();
        billingHelper.release();
        try
        {
            EventBus.getDefault().unregister(this);
        }
        catch (Throwable e)
        {
        }
        super.onDestroy();
    }
    /**
     * Saves the edited details first, even when they are incomplete. Name, start address and end
     * address must each be non-null and non-empty; a single space counts as content. When they
     * pass, currentFragmentTag is cleared so the details guard in onNavigationItemSelected no
     * longer blocks. The requested tab is then selected, which runs onNavigationItemSelected
     * again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJourneyDetailsUpdatedEvent(CollectionPosition eventHolder)
    {
        Log.d(TAG, "updated details");
        Track updatedJourney = eventHolder.collection;
        journey.updateTrack(this, trackId, updatedJourney.getName(), updatedJourney.getDescription(),
                updatedJourney.getStartAddress(), updatedJourney.getEndAddress(), updatedJourney.getHashtags(), updatedJourney.getActivityTypes());
        if (updatedJourney.getName() == null || updatedJourney.getName().length() == 0 || updatedJourney
                .getStartAddress() == null || updatedJourney.getStartAddress().length() == 0 || updatedJourney
                .getEndAddress() == null || updatedJourney.getEndAddress().length() == 0)
        {

            Toast.makeText(this, "Please fill are necessary* fields", Toast.LENGTH_LONG).show();

        }
        else
        {
            currentFragmentTag = "";
            bottomNavigation.setSelectedItemId(eventHolder.position);
        }

    }
    @Override public void onMapReady(GoogleMap googleMap)
    {
        this.googleMap = googleMap;
        // Continues when either fine or coarse location is granted. With neither, it asks through
        // LocationSettingsHelper with code 2000 and returns; onRequestPermissionsResult calls this
        // method again once the permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {

            new LocationSettingsHelper(this).checkPermission(2000);
            return;
        }

        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        this.googleMap.getUiSettings().setCompassEnabled(false);
        this.googleMap.getUiSettings().setZoomControlsEnabled(false);

        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        this.googleMap.setMyLocationEnabled(false);
        this.googleMap.setOnMarkerClickListener(this);
        // The load starts only after the map is configured and its click listener set, so the
        // markers drawn later respond to clicks.
        loadJourney(trackId, TrackLoadJob.ExportScope.WHOLE);
    }

    /**
     * Returning true consumes every marker click, so the map skips its default marker behaviour.
     * Only Moment-tagged media markers post an IndexHolder carrying the item's index in the media
     * list; the start and finish pins do nothing.
     */
    @Override public boolean onMarkerClick(Marker marker)
    {
        Object tag = marker.getTag();
        if (tag instanceof Moment)
        {

            Moment item = (Moment) tag;
            if (journey.getMedia().indexOf(item) != -1)
            {
                EventBus.getDefault().post(new IndexHolder(journey.getMedia().indexOf(item)));

            }

        }

        return true;
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicItemClickedEvent(ResultPage eventHolder)
    {
        // The event's count is the playlist index to load. The music badge is then refreshed for
        // whichever track is now current.
        audioPlayer.setPlaylist(eventHolder.title, eventHolder.items);
        audioPlayer.loadTrack(eventHolder.count, false);

        Contact track = (audioPlayer.getCurrentTrack() == null) ? new Contact() : audioPlayer.getCurrentTrack();
        checkMusicConflict(track);

    }
    /**
     * While the details tab is open, leaving it is refused: returning false keeps the old
     * selection, and a CountHolder with the target id is posted instead.
     * onJourneyDetailsUpdatedEvent is the path that clears the tag and selects the tab again.
     * Tapping the tab already shown does nothing, except Submit, which runs publishJourney on
     * every tap.
     */
    @SuppressLint("RestrictedApi") @Override public boolean onNavigationItemSelected(MenuItem item)
    {
        if (currentFragmentTag.equals("JourneyDetailsFragment") && item.getItemId() != R.id.navigation_details)
        {
            EventBus.getDefault().post(new CountHolder(item.getItemId()));
            return false;
        }
        else if (!(fragmentTagForId(item.getItemId()).equals(currentFragmentTag)) || fragmentTagForId(item.getItemId())
                .equals("SubmitFragment"))
        {
            selectNavigationItem(item.getItemId());
        }

        return true;

    }
    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_save_draft:
                showSaveDraftDialog();
                break;

            case R.id.action_delete:
                // Deleting needs confirmation; the positive button goes to
                // ScrollingFinishDialogCallback.
                DialogUtils
                        .showOptionsDialog(this, R.string.journey_discard_dialog_title, R.string.journey_delete_dialog_info, R.string.journey_delete_dialog_positive, R.color.colorNegativeButton, new ScrollingFinishDialogCallback(this), R.string.journey_delete_dialog_negative, R.color.colorDefaultButton, null);
                break;

            case android.R.id.home:
                showSaveDraftDialog();
                break;
        }
        // Every item still falls through to super, whichever branch ran.
        return super.onOptionsItemSelected(item);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPFileUploadEvent(final UploadOutcome result)
    {
        if (result.status == UploadOutcome.UploadStatus.COMPLETED)
        {

            // progress is compared against the request code given to ImageUploadJob. Code 101
            // (profilePicRequestCode) saves the file as the user's profilePic. Code 102
            // (FEATURE_IMAGE_REQUEST) saves it as the journey's featureImage.
            if (result.progress == profilePicRequestCode)
            {
                ParseUser.getCurrentUser().put("profilePic", result.file);

                ParseUser.getCurrentUser().saveInBackground(e -> {
                    dismissProgress();
                    if (e == null)
                    {
                        Toast.makeText(this, "Successfully Uploaded!", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(this, "Error Occurred!", Toast.LENGTH_SHORT).show();
                    }
                });

            }
            else if (result.progress == FEATURE_IMAGE_REQUEST)
            {
                ParseFile pFile = result.file;
                // The JSON keeps the Parse file's name and URL, so uploadJourney can rebuild the
                // ParseFile later; result.tag is kept as featureImageUri. A JSONException leaves
                // the object partly filled, and it is stored anyway.
                JSONObject photo = new JSONObject();
                try
                {
                    photo.put("pfName", pFile.getName());
                    photo.put("pfUrl", pFile.getUrl());
                    photo.put("featureImageUri", result.tag);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                // Stored in the local row and on the in-memory journey, so an upload in this
                // session sees the image without a reload.
                Uri entryUri = ContentUris.withAppendedId(TrackContract.CONTENT_URI, journey.getTrackId());

                ContentValues values = new ContentValues();
                values.put("featureImage", photo.toString());
                getContentResolver().update(entryUri, values, null, null);
                journey.setFeature(photo.toString());
                dismissProgress();
            }
        }
        else
        {

            // Any status other than COMPLETED, whatever the request code, shows an error and
            // closes the progress dialog.
            Toast.makeText(this, "Error Occurred!", Toast.LENGTH_SHORT).show();
            dismissProgress();
        }

    }
    @Override public void onPause()
    {
        // Playback stops whenever the screen leaves the foreground, whatever tab is shown.
        audioPlayer.pause();
        super.onPause();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPinMediaDeleted(PinMediaDeletedEvent eventHolder)
    {
        Log.d(TAG, "journey deleted");
        // The marker is looked up by the same position string refreshMarkers uses as a key. Only
        // the map marker is removed here, and the badge is recomputed from journey.getMedia().
        if (markersById.get(String.valueOf(eventHolder.media.getPosition())) != null)
        {
            markersById.get(String.valueOf(eventHolder.media.getPosition())).remove();
            checkMediaConflicts(journey.getMedia());

        }

    }
    @Override public void onRequestPermissionsResult(int requestCode,
                                                     String permissions[], int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {

            // Code 2000 comes from onMapReady. A grant reruns it with the stored map; a denial
            // closes the progress dialog and the activity.
            case 2000:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    onMapReady(googleMap);

                }
                else
                {
                    dismissProgress();
                    finish();
                    Toast.makeText(this, "Can't proceed without permission", Toast.LENGTH_LONG).show();
                }

                return;

            // Code 5000 comes from selectNavigationItem. The track loads either way, but the
            // visualizer is attached only when permission was granted.
            case 5000:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {

                    audioPlayer.attachVisualizer();
                    audioPlayer.loadTrack(-1, true);

                }
                else
                {

                    audioPlayer.loadTrack(-1, true);

                }


        }

    }
    @Override public void onResume()
    {
        // The visualizer is resumed only on the music tab, the only place it is attached.
        if (currentFragmentTag.equals("JourneyMusicFragment"))
        {
            visualizerView.onResume();
        }
        super.onResume();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReverseGeocodeFinishEvent(NamedCount eventHolder)
    {
        Log.d(TAG, eventHolder.name + " id: " + eventHolder.count);
        // An event with count 22 uploads the journey, passing the address field as the
        // privacyChoice argument. When that field is null, no privacyMode is written.
        if (eventHolder.count == geocodeRequestCode)
        {

            uploadJourney(journey, address);
        }

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTrackDataFetchFailedEvent(TrackFetchFailedEvent eventHolder)
    {
        Log.d(TAG, "journey fetched failed");
        // A failed load only closes the dialog; the journey and the tab handler stay unset.
        dismissProgress();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTrackDataFetchedEvent(SectionData dataHolder)
    {
        Log.d(TAG, "journey fetched");

        // The order matters. drawRoute adds the start and end entries and fills polylinePoints.
        // saveDraftPolylines encodes those lists. The tab listener is attached last, so no tab
        // handler runs before the journey exists.
        if (dataHolder.style == TrackLoadJob.ExportScope.WHOLE)
        {
            journey = dataHolder.owner;
            drawRoute();
            selectNavigationItem(R.id.navigation_details);
            saveDraftPolylines();

            bottomNavigation.setOnNavigationItemSelectedListener(this);
        }
        else if (dataHolder.style == TrackLoadJob.ExportScope.MEDIA)
        {
            // A MEDIA reload rebuilds markers from the journey already in memory, not from the
            // event, and then opens the overview tab.
            refreshMarkers(journey.getMedia());
            selectNavigationItem(R.id.navigation_media);
        }
        dismissProgress();
    }
    /**
     * Removes every marker held in markersById, then rebuilds them from the list. Items without
     * coordinates are skipped. IMAGE, VIDEO and CHECKIN each have their own icon, and RECOMMEND
     * reuses the check-in icon. Each media marker is anchored at its bottom centre (0.5, 1), so
     * its tip sits on the point; the start and finish pins are anchored at their centre.
     */
    public void refreshMarkers(List<Moment> journeyItems)
    {

        for (String key : markersById.keySet())
        {
            if (markersById.get(key) != null)
            {
                markersById.get(key).remove();
            }
        }
        markersById.clear();

        for (Moment item : journeyItems)
        {
            if (item.toLatLng() != null)
            {
                switch (item.getThumbnailUrl())
                {
                    case "IMAGE":
                        Marker imageMarker = googleMap.addMarker(new MarkerOptions()
                                .position(item.toLatLng())
                                .icon(imageMarkerIcon)
                                .anchor(0.5f, 1)
                                .title(item.getStatus()));
                        imageMarker.setTag(item);
                        markersById.put(String.valueOf(item.getPosition()), imageMarker);
                        break;
                    case "VIDEO":
                        Marker videoMarker = googleMap.addMarker(new MarkerOptions()
                                .position(item.toLatLng())
                                .icon(videoMarkerIcon)
                                .anchor(0.5f, 1)
                                .title(item.getStatus()));

                        videoMarker.setTag(item);
                        markersById.put(String.valueOf(item.getPosition()), videoMarker);
                        break;

                    case "CHECKIN":
                        Marker checkinMarker = googleMap.addMarker(new MarkerOptions()
                                .position(item.toLatLng())
                                .icon(checkinMarkerIcon)
                                .anchor(0.5f, 1)
                                .title(item.getStatus()));

                        checkinMarker.setTag(item);
                        markersById.put(String.valueOf(item.getPosition()), checkinMarker);
                        break;
                    case "RECOMMEND":
                        Marker recommendMarker = googleMap.addMarker(new MarkerOptions()
                                .position(item.toLatLng())
                                .icon(checkinMarkerIcon)
                                .anchor(0.5f, 1)
                                .title(item.getStatus()));

                        recommendMarker.setTag(item);
                        markersById.put(String.valueOf(item.getPosition()), recommendMarker);
                        break;
                }


            }
        }
    }
    public void loadJourney(long trackId, TrackLoadJob.ExportScope style)
    {
        // The dialog is shown here only for MEDIA loads. The WHOLE load starts while the dialog
        // from initViews is already up.
        if (style == TrackLoadJob.ExportScope.MEDIA)
        {
            progressDialog.show();
        }

        jobManager.addJobInBackground(new TrackLoadJob(trackId, this, style));
    }
    /**
     * Deletes the local row for the id, logs a delete selection to analytics and closes the
     * screen.
     */
    void discardJourney(long trackId)
    {
        Uri entryUri = ContentUris.withAppendedId(TrackContract.CONTENT_URI, trackId);
        getContentResolver().delete(entryUri, null, null);
        Toast.makeText(this, "Journey Discarded", Toast.LENGTH_SHORT).show();

        Bundle params = new Bundle();
        params.putString("content_type", "button");
        params.putString("item_name", "delete");

        AnalyticsTracker.getInstance(getApplicationContext()).logEvent(this, "select_content", params);

        finish();
    }

    /**
     * When offline, shows a retry dialog backed by ScrollingConfirmDialogCallback. When online and
     * canSubmit fails, nothing more happens, since canSubmit shows its own dialog or toast. A
     * journey already on the server asks for confirmation and uploads with a null privacy choice,
     * so privacyMode is left out of that save. A new journey shows the privacy spinner dialog, and
     * SpinnerChoiceDialogCallback receives the options, the spinner and the journey.
     */
    void publishJourney(Track journey)
    {
        if (networkHelper.isOnline())
        {
            if (canSubmit())
            {
                if (journey.hasParseObjectId())
                {
                    DialogUtils.showOptionsDialog(this, R.string.update_dialog_title, R.string.update_dialog_info, R.string.update_dialog_positive, R.color.colorDefaultButton, (dialog, which) -> {

                        uploadJourney(journey, null);

                    }, R.string.cancel, R.color.colorDefaultButton, null);
                }
                else
                {
                    String[] privacyOptions = getResources().getStringArray(R.array.privacy);

                    PrivacySpinnerAdapter adapter = new PrivacySpinnerAdapter(getApplicationContext
                            (), privacyOptions);
                    View customView = View.inflate(this, R.layout.dialog_privacy, null);
                    Spinner privacySpinner = customView.findViewById(R.id.spinner_privacy);
                    View privateView = customView.findViewById(R.id.private_access_layout);
                    View publicView = customView.findViewById(R.id.public_access_layout);
                    privacySpinner.setAdapter(adapter);
                    // The listener receives the public and private explanation views, which sit in
                    // the same custom dialog layout.
                    SpinnerVisibilityListener listener = new SpinnerVisibilityListener(this, publicView, privateView);
                    privacySpinner.setOnItemSelectedListener(listener);
                    SpinnerChoiceDialogCallback callback = new SpinnerChoiceDialogCallback(this, privacyOptions, privacySpinner, journey);
                    DialogUtils.showCustomViewDialog(customView, this, false, R.string.privacy_dialog_positive, R.string.privacy_dialog_negative, callback, null, true);

                }
            }
        }
        else
        {
            ScrollingConfirmDialogCallback callback = new ScrollingConfirmDialogCallback(this, journey);
            DialogUtils.showRetryDialog(this, getString(R.string.no_internet), callback);
        }
    }
    void uploadJourney(Track track, String privacyChoice)
    {

        progressDialog.setContent(getString(R.string.uploading_journey));
        // The dialog cannot be cancelled while the save runs; only the save callback closes it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        ParseFile parseFile = null;

        // Without a stored feature image, or when rebuilding it fails, parseFile stays null and
        // featureImage is not sent.
        if (track.getFeature() != null)
        {
            try
            {
                // Rebuild the already uploaded feature image from its stored url and name
                JSONObject featureImageUriJson = new JSONObject(track.getFeature());
                Parcel parcel = Parcel.obtain();
                parcel.writeString(featureImageUriJson.getString("pfUrl"));
                parcel.writeString(featureImageUriJson.getString("pfName"));
                parcel.writeByte((byte) 0);
                parcel.setDataPosition(0);
                parseFile = ParseFile.CREATOR.createFromParcel(parcel);

            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                AppUtils.logException(ex);
            }

        }
        List<String> encodedPolylines = new ArrayList<>();
        List<String> simplifiedEncodedPolylines = new ArrayList<>();

        // Splitting undoes the join in saveDraftPolylines, so "A__,__B" gives [A, B]. An empty
        // string gives one empty element.
        Collections.addAll(encodedPolylines, encodedPolyline.split("__,__"));
        Collections.addAll(simplifiedEncodedPolylines, simplifiedPolyline.split("__,__"));

        ParseObject journeyObject = null;

        // createWithoutData points at the existing server row so the save updates it; otherwise a
        // new Journeys object is created.
        if (track.hasParseObjectId())
        {
            journeyObject = ParseObject.createWithoutData("Journeys", track.getParseObjectId());
        }
        else
        {
            journeyObject = new ParseObject("Journeys");
        }

        // Null text fields are sent as empty strings; non-null ones are trimmed.
        String journeyName = (track.getName() != null) ? track.getName().trim() : "";
        String journeyDescription = (track.getDescription() != null) ? track.getDescription().trim() : "";
        String startAddress = (track.getStartAddress() != null) ? track.getStartAddress().trim() : "";
        String endAddress = (track.getEndAddress() != null) ? track.getEndAddress().trim() : "";

        journeyObject.put("name", journeyName);
        journeyObject.put("description", journeyDescription);
        journeyObject.put("startAddress", startAddress);
        journeyObject.put("finishAddress", endAddress);
        journeyObject.put("startDate", new Date(track.getStartTime()));
        journeyObject.put("endDate", new Date(track.getEndTime()));
        journeyObject.put("distance", track.getDistance());
        journeyObject.put("numOfMedia", (track.getMedia().size() - 2));
        // currentLocation is the start point as a geo point, while the start and end locations are
        // also sent as "lat,lng" text.
        journeyObject.put("currentLocation", new ParseGeoPoint(track.getStartPoint().latitude, track.getStartPoint().longitude));
        journeyObject.put("startLocation", track.getStartPoint().latitude + "," + track.getStartPoint().longitude);
        journeyObject.put("endLocation", track.getEndPoint().latitude + "," + track.getEndPoint().longitude);
        journeyObject.put("createdBy", ParseUser.getCurrentUser());
        journeyObject.put("polylines", encodedPolylines);

        // With no current track a fixed Music object id is referenced; otherwise the current
        // track's name is used as the object id.
        journeyObject.put("music", (audioPlayer.getCurrentTrack() == null) ? ParseObject
                .createWithoutData("Music", "QUbkp9Dn2n") : ParseObject.createWithoutData("Music", audioPlayer
                .getCurrentTrack().getName()));
        journeyObject.put("simplifiedPolyline", simplifiedEncodedPolylines);
        journeyObject.put("timeZoneId", AppUtils.getTimeZoneId());
        journeyObject.put("timeZoneOffset", AppUtils.getTimeZoneOffsetHours());
        // Both counters are written on every save, including updates of an existing journey.
        journeyObject.put("likesCounter", 0);
        journeyObject.put("viewCounter", 1);
        if (!track.hasParseObjectId())
        {
            // Only new objects get state "syncing"; updates do not send a state.
            journeyObject.put("state", "syncing");
        }

        if (privacyChoice != null)
        {
            journeyObject.put("privacyMode", privacyChoice);
        }

        if (track.getHashtags() != null)
        {
            // Hashtags are stored as one delimited string locally and sent as a list, split on the
            // same "__,__" delimiter as the polylines.
            journeyObject.put("hashtag", Arrays.asList(track.getHashtags().split("__,__")));
        }

        if (track.getActivityTypes() != null)
        {
            journeyObject.put("activityTypes", track.getLowercaseActivityTypes());

        }

        if (parseFile != null)
        {
            journeyObject.put("featureImage", parseFile);
        }

        // journeyObject is assigned in two branches, so it is not effectively final. The lambda
        // below needs this single-assignment copy.
        ParseObject savedJourneyObject = journeyObject;

        journeyObject.saveInBackground(e -> {

            // On success the local row gets state "syncing" and the server object id, a sync is
            // requested, and the dialog's OK closes the screen. The analytics distance is
            // truncated to int, so 1234.9 becomes 1234.
            if (e == null)
            {

                dismissProgress();
                Uri entryUri = ContentUris.withAppendedId(TrackContract.CONTENT_URI, track.getTrackId());

                ContentValues values = new ContentValues();
                values.put("state", "syncing");
                values.put("parseobjectid", savedJourneyObject.getObjectId());
                getContentResolver().update(entryUri, values, null, null);
                SyncHelper.requestSync();

                DialogUtils.showOptionsDialog(this, R.string.journey_publish_dialog_title, R.string
                        .journey_publish_dialog_info, R.string.ok, R.color.colorPositiveButton, (dialog, which) -> finish(), -1, R.color.colorNegativeButton, null);
                Bundle params = new Bundle();
                params.putInt("param_track_distance", (int) track.getDistance());
                AnalyticsTracker.getInstance(getApplicationContext()).logEvent(this, "track_published", params);

            }
            else
            {
                dismissProgress();
                // A retry goes through publishJourney, so the connectivity and submit checks run
                // again rather than re-saving this object directly.
                MaterialDialog.SingleButtonCallback callback = (dialog, which) -> publishJourney(track);
                DialogUtils.showRetryDialog(this, getString(R.string.oops) + e.getLocalizedMessage(), callback);
                AppUtils.logException(e);
            }
        });

    }
    /**
     * Returns true when a free account is over the image or video limit; for premium it returns
     * false. The badge is removed first so it never shows a stale result, and a premium account
     * returns false with no badge. Example with a video limit of 3: four VIDEO entries count as a
     * conflict. For images, one IMAGE entry holding more photo URLs than the image limit is
     * enough. Each call that finds a conflict logs an analytics event named after its kind.
     */
    private boolean checkMediaConflicts(ArrayList<Moment> journeyItems)
    {
        boolean hasPremiumAccess = billingHelper.hasPremiumAccess();
        navItemOne.removeView(conflictViewOne);
        if (hasPremiumAccess)
        {
            return false;
        }
        boolean imgConflict = false;
        boolean vidConflict = false;
        int numOfVideos = 0;
        for (Moment item : journeyItems)
        {
            // START and END entries match neither branch, so they never count toward a limit.
            if (item.getThumbnailUrl().equals("IMAGE") && item.getPhotoUrls().size() > AppUtils
                    .getImageLimit())
            {
                imgConflict = true;
            }
            else if (item.getThumbnailUrl().equals("VIDEO"))
            {
                numOfVideos++;
            }

        }
        if (numOfVideos > AppUtils.getVideoLimit())
        {
            vidConflict = true;
        }
        if (imgConflict || vidConflict)
        {
            navItemOne.addView(conflictViewOne);
        }
        if (vidConflict && imgConflict)
        {
            logConflictEvent("media");
        }
        else if (imgConflict)
        {
            logConflictEvent("image");
        }
        else if (vidConflict)
        {
            logConflictEvent("video");
        }
        return imgConflict || vidConflict;
    }
    /**
     * Flags a track whose getPhone value is "uploads" when the account is not premium; that is the
     * same value saveMusicPreferences stores under TRACK_MUSIC_CATEGORY. The parent check keeps
     * the badge from being added twice, since addView throws when the child already has a parent.
     * Otherwise the badge is removed, and the method returns false.
     */
    private boolean checkMusicConflict(Contact item)
    {
        boolean hasPremiumAccess = billingHelper.hasPremiumAccess();
        if (!hasPremiumAccess && item.getPhone().equals("uploads"))
        {

            if (conflictViewTwo.getParent() == null)
            {
                navItemTwo.addView(conflictViewTwo);
            }

            // Logged on every call that finds the conflict, including repeats for the same track.
            logConflictEvent("music");
            return true;
        }
        else
        {
            navItemTwo.removeView(conflictViewTwo);
        }
        return false;
    }
    /**
     * Sends one analytics event named conflict_media, with the conflict kind as its conflict_type
     * parameter.
     */
    public void logConflictEvent(String name)
    {
        Bundle params = new Bundle();
        params.putString("conflict_type", name);
        AnalyticsTracker.getInstance(getApplicationContext()).logEvent(this, "conflict_media", params);
    }
    /**
     * Must stay in step with the tags that selectNavigationItem sets, because
     * onNavigationItemSelected compares the two to skip reselecting the tab already shown. Unknown
     * ids map to an empty string.
     */
    private String fragmentTagForId(int navId)
    {
        switch (navId)
        {
            case R.id.navigation_details:
                return "JourneyDetailsFragment";
            case R.id.navigation_media:
                return "JourneyOverviewFragment";
            case R.id.navigation_music:
                return "JourneyMusicFragment";
            case R.id.navigation_submit:
                return "SubmitFragment";
            default:
                return "";
        }
    }
}
