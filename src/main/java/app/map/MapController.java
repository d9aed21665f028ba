/*
 * Abstracts a map surface on which callers place moment markers, draw point routes through a
 * SegmentRenderer and move the camera; addMarker declares ExecutionException and
 * InterruptedException, so callers must handle both.
 */
package app.map;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import app.model2.Moment;
import app.tracking.SegmentRenderer;

import java.util.List;
import java.util.concurrent.ExecutionException;

public interface MapController {

    Marker addMarker(Moment momentCard) throws ExecutionException, InterruptedException;

    void moveCamera(LatLng latLng, boolean isAnimateCapture);

    void drawRoute(List<LatLng> points, SegmentRenderer child);

    Context getContext();

}
