/*
 * One Robolectric test opens RouteSegmentActivity, captures its GoogleMap through getMapAsync and
 * moves the seek bar to drop pins. It then checks the markers and polylines that result. The
 * activity, map and seek bar are fields set by open() and shared by the helpers.
 */
package com.galletor.traverous.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;

import com.galletor.traverous.AppTestCase;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.traverous.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RouteSegmentActivityTest extends AppTestCase {

    private RouteSegmentActivity activity;
    private GoogleMap map;
    private SeekBar seekBar;

    /** Opens the screen by its intent (nothing in the app starts it). */
    private void open() {
        activity = Robolectric.buildActivity(RouteSegmentActivity.class,
                new Intent(app(), RouteSegmentActivity.class)).setup().get();
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map_segments))
                .getMapAsync(ready -> map = ready);
        // Running the looper delivers the map callback, so map is set before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        seekBar = activity.findViewById(R.id.sb_track);
    }

    private void dropPinsAt(int... points) {
        for (int point : points) {
            seekBar.setProgress(point);
            activity.findViewById(R.id.fab_drop_pin).performClick();
        }
    }

    /** Take-off and landing pins cut the route between them and join them with a dashed arc. */
    @Test
    public void marksTakeOffAndLandingAndCutsTheRoute() {
        open();
        // Progress runs from 0 to max, so the route has max + 1 points.
        int total = seekBar.getMax() + 1;
        dropPinsAt(10, 50);

        List<LatLng> route = map.getPolylines().get(0).getPoints();
        // Pins at 10 and 50 keep points 0..10 (11 points) and 50..end (total - 50 points), which
        // gives total - 39. The landing pin now sits at index 11.
        assertEquals(total - 39, route.size());
        // There are three markers: the seek-bar marker at index 0 plus the two pins. There are two
        // polylines: the cut route and the arc.
        assertEquals(3, map.getMarkers().size());
        assertEquals(route.get(10), map.getMarkers().get(1).getPosition());
        assertEquals(route.get(11), map.getMarkers().get(2).getPosition());
        assertEquals(2, map.getPolylines().size());

        // After the cut, the seek bar's end is the route's last point.
        seekBar.setProgress(seekBar.getMax());
        assertEquals(route.get(route.size() - 1), map.getMarkers().get(0).getPosition());
    }
}
