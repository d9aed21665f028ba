/*
 * Draws one track on a map from a content provider: route points come from the track's waypoints
 * path, and media markers come from its media path, each joined to a waypoint for its coordinates.
 * Loads run as tasks posted to the supplied handler, where repeated refresh requests collapse into
 * one pending run, and closeCursors queues cursor cleanup ahead of other work. A content observer
 * on the track URI raises dataChanged. Live locations are appended to the route through
 * onLocationUpdate once polyline is set. The cursors from the latest loads stay open in fields
 * until CursorCloser runs.
 */
package app.tracking;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.ContentObserver;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import app.map.MapController;
import app.model2.Moment;

import java.util.ArrayList;
import java.util.List;

public class SegmentRenderer {
    private final Runnable markerLoadTask;
    private final Runnable routeLoadTask;
    /**
     * Package-visible so CursorCloser can close and null these cursors.
     */
    Cursor waypointCursor;
    Cursor mediaCursor;
    private final Handler handler;
    private final ContentResolver resolver;
    private final ContentObserver observer;
    private final MapController listener;
    /**
     * Package-visible so SegmentObserver can name it in its log.
     */
    Uri trackUri;
    private final Uri waypointsUri;
    private final Uri mediaUri;
    /**
     * True at construction and set again by SegmentObserver on changes made elsewhere.
     */
    boolean dataChanged;
    private boolean showMarkers;
    private LatLng startPoint;
    private LatLng currentPoint;
    /**
     * Not reset between loads.
     */
    private LatLng lastPoint;
    private boolean animateToLast;
    /**
     * Shared by loadRoutePoints, which rebuilds it, and onLocationUpdate, which appends to it.
     */
    List<LatLng> points = new ArrayList<>();
    /**
     * Markers added so far, each tagged with its Moment and matched by that Moment's position,
     * which holds the media _id.
     */
    List<Marker> markers = new ArrayList<>();
    public Polyline polyline = null;

    public SegmentRenderer(MapController listener, Uri trackUri, boolean animateToLast, boolean showMarkers, Handler handler)
    {
        this.markerLoadTask = new MarkerLoadTask(this);
        this.routeLoadTask = new RouteLoadTask(this);
        this.handler = handler;
        this.listener = listener;
        this.trackUri = trackUri;
        // For a track URI u, media rows are read from u/media and waypoints from u/waypoints, and
        // a single waypoint from u/waypoints/<id>.
        this.mediaUri = Uri.withAppendedPath(trackUri, "media");
        this.waypointsUri = Uri.withAppendedPath(trackUri, "waypoints");
        this.resolver = this.listener.getContext().getContentResolver();
        this.dataChanged = true;
        this.showMarkers = showMarkers;
        this.animateToLast = animateToLast;

        // A no-argument Handler binds to the constructing thread's Looper, so the renderer must be
        // built on a thread that has one. Registering with descendants set to true also reports
        // changes under the media and waypoints paths.
        observer = new SegmentObserver(this, new Handler());
        resolver.registerContentObserver(trackUri, true, observer);
    }

    /**
     * Rebuilds the point list from scratch. The cursor is kept in a field so that CursorCloser can
     * close it later; the previous load's cursor is closed first.
     */
    final void loadRoutePoints() {
        points.clear();
        if (waypointCursor != null) waypointCursor.close();
        Log.d("RT.SegmentRend","uri waypoint2: "+waypointsUri.getPath());
        waypointCursor = resolver.query(waypointsUri,
                new String[]{"latitude", "longitude", "speed", "time", "accuracy", "altitude"},
                null, null, null);
        Log.d("RT.SegmentRend","Count Waypoint Cursor: "+waypointCursor.getCount());
        // drawRoute is called only when there is at least one row, and startPoint is taken from
        // the first row even if that row has a zero coordinate.
        if (waypointCursor.moveToFirst()) {
            startPoint = readPoint();
            do {
                currentPoint = readPoint();
                // points with a zero coordinate are skipped
                if (currentPoint.latitude == 0 || currentPoint.longitude == 0)
                    continue;
                points.add(currentPoint);
                lastPoint = readPoint();
            } while (waypointCursor.moveToNext());
            listener.drawRoute(points,this);
        }

        // Because lastPoint keeps its value from earlier loads, a load with no usable rows can
        // still move the camera to an older point.
        if (animateToLast && lastPoint != null) listener.moveCamera(lastPoint, true);
    }

    private LatLng readPoint() {
        return  new LatLng(waypointCursor.getDouble(0), waypointCursor.getDouble(1));
    }

