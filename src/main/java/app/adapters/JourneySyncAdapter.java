/*
 * Uploads the media of a locally stored journey and then publishes it, as an Android sync adapter.
 * Each run takes the track with the lowest _id whose state is "syncing", loads its segments and
 * their unsaved media through the content resolver, and uploads the media one at a time with
 * MediaUploader, marking each saved as it goes. Once all media are up it calls the publishJourney
 * cloud function and sets the track to "synced". Progress goes out as "SyncStatusIntent"
 * broadcasts, failed loads, uploads and publishing count an I/O exception on the SyncResult, and a
 * cancel flag is checked between uploads.
 */
package app.adapters;

import android.accounts.Account;
import android.app.Notification;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.galletor.traverous.database.MediaContract;
import com.galletor.traverous.database.TrackContract;
import com.galletor.traverous.receivers.SyncStateReceiver;

import app.model2.Moment;
import app.model2.Segment;
import app.model2.Track;
import app.tracking.AppUtils;
import app.tracking.MediaUploader;
import app.tracking.NotificationHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.TimeZone;

public class JourneySyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * The journey of the latest run; performSync overwrites it and reads it for broadcasts, the
     * publish call and the notification.
     */
    Track currentJourney;

    /**
     * Set by onSyncCanceled() from another thread and checked between uploads. Each run starts by
     * setting it back to false, so a cancel stops only the run it came in.
     */
    private volatile boolean cancelled = false;

    ContentResolver resolver;
    private final String tag = "JourneySyncAdapter";

    Context context;

    private NotificationHelper notifier;
    private MediaUploader mediaUploader;
    /**
     * Made once per adapter and handed out unchanged by getBinder.
     */
    private IBinder binder = new JourneySyncBinder(JourneySyncAdapter.this);

    public JourneySyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        this.context = context;
        notifier = new NotificationHelper(context);
        resolver = context.getContentResolver();
        mediaUploader = new MediaUploader(context);
    }

    /**
     * Sets issaved to 1 on one media row so that loadMedia, which selects issaved = 0, skips it on
     * later runs, and stores the upload result in its parseobjectid column. localId is the row
     * _id, and the number of rows updated is returned.
     */
    private int markMediaSaved(long localId, String mediaUrl) {
        Log.d("test", "updating issaved");
        Uri updateMediaUri = ContentUris.withAppendedId(MediaContract.CONTENT_URI, localId);
        ContentValues save = new ContentValues();
        save.put("issaved", 1);
        save.put("parseobjectid", mediaUrl);
        return context.getContentResolver().update(updateMediaUri, save, null, null);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        // Account, extras, authority and provider go unused; each run reads through the context's
        // resolver instead.
        performSync(syncResult);
    }

    @Override
    public void onSyncCanceled() {
        cancelled = true;
    }

    /**
     * Runs one sync pass for at most one journey. synchronized keeps two passes on this adapter
     * from running at once and sharing currentJourney. syncResult may be null, as when called from
     * outside the sync framework, so each counter update checks it first.
     */
    public synchronized void performSync(SyncResult syncResult) {

        Log.d("JourneySyncAdapter", "perform sync");
        cancelled = false;

        AppUtils.updateCrashlyticsUser();

        List<Track> journeys = loadJourneys();
        List<Segment> segments;
        Queue<Moment> moments = new LinkedList<>();
        String uploadedString;

        // Only the first row, the one with the lowest _id, is taken; the others wait for later
        // runs, after this one leaves the syncing state.
        if (journeys.size() != 0) {
            currentJourney = journeys.get(0);
            broadcastStatus(currentJourney.getParseObjectId(), SyncStateReceiver.SyncState.UPLOADING);
            Crashlytics.setString("journeyId", currentJourney.getParseObjectId());
        } else {
            broadcastStatus(null, SyncStateReceiver.SyncState.NO_JOURNEY);
            return;
        }

        segments = loadSegments(currentJourney.getTrackId());
        // A failed load ends the run as a failed upload does; the journey stays "syncing".
        if (segments == null) {
            broadcastStatus(currentJourney.getParseObjectId(), SyncStateReceiver.SyncState.QUEUED);
            if (syncResult != null) {
                syncResult.stats.numIoExceptions++;
            }
            return;
        }

        // The media of all segments go into one queue, in segment order and then in the order the
        // media query returned them.
        for (Segment segment : segments) {
            moments.addAll(segment.getPhotos());
        }

        while (moments.size() != 0) {
            // A cancel returns with no broadcast and no error count; media already uploaded stay
            // marked saved, and the rest stay at issaved = 0 for the next run.
            if (cancelled) {
                return;
            }
            Log.d(tag, "media size: " + moments.size());
            // The head is peeked, not polled, so it leaves the queue only after its upload
            // succeeds and its row is marked saved.
            Moment peekMedia = moments.peek();
            uploadedString = mediaUploader.uploadMedia(peekMedia, currentJourney);
            Log.d("test", "completed here");
            // A null result stops the whole run: the queue is dropped, the journey goes back to
            // QUEUED, and its unsaved media load again on the next run. With five media where the
            // third upload fails, the first two keep issaved = 1 and only the last three are
            // retried.
            if (uploadedString == null) {
                Log.d("test", "checkUploadSuccess is false");
                broadcastStatus(currentJourney.getParseObjectId(), SyncStateReceiver.SyncState.QUEUED);
                if (syncResult != null) {
                    syncResult.stats.numIoExceptions++;
                }
                return;
            } else {
                markMediaSaved(peekMedia.getPosition(), uploadedString);
                moments.poll();
            }
        }

        // Publishing happens only after every media upload succeeded; a cancel that lands after
        // the last upload skips it and counts as a failure. A journey with no segments or no
        // unsaved media goes straight to publishing.
        if (cancelled || !publishJourney(currentJourney.getTrackId(), currentJourney.getParseObjectId())) {
            broadcastStatus(currentJourney.getParseObjectId(), SyncStateReceiver.SyncState.QUEUED);
            if (syncResult != null) {
                syncResult.stats.numIoExceptions++;
            }
        } else {
            broadcastStatus(currentJourney.getParseObjectId(), SyncStateReceiver.SyncState.UPLOADED);
            showNotification(currentJourney);
        }
    }

    @Override
    public void onSyncCanceled(Thread thread) {
        super.onSyncCanceled(thread);
    }

    /**
     * Reads every track in state "syncing", lowest _id first, into Track objects holding id, cloud
     * object id, creator and name. Returns an empty list when none match or the cursor is null,
     * and null if the query or reading a row throws; the cursor is closed in every case.
     */
    private List<Track> loadJourneys() {

        List<Track> journeys = new ArrayList<Track>();
        Track currentJourney;

        Cursor c = null;

        Uri journeysUri = TrackContract.CONTENT_URI;
        String selection = "state = ?";
        String[] selectionArgs = {"syncing"};
        String order = "_id ASC";

        String[] projection = {"_id", "parseobjectid", "parseuserid", "name"};

        try {
            c = context.getContentResolver().query(
                    journeysUri,
                    projection,
                    selection,
                    selectionArgs,
                    order
            );

            if (c != null && c.moveToFirst()) {
                do {
                    currentJourney = new Track();
                    currentJourney.setTrackId(c.getLong(c.getColumnIndex("_id")));
                    currentJourney.setParseObjectId(c.getString(c.getColumnIndex("parseobjectid")));
                    currentJourney.setCreator(c.getString(c.getColumnIndex("parseuserid")));
                    currentJourney.setName(c.getString(c.getColumnIndex("name")));

                    journeys.add(currentJourney);
                } while (c.moveToNext());
            }

            return journeys;

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }

    }

    /**
     * Asks the cloud function to publish the journey by its cloud id, then marks the local track
     * "synced" so loadJourneys stops returning it. On a ParseException the error goes to
     * AppUtils.handleSyncError, the track stays "syncing" and false is returned. The local
     * update's result is not checked, so true means only that the cloud call succeeded.
     */
    private boolean publishJourney(long trackId, String journeyId) {
        HashMap<String, String> publishData = new HashMap<String, String>();
        publishData.put("journeyid", journeyId);
        try {
            ParseCloud.callFunction("publishJourney", publishData);
        } catch (ParseException e) {
            e.printStackTrace();
            AppUtils.handleSyncError(context, e, "from setTrackStateComplete");
            return false;
        }

        // mark the track as synced
        Uri updateTrackUri = ContentUris.withAppendedId(TrackContract.CONTENT_URI, trackId);
        ContentValues updateValues = new ContentValues();
        updateValues.put("state", "synced");
        context.getContentResolver().update(updateTrackUri, updateValues, null, null);

        return true;
    }

    /**
     * Returns the segments of one track, each with its unsaved media loaded. For trackId 7 the
     * path ends in "7/segments". Returns null if the query or reading a row throws, or if the
     * media of a segment cannot be loaded.
     */
    private List<Segment> loadSegments(long trackId) {

        List<Segment> segments = new ArrayList<Segment>();
        List<Moment> photos = new ArrayList<Moment>();
        Segment currentSegment;

        Cursor c = null;

        Uri segmentsUri;

        String[] segmentsProjection = {
                "_id",
                "track"
        };

        try {

            segmentsUri = Uri.withAppendedPath(TrackContract.CONTENT_URI, "" + trackId + "/segments");

            c = context.getContentResolver().query(segmentsUri, segmentsProjection, null, null, null);

            if (c != null && c.moveToFirst()) {
                do {
                    currentSegment = new Segment();
                    currentSegment.setSegmentId(c.getLong(c.getColumnIndex("_id")));
                    currentSegment.setTrackId(c.getLong(c.getColumnIndex("track")));

                    // Media load per segment while the segment cursor is still open; one failed
                    // media load throws away every segment read so far.
                    photos = loadMedia(trackId, currentSegment.getSegmentId());
                    if (photos == null) {
                        return null;
                    }
                    currentSegment.setPhotos(photos);
                    segments.add(currentSegment);
                } while (c.moveToNext());
            }
            return segments;

        } catch (Exception segmentsTableEx) {
            Log.d("JourneySyncAdapter", "ERROR Fetching segments data: " + segmentsTableEx);
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }

    }

    /**
     * Loads the media rows of one segment that have issaved 0, with all columns. Each column goes
     * into a Moment through setters whose names differ from the columns, for example _id into
     * setPosition, which markMediaSaved later uses as the row id. Returns null on any exception,
     * including a createdat value that does not parse.
     */
    private List<Moment> loadMedia(long trackId, long segmentId) {

        List<Moment> media = new ArrayList<Moment>();

        Cursor c = null;

        Uri mediaUri;

        String[] mediaProjection = null;
        String selection = "issaved = ?";
        String[] selectionArgs = {"0"};
        String order = null;

        try {

            mediaUri = Uri.withAppendedPath(TrackContract.CONTENT_URI, "" + trackId + "/segments/" + segmentId + "/media");

            c = context.getContentResolver().query(
                    mediaUri,
                    mediaProjection,
                    selection,
                    selectionArgs,
                    order
            );

            if (c != null && c.moveToFirst()) {
                do {

                    double latitude = c.getDouble(c.getColumnIndex("latitude"));
                    double longitude = c.getDouble(c.getColumnIndex("longitude"));

                    Moment currentMedia = new Moment();
                    currentMedia.setPosition(c.getInt(c.getColumnIndex("_id")));
                    currentMedia.setDuration(c.getInt(c.getColumnIndex("waypoint")));
                    currentMedia.setRank(c.getInt(c.getColumnIndex("segment")));
                    currentMedia.setSortOrder(c.getInt(c.getColumnIndex("track")));
                    currentMedia.setSequence(c.getInt(c.getColumnIndex("locationindex")));
                    currentMedia.setLatitude(latitude);
                    currentMedia.setLongitude(longitude);
                    currentMedia.setMute(c.getInt(c.getColumnIndex("ismute")));
                    currentMedia.setLevel(c.getInt(c.getColumnIndex("issaved")));
                    currentMedia.setPlaceName(c.getString(c.getColumnIndex("parseobjectid")));
                    currentMedia.setStatus(c.getString(c.getColumnIndex("status")));
                    currentMedia.setUri(c.getString(c.getColumnIndex("uri")));
                    currentMedia.setThumbnailUrl(c.getString(c.getColumnIndex("mime")));
                    currentMedia.setSortIndex(c.getInt(c.getColumnIndex("shouldbroadcast")));
                    currentMedia.setExceptionCount(c.getInt(c.getColumnIndex("exceptioncount")));
                    currentMedia.setExternalId(c.getString(c.getColumnIndex("activity")));

                    // createdat is read as UTC in the pattern yyyy-MM-dd HH:mm:ss; a value in
                    // another form throws a ParseException, which the catch below turns into a
                    // null result.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date createdDate = sdf.parse(c.getString(c.getColumnIndex("createdat")));
                    currentMedia.setCreatedDate(createdDate);

                    media.add(currentMedia);
                } while (c.moveToNext());
            }
            return media;
        } catch (Exception photosTableEx) {
            Log.d("JourneySyncAdapter", "ERROR Fetching media data: " + photosTableEx);
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }

    }

    /**
     * Builds the completion notification from the published track and shows it under the fixed id
     * 4000.
     */
    private void showNotification(Track completedJourney) {
        Notification notification = notifier.buildSyncNotification(completedJourney);
        notifier.showNotification(4000, notification);
    }

    public IBinder getBinder() {
        return binder;
    }

    /**
     * Both values go as extras; journeyId is null when no journey is waiting.
     */
    public void broadcastStatus(String journeyId, SyncStateReceiver.SyncState syncState) {
        Intent broadcast = new Intent("SyncStatusIntent");
        broadcast.putExtra("journeyId", journeyId);
        broadcast.putExtra("syncState", syncState);
        context.sendBroadcast(broadcast);
    }
}
