/*
 * Imports a GPX file named by an Intent's data URI into the track content provider and returns the
 * new track's row id, or -1 when anything fails. importFromIntent turns the URI into a file path,
 * opens it and passes the stream to importGpx. importGpx parses the file and needs the first
 * track's first segment to hold at least one point. It inserts a track row and one segment row,
 * and stores every point of every segment of the first track under that single segment. It then
 * updates the track row with summary fields computed from those points. Other tracks in the file
 * are ignored.
 */
package app.tracking;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;
import com.parse.ParseUser;
import com.galletor.traverous.database.TrackContract;

import io.ticofab.androidgpxparser.parser.domain.Gpx;
import io.ticofab.androidgpxparser.parser.domain.Point;
import io.ticofab.androidgpxparser.parser.domain.Track;
import io.ticofab.androidgpxparser.parser.domain.TrackPoint;
import io.ticofab.androidgpxparser.parser.domain.TrackSegment;
import io.ticofab.androidgpxparser.parser.GPXParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class GpxImporter {
    private final Context context;
    private final GPXParser parser;
    private final ContentResolver resolver;
    private String tag = "GPXImportHelper";

    public GpxImporter(Context context) {
        this.context = context;
        parser = new GPXParser();
        resolver = context.getContentResolver();
    }

    /**
     * Returns null when the intent or its data URI is missing; otherwise returns whatever
     * UriUtils.getPath resolves for the URI.
     */
    private String getPathFromIntent(Intent intent) {
        if (intent != null) {
            if (intent.getData() != null) {
                Uri uri = intent.getData();

                return UriUtils.getPath(context, uri);
            }
        }
        return null;
    }

    /**
     * A null path gives -1, and so does any exception from opening or importing, since the catch
     * takes every Exception; callers must treat -1 as failure.
     */
    public long importFromIntent(Intent intent) {
        String path = getPathFromIntent(intent);
        if (path != null) {
            try {
                return importGpx(openFile(path));
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
        return -1;
    }

    private InputStream openFile(String path) throws FileNotFoundException {
        File file = new File(path);
        return new FileInputStream(file);
    }

    private long importGpx(InputStream inputStream) {
        try {
            Gpx gpxData = parser.parse(inputStream);
            // These three nested checks ensure the first track's first segment has a point, which
            // the start point and the backward search for the last non-empty segment below depend
            // on.
            if (gpxData.getTracks().size() > 0) {
                if (gpxData.getTracks().get(0).getTrackSegments().size() > 0) {
                    if (gpxData.getTracks().get(0).getTrackSegments().get(0).getTrackPoints().size() > 0) {
                        Track track = gpxData.getTracks().get(0);

                            ContentValues values = new ContentValues();
                            values.put("name", track.getTrackName());
                            values.put("state", "recording");
                            values.put("parseuserid", ParseUser.getCurrentUser().getObjectId());

                            // Add new Tracklog to Table
                            Uri trackUri = resolver.insert(TrackContract.CONTENT_URI, values);
                            Uri segmentUri = resolver.insert(Uri.withAppendedPath(trackUri, "/segments"), new ContentValues(0));

                            if (trackUri != null && segmentUri != null) {
                            // Hold all waypoints to insert into db later
                            List<ContentValues> waypoints = new ArrayList<ContentValues>();
                            List<LatLng> polylinePoints = new ArrayList<LatLng>();

                            ContentValues waypointValues;
                            // Points from all segments are flattened in file order into one list;
                            // each point is stored with speed 0 and its time in epoch
                            // milliseconds.
                            for (TrackSegment segment : track.getTrackSegments()) {
                                for (Point waypoint : segment.getTrackPoints()) {
                                    waypointValues = new ContentValues();
                                    waypointValues.put("latitude", waypoint.getLatitude());
                                    waypointValues.put("longitude", waypoint.getLongitude());
                                    waypointValues.put("speed", 0);
                                    waypointValues.put("time", waypoint.getTime().getMillis());
                                    waypointValues.put("altitude", waypoint.getElevation());

                                    waypoints.add(waypointValues);
                                    polylinePoints.add(new LatLng( waypoint.getLatitude(), waypoint.getLongitude()));
                                }
                            }

                            // The provider's insert URIs end in the new row id, so a track URI
                            // ending in 7 gives 7.
                            Long trackId = Long.valueOf(trackUri.getLastPathSegment());
                            long segmentId = Long.valueOf(segmentUri.getLastPathSegment());

                            // With track 7 and segment 3 this addresses the waypoints of segment 3
                            // of track 7, and every point goes in with one bulk insert.
                            Uri bulkWaypoints = Uri.withAppendedPath(trackUri, "/segments/" + segmentId + "/waypoints");
                            resolver.bulkInsert(bulkWaypoints, waypoints.toArray(new ContentValues[waypoints.size()]));

                            // Walks back from the final segment past any with no points; with
                            // segments of 5, 3 and 0 points, last ends at 1. It stops at 0 at the
                            // latest, because the first segment was checked to have points.
                            List<TrackSegment> segments = track.getTrackSegments();
                            // The last segment with points; the first one has some.
                            int last = segments.size() - 1;
                            while (segments.get(last).getTrackPoints().isEmpty()) last--;
                            TrackSegment lastSegment = segments.get(last);

                            TrackPoint firstWaypoint = track.getTrackSegments().get(0).getTrackPoints().get(0);
                            TrackPoint lastWaypoint = lastSegment.getTrackPoints().get(lastSegment.getTrackPoints().size() - 1);

                            String polyline = PolyUtil.encode(polylinePoints);
                            // Simplification uses a 50 metre tolerance, giving a shorter encoded
                            // path than the full polyline.
                            String simplePolyline = PolyUtil.encode(PolyUtil.simplify(polylinePoints, 50d));

                            // The values object still holds name, state and user id from the
                            // insert, so this update writes those again along with the summary
                            // fields.
                            values.put("description", track.getTrackDesc());
                            values.put("creationtime", firstWaypoint.getTime().getMillis());
                            values.put("endtime", lastWaypoint.getTime().getMillis());
                            // Distance is the sum of great-circle lengths between consecutive
                            // points, in metres.
                            values.put("distance", SphericalUtil.computeLength(polylinePoints));
                            values.put("numofmedia", 0);
                            values.put("startlatitude", firstWaypoint.getLatitude());
                            values.put("startlongitude", firstWaypoint.getLongitude());
                            values.put("endlatitude", lastWaypoint.getLatitude());
                            values.put("endlongitude", lastWaypoint.getLongitude());
                            values.put("polyline", polyline);
                            values.put("simplifiedPolyline", simplePolyline);

                            resolver.update(trackUri, values, null, null);

                            return trackId;
                            }
                        }
                    }
                }
        } catch (IOException | XmlPullParserException e) {
            // A read or parse error is logged and falls through to -1, the same result as a file
            // without points in its first segment.
            AppUtils.logException(e);
            e.printStackTrace();
        }
        return -1;
    }
}
