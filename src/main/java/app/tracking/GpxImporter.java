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

import h.d.a.a.a.j_2;
import h.d.a.a.a.o_2;
import h.d.a.a.a.u;
import h.d.a.a.a.w;
import h.d.a.a.a.y;
import h.d.a.a.a_2;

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
    private final a_2 parser;
    private final ContentResolver resolver;
    private String tag = "GPXImportHelper";

    public GpxImporter(Context context) {
        this.context = context;
        parser = new a_2();
        resolver = context.getContentResolver();
    }

    private String getPathFromIntent(Intent intent) {
        if (intent != null) {
            if (intent.getData() != null) {
                Uri uri = intent.getData();

                String filePath = UriUtils.getPath(context, uri);

                return filePath;
            }
        }
        return null;
    }

    /**
     * Returns the new track id, or -1 when the intent carries no data, no path resolves, or the
     * import fails.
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

    /**
     * Inserts a track and one segment, fills the segment with every point, then updates the track
     * with its summary. Returns -1 if the input is empty or a parse error is caught.
     */
    private long importGpx(InputStream inputStream) {
        try {
            j_2 gpxData = parser.a(inputStream);
            // These checks keep the get(0) calls below from throwing; empty input inserts nothing.
            if (gpxData.a().size() > 0) {
                if (gpxData.a().get(0).c().size() > 0) {
                    if (gpxData.a().get(0).c().get(0).a().size() > 0) {
                        u _track = gpxData.a().get(0);

                            ContentValues values = new ContentValues();
                            values.put("name", _track.b());
                            values.put("state", "recording");
                            values.put("parseuserid", ParseUser.getCurrentUser().getObjectId());

                            // Add new Tracklog to Table
                            Uri trackUri = resolver.insert(TrackContract.CONTENT_URI, values);
                            // Both rows are inserted first so their ids exist before any waypoint
                            // is written.
                            Uri segmentUri = resolver.insert(Uri.withAppendedPath(trackUri, "/segments"), new ContentValues(0));

                            if (trackUri != null && segmentUri != null) {
                            // Hold all waypoints to insert into db later
                            List<ContentValues> waypoints = new ArrayList<ContentValues>();
                            List<LatLng> polylinePoints = new ArrayList<LatLng>();

                            ContentValues _contentValues;
                            // Points from every inner list go, in order, into the single segment
                            // row created above.
                            for (y segment : _track.c()) {
                                for (o_2 waypoint : segment.a()) {
                                    _contentValues = new ContentValues();
                                    _contentValues.put("latitude", waypoint.b());
                                    _contentValues.put("longitude", waypoint.c());
                                    _contentValues.put("speed", 0);
                                    _contentValues.put("time", waypoint.d().getMillis());
                                    _contentValues.put("altitude", waypoint.a());

                                    waypoints.add(_contentValues);
                                    polylinePoints.add(new LatLng( waypoint.b(), waypoint.c()));
                                }
                            }

                            // Each row id is the last path segment of the URI that insert
                            // returned.
                            Long trackId = Long.valueOf(trackUri.getLastPathSegment());
                            long segmentId = Long.valueOf(segmentUri.getLastPathSegment());

                            Uri bulkWaypoints = Uri.withAppendedPath(trackUri, "/segments/" + segmentId + "/waypoints");
                            resolver.bulkInsert(bulkWaypoints, waypoints.toArray(new ContentValues[waypoints.size()]));

                            List<y> segments = _track.c();
                            y _lastSegment = segments.get(segments.size() - 1);

                            w _firstWaypoint = _track.c().get(0).a().get(0);
                            w _lastWaypoint = _lastSegment.a().get(_lastSegment.a().size() - 1);

                            String polyline = PolyUtil.encode(polylinePoints);
                            // PolyUtil.simplify takes its tolerance in meters, so detail under 50
                            // m is dropped from this copy only.
                            String simplePolyline = PolyUtil.encode(PolyUtil.simplify(polylinePoints, 50d));

                            // values still holds name, state and user id, so the update below
                            // writes those again along with the summary.
                            values.put("description", _track.a());
                            values.put("creationtime", _firstWaypoint.d().getMillis());
                            values.put("endtime", _lastWaypoint.d().getMillis());
                            // SphericalUtil.computeLength sums great-circle distances between
                            // consecutive points, in meters.
                            values.put("distance", SphericalUtil.computeLength(polylinePoints));
                            values.put("numofmedia", 0);
                            values.put("startlatitude", _firstWaypoint.b());
                            values.put("startlongitude", _firstWaypoint.c());
                            values.put("endlatitude", _lastWaypoint.b());
                            values.put("endlongitude", _lastWaypoint.c());
                            values.put("polyline", polyline);
                            values.put("simplifiedPolyline", simplePolyline);

                            resolver.update(trackUri, values, null, null);

                            return trackId;
                            }
                        }
                    }
                }
        } catch (IOException | XmlPullParserException e) {
            AppUtils.logException(e);
            e.printStackTrace();
        }
        return -1;
    }
}
