/*
 * Exercises the recording screen against the GPS service: starting, pausing, resuming and stopping
 * a recording, leaving it and reopening it from the service's notification, and reloading a
 * segment when a new waypoint arrives. Fixes are fed in one by one, and the tests wait for the
 * map's last polyline to hold the expected number of points before going on. The stopped track is
 * read back from the track content provider by the id handed to the review screen.
 */
package com.galletor.traverous.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.afollestad.materialdialogs.DialogAction;
import com.galletor.traverous.AppTestCase;
import com.galletor.traverous.database.TrackContract;
import com.galletor.traverous.services.GPSService;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.parse.ParseUser;
import com.traverous.R;

import app.model2.Moment;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class TrackingActivityTest extends AppTestCase {

    /**
     * False until the map exists; then true only when its last polyline, taken as the route being
     * drawn, has exactly the given number of points.
     */
    private static boolean routeShown(TrackingActivity activity, int points) {
        List<Polyline> lines = activity.googleMap == null ? null : activity.googleMap.getPolylines();
        return lines != null && !lines.isEmpty() && lines.get(lines.size() - 1).getPoints().size() == points;
    }

    @Test
    public void recordsPausesResumesAndStopsIntoTheReviewScreen() throws Exception {
        ParseUser user = signUp("Rita Road");
        GPSService service = gpsService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fab_record).performClick();
        TrackingActivity activity = Robolectric.buildActivity(TrackingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The button texts read below follow the bound service, so the test first waits for it to
        // report STOPPED.
        await("the service bound", () -> activity.trackingService.getLoggingState() == GPSService.STOPPED);

        activity.startButton.performClick();
        // The start button reads PAUSE while recording and RESUME while paused.
        await("recording", () -> "PAUSE".contentEquals(activity.startButton.getText()));
        for (int i = 0; i < 3; i++) {
            simulateFix(48.85 + i * 0.001, 2.35, i);
        }
        await("the route drawn", () -> routeShown(activity, 3));
        // The marker follows the last fix: 48.85 + 2 × 0.001 = 48.852.
        assertEquals(48.852, activity.locationMarker.getPosition().latitude, 1e-9);
        activity.startButton.performClick();
        await("paused", () -> "RESUME".contentEquals(activity.startButton.getText()));
        activity.startButton.performClick();
        await("resumed", () -> "PAUSE".contentEquals(activity.startButton.getText()));

        activity.stopButton.performClick();
        // Stopping a recording asks first; the positive button confirms and opens the review
        // screen.
        press(DialogAction.POSITIVE);
        Intent review = started(activity, ScrollingActivity.class);
        Uri track = Uri.withAppendedPath(TrackContract.CONTENT_URI, String.valueOf(review.getLongExtra("trackId", -1)));
        assertEquals(user.getObjectId(), column(track, "parseuserid"));
        // Two steps of 0.001° latitude make about 2 × 111 = 222 m, allowed within 5 m.
        assertEquals(222, Double.parseDouble(column(track, "distance")), 5);
        // The pause and resume leave the track with two segments.
        assertEquals(2, count(Uri.withAppendedPath(track, "segments")));
        assertEquals(GPSService.STOPPED, service.loggingState);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stopAsksNothingBeforeARecordingAndTheNotificationReopensTheJourney() {
        GPSService service = gpsService();
        ActivityController<TrackingActivity> first = Robolectric.buildActivity(TrackingActivity.class).setup();
        TrackingActivity activity = first.get();
        await("the service bound", () -> activity.trackingService.getLoggingState() == GPSService.STOPPED);
        // With nothing recorded, stop shows no dialog.
        activity.stopButton.performClick();
        assertNull(ShadowDialog.getLatestDialog());

        activity.startButton.performClick();
        await("recording", () -> service.loggingState == GPSService.LOGGING);
        simulateFix(45.76, 4.83, 0);
        simulateFix(45.761, 4.83, 1);
        await("the route drawn", () -> routeShown(activity, 2));
        // Closing the screen leaves the service logging.
        first.pause().stop().destroy();
        assertEquals(GPSService.LOGGING, service.loggingState);

        Notification status = notification(3000);
        Intent fromNotification = shadowOf(status.contentIntent).getSavedIntent();
        // Built from the notification's saved intent, the new screen must load the route and show
        // the recording state.
        TrackingActivity reopened = Robolectric.buildActivity(TrackingActivity.class, fromNotification).setup().get();
        await("the open journey", () -> routeShown(reopened, 2) && "PAUSE".contentEquals(reopened.startButton.getText()));
        // The track id is the last path segment of the intent's data.
        assertEquals(ContentUris.parseId(fromNotification.getData()), reopened.trackId);
        assertTrue("media can be pinned", reopened.pinButton.isOrWillBeShown());
    }

    @Test
    public void aSegmentLoadedAgainClosesItsEarlierCursorsAndKeepsOneMarkerPerPin() throws Exception {
        signUp("Rita Road");
        // A recorded track with three fixes and one pinned image, opened by its content URI.
        long trackId = recordTrack("Harbour", 3);
        pinMedia(trackId, 1, "IMAGE", "/sdcard/Pictures/Traverous/IMG_1.jpg");
        Uri track = ContentUris.withAppendedId(TrackContract.CONTENT_URI, trackId);
        TrackingActivity activity = Robolectric.buildActivity(TrackingActivity.class,
                new Intent(app(), TrackingActivity.class).setData(track)).setup().get();
        await("the route and its pin", () -> routeShown(activity, 3) && pins(activity) == 1);
        // The segment's cursors are taken before the reload, to check afterwards that they were
        // closed.
        Cursor route = ReflectionHelpers.getField(activity.currentSegment, "waypointCursor");
        Cursor media = ReflectionHelpers.getField(activity.currentSegment, "mediaCursor");

        ContentValues fix = new ContentValues();
        fix.put("latitude", 38.71);
        fix.put("longitude", -9.13);
        fix.put("time", System.currentTimeMillis());
        // Inserting a waypoint into the segment makes the screen reload the route with four
        // points.
        app().getContentResolver().insert(Uri.withAppendedPath(activity.segmentUri, "waypoints"), fix);
        await("the route loaded again", () -> routeShown(activity, 4));
        activity.currentSegment.requestMarkerRefresh();
        boolean[] loaded = new boolean[1];
        // Posted after the refresh request, this runnable runs only after anything that request
        // queued before it on the same handler.
        activity.mHandler.post(() -> loaded[0] = true);
        await("the markers loaded again", () -> loaded[0]);
        assertTrue(route.isClosed());
        assertTrue(media.isClosed());
        // Still one pin marker: loading again must not add a second one for the same pin.
        assertEquals(1, pins(activity));
    }

    /**
     * Counts only markers tagged with a Moment; 0 while the map is not ready.
     */
    private static int pins(TrackingActivity activity) {
        if (activity.googleMap == null) return 0;
        int pins = 0;
        for (Marker marker : activity.googleMap.getMarkers()) {
            if (marker.getTag() instanceof Moment) pins++;
        }
        return pins;
    }
}
