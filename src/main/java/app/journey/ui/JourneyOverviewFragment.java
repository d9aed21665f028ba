/*
 * Lists the media moments of the current journey from the shared Track singleton and lets the user
 * add images or videos taken during it. Adding happens in steps: the menu starts a background
 * MediaScanJob, its ListPayload event opens the image picker, and onActivityResult ties each
 * picked file to the waypoint nearest it in time. Each file is then either stored as a new row
 * through the content provider or merged into an existing moment, and mediaList is pushed back to
 * Track. Each change reruns updateConflicts and updateWarning, which flag media over the plan
 * limits and show a warning unless isPremium is set. EventBus events are handled between onStart
 * and onDestroy or onDetach.
 */
package app.journey.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;

import com.birbit.android.jobqueue.JobManager;
import com.esafirm.imagepicker.features.ImagePicker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.galletor.traverous.activities.MediaConflictActivity;
import com.galletor.traverous.activities.MediaDescriptionActivity;
import com.galletor.traverous.activities.PricingActivity;
import com.galletor.traverous.activities.TraverousApplication;
import com.galletor.traverous.activities.VideoTrimActivity;
import com.galletor.traverous.database.TrackContract;
import com.galletor.traverous.ui.DialogUtils;
import com.traverous.R;

import com.afollestad.materialdialogs.MaterialDialog;
import com.esafirm.imagepicker.model.Image;
import app.adapters.JourneyOverviewAdapter;
import app.jobs.MediaScanJob;
import app.model.ListPayload;
import app.model.PinMediaDeletedEvent;
import app.model.PurchaseRecord;
import app.model.SelectionState;
import app.model.IndexHolder;
import app.model2.Album;
import app.model2.GeoInfo;
import app.model2.Moment;
import app.model2.Segment;
import app.model2.Track;
import app.model2.Waypoint;
import app.tracking.AppUtils;
import app.tracking.LocationSettingsHelper;
import lib.overlay.widget.ShowcaseQueue;
import lib.overlay.widget.ShowcaseView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class JourneyOverviewFragment extends Fragment implements View.OnClickListener {
    /**
     * Replaced in onCreate by the Track media list and passed to the adapter in onActivityCreated.
     * In-place edits followed by notify calls are what update the screen.
     */
    private ArrayList<Moment> mediaList = new ArrayList<>();
    private View rootView;
    private RecyclerView overviewList;
    private JourneyOverviewAdapter adapter;

    /**
     * This field is static, so newInstance writes one value shared by every instance. A completed
     * monthly or yearly subscription purchase sets it to true.
     */
    private static boolean isPremium;


    /**
     * Entries from the last scan; picked paths are looked up here to recover each file's
     * timestamp, rank, duration and URL.
     */
    private ArrayList<Waypoint> pickedImages;


    /**
     * Holds the moments over the limits: each image moment with too many photos, plus at most one
     * Album with all videos when the video count is over its limit. Its size drives the warning
     * and the SelectionState posts.
     */
    private ArrayList<Moment> conflictMedia = new ArrayList<>();
    private TextView warningText;
    private Button removeImagesButton;
    private Button upgradeButton;
    private View warningLayout;
    /**
     * updateConflicts sets the text and button title and updateWarning shows them; both keep their
     * last values once no conflict remains.
     */
    private String warningMessage = "";
    private int warningTitleRes = R.string.image_conflict;
    private LinearLayoutManager layoutManager;
    private RecyclerView.SmoothScroller smoothScroller;
    private LocationSettingsHelper clickThrottle;
    private MaterialDialog loadingDialog;
    private JobManager jobManager;
    /**
     * Every waypoint of every segment, flattened in segment order in onCreate. findWaypointIndex
     * binary-searches their updated times, so the list must be in ascending updated-time order.
     */
    private ArrayList<GeoInfo> waypoints = new ArrayList<>();
    private long journeyStartTime;
    private long journeyEndTime;
    /**
     * Cache of waypoint updated times, parallel to waypoints. It is built on first use and never
     * rebuilt afterwards.
     */
    private ArrayList waypointTimes;
    private long journeyId;
    /**
     * Created time of the first waypoint. A moment's sequence and its stored locationindex are
     * both offsets from this value.
     */
    private long baseLocationIndex;


    /**
     * The video picked before the trim screen opens; the request-6000 result reads its location
     * when the trimmed path comes back.
     */
    private Waypoint pendingVideo;

    /**
     * Request code for MediaConflictActivity; its result triggers refreshConflicts before saving.
     */
    public static int conflictRequestCode = 10;


    /**
     * The flag goes into the static field, so creating a second instance also changes it for the
     * first.
     */
    public static JourneyOverviewFragment newInstance(boolean isPremium) {
        JourneyOverviewFragment fragment = new JourneyOverviewFragment();
        fragment.isPremium = isPremium;
        return fragment;

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onReviewMarkerClickEvent uses this scroller to bring a tapped marker's item into view.
        smoothScroller = new SnapToStartScroller(this, getActivity());
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // rootView was inflated in onCreateView, which runs before this method, so these lookups
        // find the layout's views.
        warningText = rootView.findViewById(R.id.txt_conflict_warning);
        removeImagesButton = rootView.findViewById(R.id.btn_remove_images);
        upgradeButton = rootView.findViewById(R.id.btn_overview_upgrade);
        warningLayout = rootView.findViewById(R.id.layout_conflict_warning);
        overviewList = rootView.findViewById(R.id.recycler_journey_overview);
        adapter = new JourneyOverviewAdapter(mediaList, this, displayMetrics, isPremium);
        layoutManager = new LinearLayoutManager(getActivity());
        overviewList.setLayoutManager(layoutManager);

        overviewList.setAdapter(adapter);


        removeImagesButton.setOnClickListener(this);
        upgradeButton.setOnClickListener(this);
        // Shows the conflict state that onCreate computed before any views existed.
        updateWarning();


        Runnable showTooltip = new Runnable() {
            @Override
            public void run() {
                // The add-media action sits in the activity's toolbar, so it is searched from the
                // window root. If the menu view is not there yet, no tooltip is shown.
                if (rootView.getRootView().findViewById(R.id.action_add_media) != null) {
                    try {

                        ShowcaseView.Builder addMediaBuilder = new ShowcaseView.Builder(getActivity());
                        addMediaBuilder.title("Add Media");
                        addMediaBuilder.focusOn(rootView.getRootView().findViewById(R.id.action_add_media));
                        // This key lets the showcase appear once instead of on every visit.
                        addMediaBuilder.showOnce("addmedia");
                        ShowcaseView addMediaTooltip = addMediaBuilder.build();

                        ShowcaseQueue tooltipTracker = new ShowcaseQueue();
                        tooltipTracker.add(addMediaTooltip);
                        tooltipTracker.show();
                    } catch (Exception ex) {
                        // Showcase failures are only printed, and the overview keeps working.
                        ex.printStackTrace();
                    }

                }
            }
        };

        Handler handler = new Handler();
        // The tooltip check runs one second later on the current thread's looper; if the menu view
        // is still missing then, the check above skips it.
        handler.postDelayed(showTooltip, 1000);


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picker result: each returned path is matched back to its scan entry in pickedImages, and
        // paths with no match are dropped.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            conflictMedia.clear();
            List<Image> images = ImagePicker.getImages(data);

            // An empty selection returns at once, before saveAndRefresh and before the
            // SelectionState post at the end.
            if (images.size() == 0)
                return;

            ArrayList<Waypoint> imagesInSection = new ArrayList<>();

            for (Image image : images) {
                int index = Waypoint.indexOfUrl(image.getPath(), pickedImages);
                if (index != -1) {
                    imagesInSection.add(pickedImages.get(index));
                }
            }

            // Keys are waypoint created times, and each entry lists the picked files whose
            // timestamp is nearest that waypoint. Grouping also sets each file's location.
            HashMap<Long, List<Waypoint>> waypoints = groupByWaypoint(imagesInSection);
            // The first picked item decides the branch. A video scan limits the picker to one
            // item, so a video selection holds just that file.
            if (imagesInSection.get(0).getRank() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                pendingVideo = imagesInSection.get(0);
                // Clips with a duration up to 10 * 1000 are stored as they are. Longer clips go to
                // VideoTrimActivity under request 6000 and are stored when it returns.
                if (pendingVideo.getDuration() <= 10 * 1000) {
                    Moment video = createMediaItem(new ArrayList<String>(Collections.singletonList(pendingVideo.getUrl())), "VIDEO", "", pendingVideo.getLocation(), baseLocationIndex);
                    int pos = insertMediaRecord(video, pendingVideo.getLocation(), baseLocationIndex);
                    video.setPosition(pos);
                } else {
                    Intent trimIntent = new Intent(getActivity(), VideoTrimActivity.class);
                    trimIntent.putExtra("videoPath", pendingVideo.getUrl());
                    startActivityForResult(trimIntent, 6000);
                }

            } else {
                // Image branch: one moment per waypoint. Each group is sorted, and its first
                // file's waypoint gives the moment's location.
                for (Long key : waypoints.keySet()) {
                    List<Waypoint> waypointList = waypoints.get(key);
                    Collections.sort(waypointList);
                    GeoInfo waypoint = waypointList.get(0).getLocation();
                    // An existing IMAGE moment for this waypoint is found by matching its duration
                    // field against the key; createMediaItem fills that field with the waypoint's
                    // created time.
                    int index = indexOfImage(mediaList, key);

                    ArrayList<String> imageUrls = new ArrayList<>();
                    for (Waypoint waypointItem : waypointList) {
                        imageUrls.add(waypointItem.getUrl());
                    }
                    // With no moment yet, insertMediaRecord stores a row and places the new moment
                    // into mediaList by sequence.
                    if (index == -1) {
                        Moment mediaItem = createMediaItem(imageUrls, "IMAGE", "", waypoint, baseLocationIndex);
                        int pos = insertMediaRecord(mediaItem, waypoint, baseLocationIndex);
                        mediaItem.setPosition(pos);
                    } else {
                        Moment mediaItem = mediaList.get(index);
                        List<String> existingUrls = mediaItem.getPhotoUrls();
                        // Adds only paths not already present: existing [a, b] plus picked [b, c]
                        // becomes [a, b, c].
                        for (int j = 0; j < imageUrls.size(); j++) {
                            if (existingUrls.indexOf(imageUrls.get(j)) == -1) {
                                mediaItem.addPhotoUrl(imageUrls.get(j));
                            }
                        }
                        // The uri field holds all photo paths joined by the separator, so it is
                        // rebuilt after the merge and before the row is updated.
                        mediaItem.setUri(TextUtils.join("__,__", mediaItem.getPhotoUrls()));
                        mediaItem.updateInDatabase(getActivity());
                        mediaList.set(index, mediaItem);
                    }

                }
            }
            // Pushes the list to Track, recomputes the conflicts and warning, and redraws every
            // item.
            saveAndRefresh(true);


        } else if (requestCode == 6000 && resultCode == Activity.RESULT_OK) {
            // Trimmed clip: the path comes from the trim result, and the location from
            // pendingVideo, which was set before the trim screen opened.
            Moment video = createMediaItem(new ArrayList<String>(Collections.singletonList(data.getStringExtra("videoPath"))), "VIDEO", "", pendingVideo.getLocation(), baseLocationIndex);
            int pos = insertMediaRecord(video, pendingVideo.getLocation(), baseLocationIndex);
            video.setPosition(pos);
            saveAndRefresh(true);
        } else if (requestCode == conflictRequestCode) {
            // MediaConflictActivity edited the shared conflict list, and those edits are copied
            // into mediaList before saving.
            refreshConflicts();
            saveAndRefresh(true);
        } else if (requestCode == 5000) {
            if (resultCode == Activity.RESULT_OK) {
                // The extra is the moment's index in mediaList; -1 means no index was sent, and
                // nothing changes.
                if (data.getIntExtra(MediaDescriptionActivity.EXTRA_DESCRIPTION_INDEX, -1) != -1) {
                    Moment moment = mediaList.get(data.getIntExtra(MediaDescriptionActivity.EXTRA_DESCRIPTION_INDEX, -1));
                    String caption = data.getStringExtra(MediaDescriptionActivity.EXTRA_DESCRIPTION);
                    moment.setStatus(caption);
                    moment.updateInDatabase(this.getActivity());
                    // The edited moment is also written into Track's media list at the same index.
                    Track.getInstance().getMedia().set(data.getIntExtra(MediaDescriptionActivity.EXTRA_DESCRIPTION_INDEX, -1), moment);
                    adapter.notifyItemChanged(data.getIntExtra(MediaDescriptionActivity.EXTRA_DESCRIPTION_INDEX, -1));
                }
            }
        }
        // Tells subscribers whether the journey is free of conflicts; this is posted for every
        // request that reaches here.
        EventBus.getDefault().post(new SelectionState(conflictMedia.size() == 0));
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBillingRequestEvent(PurchaseRecord record) {
        // Only a completed purchase of the monthly or yearly premium subscription unlocks premium.
        // It updates the adapter flag and hides the warning, since updateWarning only shows it
        // while isPremium is false.
        if (record.info.equals(PurchaseRecord.PurchaseStatus.PURCHASED) && (record.productId.equals("premium_subscription_monthly") || record.productId.equals("premium_subscription_yearly"))) {
            isPremium = true;
            adapter.hasPremium = this.isPremium;
            updateWarning();
            EventBus.getDefault().post(new SelectionState(conflictMedia.size() == 0));
        }


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_remove_images:
                // Hands the conflict list to MediaConflictActivity through its static field. The
                // activity edits that same list, and refreshConflicts reads it back on return.
                MediaConflictActivity.mediaList = conflictMedia;
                startActivityForResult(new Intent(getActivity(), MediaConflictActivity.class), conflictRequestCode);
                break;
            case R.id.btn_overview_upgrade:
                startActivity(new Intent(getActivity(), PricingActivity.class));
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps these fields, including pickedImages and pendingVideo, across
        // configuration changes.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // Shown while a media scan runs and dismissed when its ListPayload event arrives.
        loadingDialog = DialogUtils.createTextDialog(getActivity(), null, "Fetching...");
        jobManager = TraverousApplication.getInstance().getJobManager();
        clickThrottle = new LocationSettingsHelper(getActivity());
        // Everything below reads the current Track. At least one waypoint is needed, because
        // baseLocationIndex comes from the first one.
        mediaList = Track.getInstance().getMedia();
        journeyStartTime = Track.getInstance().getStartTime();
        journeyEndTime = Track.getInstance().getEndTime();
        journeyId = Track.getInstance().getTrackId();
        List<Segment> segments = Track.getInstance().getSegments();
        waypoints.clear();
        for (Segment segment : segments) {
            waypoints.addAll(segment.getWaypoints());
        }

        baseLocationIndex = waypoints.get(0).getCreatedTime();
        // Only fills the conflict fields; the views do not exist yet, so updateWarning runs later
        // in onActivityCreated.
        updateConflicts(mediaList);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items added before this point so the menu holds only this fragment's entries.
        menu.clear();
        inflater.inflate(R.menu.journey_show_menu, menu);
        MenuItem addMediaMenu = menu.findItem(R.id.action_add_media);
        MenuItem deleteTrackMenu = menu.findItem(R.id.action_delete);

        // Moves delete into the overflow.
        deleteTrackMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        addMediaMenu.setVisible(true);

        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_journey_overview, container, false);

        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The subscription lasts from onStart until destroy or detach, so events are still handled
        // while the fragment is stopped. The isRegistered checks prevent a second unregister.
        if (EventBus.getDefault().isRegistered(this)) {
            //----- Unregister Event Bus (if not required anymore)
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (EventBus.getDefault().isRegistered(this)) {
            //----- Unregister Event Bus (if not required anymore)
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_add_media) {

            // The action only runs when the helper's checkPermission(1000) returns true.
            if (clickThrottle.checkPermission(1000)) {
                DialogUtils.showResultDialog((dialog, view, which, session) -> {
                    // 1 scans for images, 3 for videos
                    int kind = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
                    // Choice 0 scans images and any other choice scans videos. The job searches
                    // between the journey's start and end times and replies with a ListPayload
                    // event.
                    if (which == 0) {
                        loadingDialog.setContent("Finding images..");
                    } else {
                        kind = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
                        loadingDialog.setContent("Finding videos..");
                    }
                    loadingDialog.show();
                    jobManager.addJobInBackground(new MediaScanJob(getActivity(), kind, journeyStartTime, journeyEndTime));


                }, R.array.gallery_choices, getActivity());

            }

        }

        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPickMediaCompleteEvent(ListPayload payload) {
        // Stores the scan entries so onActivityResult can map picked paths back to them.
        this.pickedImages = payload.entries;
        ImagePicker imagePicker = ImagePicker.create(getActivity());
        imagePicker.showCamera(false);
        imagePicker.origin(payload.sections);
        imagePicker.folderTitle("Add Images");
        imagePicker.folderMode(false);
        imagePicker.theme(R.style.CustomImagePickerTheme);
        // An image scan leaves the picker's mode calls unset; any other scan applies limit(1) and
        // returnAfterFirst(true).
        int mode = payload.mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE ? -1 : 1;
        if (mode != -1) {
            imagePicker.limit(mode);
            imagePicker.returnAfterFirst(true);
        }
        imagePicker.start();
        // Closes the loading dialog that was shown when the scan started.
        loadingDialog.dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPinMediaDeleted(PinMediaDeletedEvent args) {
        Log.d("JourneyOverviewFragment", "journey deleted");
        // For a journey with a non-empty server object id, the remote Media record keyed by the
        // moment's place name is deleted first. The local removal runs in the callback whether the
        // delete failed or not.
        if (Track.getInstance().getParseObjectId() != null && Track.getInstance().getParseObjectId().length() > 0) {
            ParseObject journey = ParseObject.createWithoutData("Media", args.media.getPlaceName());
            journey.deleteInBackground(new DeleteCallback() {
                @Override
                public void done(ParseException e) {
                    removeMedia(args.media);
                }
            });
        } else {
            removeMedia(args.media);

        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReviewMarkerClickEvent(IndexHolder index) {
        Log.d("JourneyOverviewFragment", "marker clicked");
        // The event's index is used directly as the adapter position to scroll to.
        smoothScroller.setTargetPosition(index.index);
        layoutManager.startSmoothScroll(smoothScroller);

    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }


    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The screen name is reported only if the fragment is visible when the hint changes.
        if (isVisible()) {
            FirebaseAnalytics
                    .getInstance(getActivity())
                    .setCurrentScreen(getActivity(), JourneyOverviewFragment.class.getSimpleName(), JourneyOverviewFragment.class.getSimpleName());

        }
    }

    /**
     * Builds an unsaved moment at a waypoint. thumbnailUrl holds the type string, sequence holds
     * the offset from baseLocationIndex, and duration holds the waypoint's created time, which
     * indexOfImage matches on. For example, created time 5000 with base 1000 gives sequence 4000;
     * both values are cast to int.
     */
    protected Moment createMediaItem(ArrayList<String> photoUrls, String type, String status, GeoInfo waypoint, long baseLocationIndex) {
        Moment mediaItem = new Moment();
        SimpleDateFormat simpleDataFormat = new SimpleDateFormat();
        simpleDataFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        mediaItem.setPhotoUrls(photoUrls);
        mediaItem.setUri(TextUtils.join("__,__", mediaItem.getPhotoUrls()));
        mediaItem.setThumbnailUrl(type);
        mediaItem.setStatus(status);
        mediaItem.setSequence((int) (waypoint.getCreatedTime() - baseLocationIndex));
        mediaItem.setLatitude(waypoint.getLatitude());
        mediaItem.setLongitude(waypoint.getLongitude());

        // The date uses the waypoint's updated time, the same clock that findWaypointIndex
        // compares picked-file timestamps against.
        mediaItem.setCreatedDate(new Date(waypoint.getUpdatedTime()));
        mediaItem.setDuration((int) waypoint.getCreatedTime());
        return mediaItem;

    }

    /**
     * Pass false when the adapter already got a finer notification, as removeMedia does.
     */
    private void saveAndRefresh(boolean refresh) {
        Track.getInstance().setMedia(mediaList);
        updateConflicts(mediaList);
        updateWarning();
        if (refresh) {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Returns the first IMAGE moment tied to the given waypoint created time. Videos at the same
     * waypoint never match, so photos are never merged into them.
     */
    private int indexOfImage(ArrayList<Moment> images, long key) {
        for (int i = 0; i < images.size(); i++) {
            Moment image = images.get(i);
            if (image.getDuration() == key && image.getThumbnailUrl().equals("IMAGE")) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sets each file's location to its nearest waypoint, then buckets files by that waypoint's
     * created time; files nearest a waypoint created at 7000 share key 7000.
     */
    private HashMap<Long, List<Waypoint>> groupByWaypoint(List<Waypoint> images) {
        HashMap<Long, List<Waypoint>> imageMap = new HashMap<>();
        for (int i = 0; i < images.size(); i++) {
            Waypoint image = images.get(i);
            int index = findWaypointIndex(image.getTimestamp());
            image.setLocation(waypoints.get(index));
            if (imageMap.get(image.getLocation().getCreatedTime()) != null) {
                imageMap.get(image.getLocation().getCreatedTime()).add(image);
            } else {
                ArrayList<Waypoint> initialImages = new ArrayList<>();
                initialImages.add(image);
                imageMap.put(image.getLocation().getCreatedTime(), initialImages);
            }
        }
        return imageMap;

    }

    /**
     * Returns the waypoint whose updated time is nearest the timestamp. With times [100, 200,
     * 300], 240 is not found and its insertion point is 2; since |200-240| = 40 is less than
     * |300-240| = 60, the result is 1. An exact match returns its own index.
     */
    private int findWaypointIndex(long timestamp) {
        if (waypointTimes == null) {
            waypointTimes = new ArrayList<>();
            for (GeoInfo waypoint : waypoints) {
                waypointTimes.add(waypoint.getUpdatedTime());
            }
        }


        int searchIndex = Collections.binarySearch(waypointTimes, timestamp);
        if (searchIndex < 0) {
            searchIndex = -1 - searchIndex;
            // Before the first time or after the last there is only one neighbour, so 50 clamps to
            // 0 and 400 to 2.
            if (searchIndex == 0 || searchIndex == waypoints.size()) {
                if (searchIndex == waypoints.size()) {
                    searchIndex--;
                }
                return searchIndex;
            }
            // The comparison is strict, so a tie picks the later waypoint: 250 between 200 and 300
            // gives 2.
            return Math.abs((long) waypointTimes.get(searchIndex - 1) - timestamp) < Math.abs((long) waypointTimes.get(searchIndex) - timestamp) ? searchIndex - 1 : searchIndex;
        }
        return searchIndex;
    }

    private void removeMedia(Moment mediaItem) {
        // The index is taken before removal so the adapter can animate that row; the range change
        // then renumbers the rows after it.
        int index = mediaList.indexOf(mediaItem);
        mediaList.remove(mediaItem);
        adapter.notifyItemRemoved(index);
        adapter.notifyItemRangeChanged(index, mediaList.size());
        saveAndRefresh(false);

    }

    /**
     * Inserts a media row under the journey, segment and waypoint path of the content provider. It
     * reads the new row's position from the returned URI, then places the moment into mediaList by
     * sequence.
     */
    private int insertMediaRecord(Moment media, GeoInfo waypoint, long baseLocationIndex) {
        Uri mediaUri = Uri.withAppendedPath(TrackContract.CONTENT_URI, journeyId + "/segments/" + waypoint.getSyncTime() + "/waypoints/" + waypoint.getCreatedTime() + "/media");

        ContentValues mediaValues = new ContentValues();
        mediaValues.put("uri", media.getUri());
        mediaValues.put("mime", media.getThumbnailUrl());
        mediaValues.put("status", "");
        mediaValues.put("shouldbroadcast", 0);
        // Same offset from baseLocationIndex as the moment's sequence.
        mediaValues.put("locationindex", waypoint.getCreatedTime() - baseLocationIndex);
        mediaValues.put("latitude", waypoint.getLatitude());
        mediaValues.put("longitude", waypoint.getLongitude());
        mediaValues.put("createdat", AppUtils.formatDate(waypoint.getUpdatedTime()));


        Uri insertUri = getActivity().getContentResolver().insert(mediaUri, mediaValues);
        // The returned URI's second path segment must be numeric. It becomes the moment's
        // position, which refreshConflicts uses to match items.
        int pos = Integer.valueOf(insertUri.getPathSegments().get(1));
        media.setPosition(pos);

        int index = 0;
        // This while loop makes sure the media item is placed in the right position in the list
        while (index < mediaList.size()) {
            // Keeps the first and last entries at the ends. With sequences [10, 20, 30], 25 goes
            // to index 2; 5 would go to index 0 but is bumped to 1; 40 reaches the end and is put
            // at size-1, just before 30.
            if (mediaList.get(index).getSequence() >= media.getSequence()) {
                if (index == 0) {
                    index++;
                }
                break;
            }
            index++;
        }



        if (index == mediaList.size()) {
            mediaList.add(mediaList.size() - 1, media);
        } else {
            mediaList.add(index, media);
        }
        return pos;


    }

    /**
     * Rebuilds conflictMedia from the given list and sets the warning text and title;
     * updateWarning must run afterwards to show them.
     */
    private void updateConflicts(ArrayList<Moment> mediaList) {
        ArrayList<Moment> previousConflicts = MediaConflictActivity.mediaList;
        if (previousConflicts != null) {
            // The activity's static list is emptied too; after onClick it is the very same list
            // object as conflictMedia.
            previousConflicts.clear();
        }
        conflictMedia.clear();

        boolean isImageConflict = false;
        boolean isVideoConflict = false;

        ArrayList<Moment> videoItems = new ArrayList<>();

        for (Moment mediaItem : mediaList) {
            // Each image moment with more photos than AppUtils.getImageLimit() is its own
            // conflict.
            if (mediaItem.getThumbnailUrl().equals("IMAGE") && mediaItem.getPhotoUrls().size() > AppUtils.getImageLimit()) {
                conflictMedia.add(mediaItem);
                isImageConflict = true;
            }

            if (mediaItem.getThumbnailUrl().equals("VIDEO")) {
                videoItems.add(mediaItem);
            }
        }
        // Videos are limited by count across the whole journey, so all of them become one Album
        // conflict, for example three videos when the limit is two.
        if (videoItems.size() > AppUtils.getVideoLimit()) {
            conflictMedia.add(new Album(videoItems));
            isVideoConflict = true;
        }


        // When both kinds conflict, the combined message and title are used.
        if (isImageConflict && isVideoConflict) {
            warningMessage = String.format(getResources().getString(R.string.image_and_video_conflict), AppUtils.getImageLimit(), AppUtils.getVideoLimit());
            warningTitleRes = R.string.remove_media_conflict;
        } else if (isImageConflict) {
            warningMessage = String.format(getResources().getString(R.string.image_conflict), AppUtils.getImageLimit());
            warningTitleRes = R.string.remove_image_conflict_hint;
        } else if (isVideoConflict) {
            warningMessage = String.format(getResources().getString(R.string.video_conflict), AppUtils.getVideoLimit());
            warningTitleRes = R.string.remove_video_conflict_hint;
        }
    }

    private void updateWarning() {
        warningText.setText(warningMessage);
        removeImagesButton.setText(warningTitleRes);


        // Premium users never see the warning, even when conflicts exist.
        if (conflictMedia.size() > 0 && !isPremium) {
            warningLayout.setVisibility(View.VISIBLE);
        } else {
            warningLayout.setVisibility(View.GONE);
        }


    }

    /**
     * Copies MediaConflictActivity's edits back by position. An edited image moment replaces the
     * list entry with the same position, and any video in the Album that is no longer visible is
     * removed from mediaList.
     */
    private void refreshConflicts() {
        for (Moment conflictMediaItem : MediaConflictActivity.mediaList) {
            for (int i = 0; i < mediaList.size(); i++) {
                if (conflictMediaItem.getThumbnailUrl().equals("IMAGE") && conflictMediaItem.getPosition() == mediaList.get(i).getPosition()) {
                    mediaList.set(i, conflictMediaItem);
                } else if (conflictMediaItem.getThumbnailUrl().equals("VIDEO")) {
                    for (Moment mediaVideoItem : ((Album) conflictMediaItem).getItems()) {
                        if (mediaVideoItem.getPosition() == mediaList.get(i).getPosition()) {
                            if (!mediaVideoItem.isVisible()) {
                                // Steps back so the entry shifted into slot i is checked next.
                                mediaList.remove(i--);
                                break;
                            }
                        }
                    }
                }
            }
        }

    }


}
