/*
 * Follows a journey without video from its viewer into the fullscreen map. One user publishes a
 * journey and pins two image URLs to a place titled Pena Palace; a second user opens it. The
 * viewer then shows the route map and a toast. The intent from the expand button builds
 * FullscreenJourneyMapActivity, whose map is read through getMapAsync. The test counts polylines
 * and markers, clicks the pin and checks the gallery intent.
 */
package com.galletor.traverous.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.galletor.traverous.AppTestCase;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.parse.ParseObject;
import com.traverous.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FullscreenJourneyMapActivityTest extends AppTestCase {

    @Test
    public void showsTheRouteOfAJourneyWithoutVideoFullScreen() throws Exception {
        signUp("Rita Sousa");
        ParseObject journey = publishJourney(uniqueName("Sintra hike "), null);
        pinImages(journey, "Pena Palace", "http://127.0.0.1:9/a.jpg", "http://127.0.0.1:9/b.jpg");
        signUp("Ana Lima");
        ViewJourneyActivity viewer = ViewJourneyActivityTest.open(journey);
        // Flipper child 1 is the route map, and the timeline must hold 4 items before the checks
        // go on.
        await("the route map", () -> ((ViewFlipper) viewer.findViewById(R.id.view_flipper)).getDisplayedChild() == 1
                && ((RecyclerView) viewer.findViewById(R.id.journey_timeline_recycler)).getAdapter().getItemCount() == 4);
        assertEquals("Video is not ready yet!", ShadowToast.getTextOfLatestToast());

        viewer.findViewById(R.id.expand).performClick();
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        FullscreenJourneyMapActivity activity = Robolectric.buildActivity(FullscreenJourneyMapActivity.class, intent).setup().get();
        // A one-element array lets the callback hand the map out of the lambda; the idle that
        // follows runs that callback.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fullMapOverview)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        // The route is expected as 2 polylines and 3 markers, one of them the pin.
        assertEquals(2, map[0].getPolylines().size());
        assertEquals(3, map[0].getMarkers().size());

        Marker pin = map[0].getMarkers().stream().filter(m -> "Pena Palace".equals(m.getTitle())).findFirst().get();
        map[0].clickMarker(pin);
        Intent images = started(activity, SlidingImageViewActivity.class);
        // The gallery intent must carry "Sintra" as mediaLocation and both pinned URLs in their
        // given order.
        assertEquals("Sintra", images.getStringExtra("mediaLocation"));
        assertArrayEquals(new String[]{"http://127.0.0.1:9/a.jpg", "http://127.0.0.1:9/b.jpg"},
                images.getStringArrayExtra("mediaUrls"));
    }
}
