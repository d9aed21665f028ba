/*
 * Loads one stored track, or only its media, from the track content provider and posts the result
 * on the default EventBus. onRun picks the work from the ExportScope: WHOLE reads the track row
 * and, when it exists, attaches its segments, each segment's waypoints and the track's media,
 * while MEDIA reads the media rows alone. Every loader queries a URI nested under the track's URI,
 * closes its cursor in finally, and returns null when an exception is thrown inside it. loadTrack
 * fills the object handed back by Track.getInstance() right after Track.clearInstance() rather
 * than building a new Track.
 */
package app.jobs;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.android.gms.maps.model.LatLng;
import com.galletor.traverous.database.TrackContract;

import app.model.TrackFetchFailedEvent;
import app.model.SectionData;
import app.model2.GeoInfo;
import app.model2.Moment;
import app.model2.Segment;
import app.model2.Track;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;

public class TrackLoadJob extends Job {
    public static final String TAG = "e.h.a.f.a";
    private long trackId;
    private ExportScope mode = ExportScope.WHOLE;
    private ContentResolver resolver;
    private Context context;

    public TrackLoadJob(long _trackId, Context _context, ExportScope _mode) {
        // One waiting load at a time under this tag; the track id is not part of the instance key.
        super(new Params(2).singleInstanceBy(TAG).addTags(TAG));
        trackId = _trackId;
        mode = _mode;
        context = _context;
        // The resolver is taken once at construction and used by every loader.
        resolver = context.getContentResolver();
    }


    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        Track updatedSectionTrack = null;
        ArrayList<Moment> mediaList = null;
        // WAYPOINTS matches neither branch, so that scope always ends in a TrackFetchFailedEvent.
        if (mode == ExportScope.WHOLE) {
            updatedSectionTrack = loadTrack(trackId);
        } else if (mode == ExportScope.MEDIA) {
            mediaList = loadMedia(trackId);
        }
        // TrackFetchFailedEvent is posted only when nothing was loaded: WAYPOINTS scope, an exception in
        // loadTrack, or a failed media query. An empty media list is not null, so it still goes
        // out as SectionData.
        if (updatedSectionTrack == null && mediaList == null) {
            EventBus.getDefault().post(new TrackFetchFailedEvent());
        } else {
            // For WHOLE the media list is null and the media sit on the track; for MEDIA the track
            // is null. The mode tells a subscriber which field is filled.
            EventBus.getDefault().post(new SectionData(updatedSectionTrack, mediaList, mode));
        }
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return null;
    }


    private Track loadTrack(long trackId) {
        // The object from getInstance is filled field by field below; when no row matches, it is
        // returned without these fields set, so onRun still posts SectionData rather than a
        // failure.
        Track.clearInstance();
        Track updatedSectionTrack = Track.getInstance();
        Uri trackUri = ContentUris.withAppendedId(TrackContract.CONTENT_URI, trackId);
        Cursor cursor = null;
        try {
            cursor = resolver.query(trackUri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // All four coordinates are read up front, but a point is built only when its
                // latitude column is non-null.
                Double startLatitude = cursor.getDouble(cursor.getColumnIndex("startlatitude"));
                Double startLongitude = cursor.getDouble(cursor.getColumnIndex("startlongitude"));
                Double endLatitude = cursor.getDouble(cursor.getColumnIndex("endlatitude"));
                Double endLongitude = cursor.getDouble(cursor.getColumnIndex("endlongitude"));
                updatedSectionTrack.setTrackId(cursor.getLong(cursor.getColumnIndex("_id")));
                updatedSectionTrack.setName(cursor.getString(cursor.getColumnIndex("name")));
                updatedSectionTrack.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                updatedSectionTrack.setStartTime(cursor.getLong(cursor.getColumnIndex("creationtime")));
                updatedSectionTrack.setEndTime(cursor.getLong(cursor.getColumnIndex("endtime")));
                updatedSectionTrack.setStartAddress(cursor.getString(cursor.getColumnIndex("startlocation")));
                updatedSectionTrack.setEndAddress(cursor.getString(cursor.getColumnIndex("endlocation")));
                updatedSectionTrack.setDistance(cursor.getDouble(cursor.getColumnIndex("distance")));
                updatedSectionTrack.setNumOfMedia(cursor.getInt(cursor.getColumnIndex("numofmedia")));
                updatedSectionTrack.setParseObjectId(cursor.getString(cursor.getColumnIndex("parseobjectid")));
                // getColumnIndex gives -1 when the cursor lacks this column, so the feature image
                // is read only when present; the other columns are read as if always there.
                if (cursor.getColumnIndex("featureImage") != -1) {

                    updatedSectionTrack.setFeature(cursor.getString(cursor.getColumnIndex("featureImage")));
                }
                if (!cursor.isNull(cursor.getColumnIndex("startlatitude"))) {
                    LatLng startPoint = new LatLng(startLatitude, startLongitude);
                    updatedSectionTrack.setStartPoint(startPoint);
                }
                if (!cursor.isNull(cursor.getColumnIndex("endlatitude"))) {
                    LatLng endPoint = new LatLng(endLatitude, endLongitude);
                    updatedSectionTrack.setEndPoint(endPoint);
                }
                if (!cursor.isNull(cursor.getColumnIndex("hashtags"))) {
                    updatedSectionTrack.setHashtags(cursor.getString(cursor.getColumnIndex("hashtags")));
                }
                if (!cursor.isNull(cursor.getColumnIndex("activitytypes"))) {
                    updatedSectionTrack.setActivityTypes(cursor.getString(cursor.getColumnIndex("activitytypes")));
                }

                // Segments and media come from their own queries; a loader that fails returns
                // null, which is stored on the track while the track itself is still returned.
                List<Segment> segments = loadSegments(trackId);
                updatedSectionTrack.setSegments(segments);
                ArrayList<Moment> media = loadMedia(trackId);
                updatedSectionTrack.setMedia(media);

            } else {
                Log.d(TAG, "OOPS NO TRACKS FOUND");
            }
        } catch (Exception e) {
            // Any exception from the row reads gives null, which onRun treats as nothing loaded.
            Log.d(TAG, "ERROR Fetching track: " + e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Runs on every path, including a failed query, so the log shows the instance's state
            // either way.
            Log.d(TAG, "track: " + updatedSectionTrack.toString());
        }
        return updatedSectionTrack;
    }

    private List<Segment> loadSegments(long trackId) {
        List<Segment> segments = new ArrayList<>();
        List<GeoInfo> waypoints = new ArrayList<>();
        Cursor cursor = null;
        try {
            // With trackId 42 this is the provider URI followed by /42/segments, read in ascending
            // id order with only the two columns used below.
            Uri segmentUri = Uri.withAppendedPath(TrackContract.CONTENT_URI, trackId + "/segments");
            cursor = resolver.query(segmentUri, new String[]{"_id", "track"}, null, null, "_id ASC");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Segment segment = new Segment();
                    segment.setSegmentId(cursor.getLong(cursor.getColumnIndex("_id")));
                    segment.setTrackId(cursor.getLong(cursor.getColumnIndex("track")));
                    // One waypoint query per segment, so a track with N segments costs N + 1
                    // queries here. A segment whose waypoint query fails gets null waypoints and
                    // the loop continues.
                    waypoints = fetchWaypoints(trackId, segment.getSegmentId());
                    segment.setWaypoints(waypoints);
                    segments.add(segment);
                } while (cursor.moveToNext());
                return segments;
            } else {
                // No rows, or a null cursor, give an empty list; null is kept for an exception.
                return segments;
            }
        } catch (Exception e) {
            Log.d(TAG, "ERROR Fetching segments data: " + e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private List<GeoInfo> fetchWaypoints(long trackId, long segmentId) {
        List<GeoInfo> waypoints = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Example: track 42 and segment 7 give /42/segments/7/waypoints under the provider
            // URI, all columns, ascending id.
            Uri waypointUri = Uri.withAppendedPath(TrackContract.CONTENT_URI, trackId + "/segments/" + segmentId + "/waypoints");
            cursor = resolver.query(waypointUri, null, null, null, "_id ASC");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    GeoInfo waypoint = new GeoInfo();
                    // Setters take the column named in each call, whatever the setter's name: the
                    // row id goes to createdTime, the tracksegment column to syncTime and the time
                    // column to updatedTime.
                    waypoint.setCreatedTime(cursor.getLong(cursor.getColumnIndex("_id")));
                    waypoint.setSyncTime(cursor.getLong(cursor.getColumnIndex("tracksegment")));
                    waypoint.setUpdatedTime(cursor.getLong(cursor.getColumnIndex("time")));
                    waypoint.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
                    waypoint.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
                    waypoints.add(waypoint);
                } while (cursor.moveToNext());
                return waypoints;
            } else {
                return waypoints;
            }
        } catch (Exception e) {
            Log.d(TAG, "ERROR Fetching waypoints data: " + e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Public and also called from loadTrack, so WHOLE and MEDIA scopes read media through the same
     * code, ordered by the locationindex column.
     */
    public ArrayList<Moment> loadMedia(long trackId) {
        ArrayList<Moment> media = new ArrayList<>();
        Cursor cursor = null;
        try {
            Uri mediaUri = Uri.withAppendedPath(TrackContract.CONTENT_URI, trackId + "/media");
            cursor = resolver.query(mediaUri, null, null, null, "locationindex ASC");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    double mediaLat = cursor.getDouble(cursor.getColumnIndex("latitude"));
                    double mediaLong = cursor.getDouble(cursor.getColumnIndex("longitude"));
                    Moment mediaItem = new Moment();
                    // As with waypoints, each setter takes the column named in its call, so
                    // Moment's position holds the row id, duration the waypoint column, rank the
                    // segment and sortOrder the track.
                    mediaItem.setPosition(cursor.getInt(cursor.getColumnIndex("_id")));
                    mediaItem.setDuration(cursor.getInt(cursor.getColumnIndex("waypoint")));
                    mediaItem.setRank(cursor.getInt(cursor.getColumnIndex("segment")));
                    mediaItem.setSortOrder(cursor.getInt(cursor.getColumnIndex("track")));
                    mediaItem.setSequence(cursor.getInt(cursor.getColumnIndex("locationindex")));
                    mediaItem.setLatitude(mediaLat);
                    mediaItem.setLongitude(mediaLong);
                    mediaItem.setMute(cursor.getInt(cursor.getColumnIndex("ismute")));
                    mediaItem.setLevel(cursor.getInt(cursor.getColumnIndex("issaved")));
                    mediaItem.setPlaceName(cursor.getString(cursor.getColumnIndex("parseobjectid")));
                    mediaItem.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                    mediaItem.setUri(cursor.getString(cursor.getColumnIndex("uri")));
                    // The uri column can hold several entries joined by "__,__": "a.jpg__,__b.jpg"
                    // gives [a.jpg, b.jpg], and a value without the separator gives a one-element
                    // list. A null uri throws here.
                    ArrayList<String> photoUrls = new
                            ArrayList<String>(Arrays.asList(mediaItem.getUri().split("__,__")));
                    mediaItem.setPhotoUrls(photoUrls);
                    mediaItem.setThumbnailUrl(cursor.getString(cursor.getColumnIndex("mime")));
                    mediaItem.setSortIndex(cursor.getInt(cursor.getColumnIndex("shouldbroadcast")));
                    mediaItem.setExternalId(cursor.getString(cursor.getColumnIndex("activity")));
                    // createdat is parsed as UTC in yyyy-MM-dd HH:mm:ss; text in another layout
                    // throws ParseException, which ends the loop and turns the whole result into
                    // null.
                    SimpleDateFormat datetimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    datetimeFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date date = datetimeFormatter.parse(cursor.getString(cursor.getColumnIndex("createdat")));
                    mediaItem.setCreatedDate(date);
                    media.add(mediaItem);
                } while (cursor.moveToNext());
                return media;
            } else {
                return media;
            }
        } catch (Exception e) {
            Log.d(TAG, "ERROR Fetching media data: " + e);
            // In WHOLE scope this null is set on the track, which is still posted.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public enum ExportScope {
        WHOLE, WAYPOINTS, MEDIA
    }
}
