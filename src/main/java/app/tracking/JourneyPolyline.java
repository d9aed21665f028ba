/*
 * Draws a route polyline on a Google map with a flat marker that can be moved to any route point,
 * and lets the user mark two points: first a takeoff, then a landing. Marking the landing removes
 * every route point strictly between the two and redraws the route. It then reports the new point
 * count to the context, which must implement PathListener, and adds a dashed arc from takeoff to
 * landing. The points list is shared with the caller and trimmed in place. Callers position with
 * moveTo, then call markPoint once for takeoff and once for landing.
 */
package app.tracking;

import android.content.Context;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;
import com.traverous.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JourneyPolyline {
    private final BitmapDescriptor takeoffIcon;
    private final BitmapDescriptor landingIcon;
    private float bearing = 90;
    private float zoom = 16;
    private Interpolator interpolator = new LinearInterpolator();
    private Marker takeoffMarker;
    private Marker landingMarker;
    private boolean takeoffSet = false;
    private boolean landingSet = false;
    private int takeoffIndex = 0;
    private int landingIndex = 0;
    /**
     * Current route position set by moveTo; markPoint places its marker at this index.
     */
    private int index = 0;
    private Context context;
    private GoogleMap map;
    private PathListener listener;
    private Polyline route;
    private Marker marker;
    private PolylineOptions routeOptions;
    private PolylineOptions dashedOptions;
    private List<LatLng> points;

    public JourneyPolyline(Context context, GoogleMap googleMap, List<LatLng> points) {
        List dashPattern = Arrays.asList(
                new PatternItem[]{new Dot(), new Gap(20), new Dash(30), new Gap(20)});
        this.map = googleMap;
        this.context = context;
        // The context must implement PathListener, or this cast throws ClassCastException during
        // construction.
        this.listener = (PathListener) context;
        this.points = points;

        takeoffIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_takeoff);
        landingIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_landing);

        routeOptions = new PolylineOptions()
                .width(10)
                .color(context.getResources().getColor(R.color.colorTextHighlight))
                .addAll(points);

        dashedOptions = new PolylineOptions()
                .width(10)
                .geodesic(true)
                .color(context.getResources().getColor(R.color.colorTextHighlight))
                .pattern(dashPattern);

        route = map.addPolyline(routeOptions);
        // points must be non-empty, because the marker and the camera start at the first point.
        marker = map.addMarker(new MarkerOptions()
                .position(points.get(0))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_tracking_marker_drop))
                .anchor(0.5f, 0.5f)
                .flat(true));
        map.moveCamera(CameraUpdateFactory.newLatLng(points.get(0)));
    }

    public void moveTo(int index) {
        this.index = index;
        marker.setPosition(points.get(index));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(points.get(index), 14));
    }

    public void markPoint() {
        // Once both markers are placed, further calls do nothing.
        if (takeoffSet && landingSet) return;
        if (!takeoffSet) {
            takeoffMarker = map.addMarker(new MarkerOptions()
                    .position(points.get(index))
                    .icon(takeoffIcon)
                    .anchor(0.5f, 0.5f));
            takeoffSet = true;
            takeoffIndex = index;
        } else {
            landingSet = true;
            landingMarker = map.addMarker(new MarkerOptions()
                    .position(points.get(index))
                    .icon(landingIcon)
                    .anchor(0.5f,0.5f));

            landingIndex = index;

            List<LatLng> trimmed = new ArrayList<>(points.subList(takeoffIndex + 1, landingIndex));
            // remove points between takeoff and landing markers
            points.subList(takeoffIndex + 1, landingIndex).clear();
            route.setPoints(points);
            listener.onPointsTrimmed(points.size());
            // add dash polyline between takeoff and landing
            LatLng midPoint = SphericalUtil.interpolate(points.get(takeoffIndex), points.get(takeoffIndex + 1), 0.5);
            // Raising the midpoint by one degree of latitude bends the dashed line into an arc
            // instead of laying it over the route.
            midPoint = new LatLng(midPoint.latitude + 1, midPoint.longitude);

            dashedOptions
                    .add(points.get(takeoffIndex))
                    .add(midPoint)
                    .add(points.get(takeoffIndex + 1));
            Polyline dash = map.addPolyline(dashedOptions);
        }
    }


    public interface PathListener {
        void onPointsTrimmed(int newListSize);
    }
}