    /**
     * Moment fields are filled by projection index: the waypoint id goes into duration and is used
     * to look up the coordinates, and _id goes into position. A row that already has a marker, from
     * an earlier load, only retags it.
     */
    final void loadMarkers() {
        // Markers are only added or retagged here, never removed.
        if (mediaCursor != null) mediaCursor.close();
        mediaCursor = resolver.query(mediaUri, new String[]{"waypoint", "uri", "status", "mime", "_id"}, null, null, null);

        if (mediaCursor.moveToFirst()) {
            do {
                Moment moment = new Moment();
                moment.setDuration(mediaCursor.getInt(0));
                moment.setUri(mediaCursor.getString(1));
                moment.setStatus(mediaCursor.getString(2));
                // The mime column is stored as the Moment's thumbnail URL.
                moment.setThumbnailUrl(mediaCursor.getString(3));
                moment.setPosition(mediaCursor.getInt(4));
                Uri uri = ContentUris.withAppendedId(waypointsUri, moment.getDuration());
                Cursor locationDataCursor = null;
                try {
                    locationDataCursor = resolver.query(uri, new String[]{"latitude", "longitude"}, null, null, null);
                    // Without a matching waypoint row, the Moment's coordinates are left unset.
                    if (locationDataCursor != null && locationDataCursor.moveToFirst()) {
                        moment.setLatitude(locationDataCursor.getDouble(0));
                        moment.setLongitude(locationDataCursor.getDouble(1));
                    }
                } finally {
                    // The finally block closes the per-row cursor even if reading a coordinate
                    // throws.
                    if (locationDataCursor != null) locationDataCursor.close();
                }
                boolean markerExists = false;
                // There is no break, so every marker with this media id is retagged with the new
                // Moment.
                for (Marker marker : markers) {
                    if (marker.getTag() != null && ((Moment) marker.getTag()).getPosition() == moment.getPosition()) {
                        marker.setTag(moment);
                        markerExists = true;
                    }
                }
                if (markerExists) continue;
                // Failures in addMarker are caught per row, so the remaining rows still load.
                try {
                    Marker marker = listener.addMarker(moment);
                    if (marker != null) markers.add(marker);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (mediaCursor.moveToNext());
        }
    }

    public void requestRouteRefresh() {
        // Removing before posting collapses refreshes: three calls before the handler runs give a
        // single route load, placed at the end of the queue.
        handler.removeCallbacks(routeLoadTask);
        handler.post(routeLoadTask);
    }

    public void requestMarkerRefresh() {
        handler.removeCallbacks(markerLoadTask);
        handler.post(markerLoadTask);
    }

    /**
     * Reloads one media row by _id and then retags its marker or adds a new one. A local cursor is
     * used here, not the mediaCursor field, so CursorCloser never handles it.
     */
    public void updateMarker(long id) {
        String whereClause = "(_id="+id+")";
        Cursor mediaCursor = resolver.query(mediaUri, new String[]{"waypoint", "uri", "status", "mime", "_id"}, whereClause, null, null);
        Moment moment = null;
        if (mediaCursor !=null && mediaCursor.moveToFirst()) {
            moment = new Moment();
            moment.setDuration(mediaCursor.getInt(0));
            moment.setUri(mediaCursor.getString(1));
            moment.setStatus(mediaCursor.getString(2));
            moment.setThumbnailUrl(mediaCursor.getString(3));
            moment.setPosition(mediaCursor.getInt(4));
            Uri uri = ContentUris.withAppendedId(waypointsUri, moment.getDuration());
            Cursor locationDataCursor = resolver.query(uri, new String[]{"latitude", "longitude"}, null, null, null);
            if (locationDataCursor != null && locationDataCursor.moveToFirst()) {
                moment.setLatitude(locationDataCursor.getDouble(0));
                moment.setLongitude(locationDataCursor.getDouble(1));
                locationDataCursor.close();
            }
            mediaCursor.close();
            boolean markerExists = false;
            for(Marker marker : markers){
                // Stops at the first marker with this id, unlike loadMarkers, which retags every
                // match.
                if(marker.getTag()!=null && ((Moment)marker.getTag()).getPosition()==id) {
                    marker.setTag(moment);
                    markerExists = true;
                    break;
                }
            }

            if (!markerExists) {
                try {
                    Marker marker = listener.addMarker(moment);
                    if (marker != null) markers.add(marker);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    public void onLocationUpdate(Location location){
        // Until polyline has been assigned, this only logs. The new point goes into the shared
        // list, so the next route load replaces appended points with the provider's rows.
        if(polyline!=null && location!=null) {
            points.add(new LatLng(location.getLatitude(), location.getLongitude()));
            // setPoints receives the whole list each time, not only the new point.
            polyline.setPoints(points);
            Log.d("test", "polyline: " + polyline.getPoints());
            listener.moveCamera(new LatLng(location.getLatitude(),location.getLongitude()),false);
        }
        else Log.d("test", "polyline:null");
    }

    /**
     * Pending loads are removed, and the closer jumps the queue, so it runs before any other work
     * already queued on that handler. The renderer stops watching its track.
     */
    public void closeCursors() {
        resolver.unregisterContentObserver(observer);
        handler.removeCallbacks(markerLoadTask);
        handler.removeCallbacks(routeLoadTask);
        // Loads posted through this handler run on the same thread, so the closer runs between two
        // loads, never in the middle of one.
        handler.postAtFrontOfQueue(new CursorCloser(this));
    }

}
