/*
 * Exercises GPSService through GpsServiceManager and through its notification action, using
 * simulated location fixes and Robolectric's system clock. It then reads the recorded track, its
 * segments and their waypoints back from the TrackContract provider. A resume after a pause and a
 * service created again after onDestroy both start a new segment of the same track. The tests
 * detect this by the newest segment's waypoint count dropping back to 1 while the segment count
 * grows.
 */
package com.galletor.traverous.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;

import com.galletor.traverous.AppTestCase;
import com.galletor.traverous.database.TrackContract;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

public class GPSServiceTest extends AppTestCase {

    /** Waypoints in the track's newest segment. */
    private int lastSegmentWaypoints(Uri track) {
        // Sorting by _id DESC puts the newest segment first, and its first column is used as the
        // segment id; a track with no segments gives 0.
        try (Cursor c = app().getContentResolver().query(Uri.withAppendedPath(track, "segments"), null, null, null, "_id DESC")) {
            return c.moveToFirst() ? count(Uri.withAppendedPath(track, "segments/" + c.getLong(0) + "/waypoints")) : 0;
        }
    }

    private Uri recordedTrack() {
        // The track is the one whose id GpsServiceManager reports, so these tests assume one
        // recording at a time.
        return Uri.withAppendedPath(TrackContract.CONTENT_URI, String.valueOf(new GpsServiceManager(app()).getTrackId()));
    }

    /** The tracking notification's PAUSE/RESUME action, delivered to the service as Android starts it. */
    private void tapControl(GPSService service) {
        Notification status = notification(GPSService.NOTIFICATION_TRACKING);
        // The action holds a PendingIntent for the service; passing its saved intent to
        // onStartCommand does what a tap would do.
        service.onStartCommand(shadowOf(status.actions[0].actionIntent).getSavedIntent(), 0, 1);
    }

    @Test
    public void logsFixesAsWaypointsAndPausesFromTheNotification() throws Exception {
        GPSService service = gpsService();
        GpsServiceManager manager = new GpsServiceManager(app());
        manager.startGPSLogging("Coast walk", "user1");
        await("logging", () -> manager.getLoggingState() == GPSService.LOGGING);
        simulateFix(43.000, 5.0, 0);
        simulateFix(43.001, 5.0, 1);
        // The clock jumps 12 s before the third fix, which the elapsed-time check below relies on.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(12));
        simulateFix(43.002, 5.0, 2);
        Uri track = recordedTrack();
        await("3 waypoints", () -> lastSegmentWaypoints(track) == 3);
        assertEquals(3, manager.gpsService.getPointCount(track.getLastPathSegment()));
        // Each 0.001° step in latitude is about 111 m, so the two steps give about 222 m, within 2
        // m.
        assertEquals(222, manager.gpsService.getDistance(), 2);
        assertTrue(manager.gpsService.getElapsedTime() >= 12_000);
        assertEquals(2.5f, service.speed, 0.01);
        assertEquals("GPS: accurate to 6 m", notification(GPSService.NOTIFICATION_TRACKING).extras.getString(Notification.EXTRA_TEXT));

        tapControl(service);
        assertEquals(GPSService.PAUSED, manager.getLoggingState());
        assertEquals("RESUME", notification(GPSService.NOTIFICATION_TRACKING).actions[0].title.toString());
        // This far-off fix arrives while paused and must not be logged: the distance stays 222 and
        // the end latitude stays at a logged fix.
        simulateFix(43.5, 5.5, 3);
        tapControl(service);
        assertEquals(GPSService.LOGGING, manager.getLoggingState());
        simulateFix(43.003, 5.0, 4);
        // After resuming, the fix opens a second segment, so the newest segment holds just this
        // one waypoint.
        await("a fix in a new segment", () -> lastSegmentWaypoints(track) == 1);
        manager.stopGPSLogging();

        assertEquals(GPSService.STOPPED, manager.getLoggingState());
        assertEquals(2, count(Uri.withAppendedPath(track, "segments")));
        assertEquals("Coast walk", column(track, "name"));
        assertEquals("user1", column(track, "parseuserid"));
        // The 111 m gap from 43.002 to 43.003 crosses a segment boundary and adds nothing, so the
        // distance is still 222.
        assertEquals(222, Double.parseDouble(column(track, "distance")), 1);
        assertEquals(43.003, Double.parseDouble(column(track, "endlatitude")), 1e-9);
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void aServiceCreatedAgainAfterItsProcessDiedGoesOnRecording() {
        GPSService first = gpsService();
        first.startLogging(null, null, "user2", null);
        simulateFix(51.50, -0.12, 0);
        Uri track = recordedTrack();
        await("a fix", () -> lastSegmentWaypoints(track) == 1);
        // Only onDestroy is called, so the next instance must take up the LOGGING state and the
        // track id left by this one.
        first.onDestroy();

        GPSService again = gpsService();
        assertEquals(GPSService.LOGGING, again.loggingState);
        simulateFix(51.501, -0.12, 1);
        // The newest segment is back to one waypoint and there are two segments in total: the
        // restart went on with the same track in a new segment.
        await("the fix in a new segment of the same track", () -> lastSegmentWaypoints(track) == 1);
        assertEquals(2, count(Uri.withAppendedPath(track, "segments")));
        assertTrue(again.getLastLocation().getLatitude() > 51.5);
    }

    @Test
    public void warnsWhenGpsIsTurnedOffOrNoFixComesForAMinute() {
        GPSService service = gpsService();
        service.startLogging(null, null, "user3", null);
        LocationManager locations = app().getSystemService(LocationManager.class);

        // Turning the provider off must bring both a separate GPS-off notification and a changed
        // text in the tracking notification.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        await("the GPS-off warning", () -> notification(GPSService.NOTIFICATION_GPS_DISABLED) != null);
        assertEquals("GPS is off", notification(GPSService.NOTIFICATION_GPS_DISABLED).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("GPS: off", notification(GPSService.NOTIFICATION_TRACKING).extras.getString(Notification.EXTRA_TEXT));
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        await("the warning gone", () -> notification(GPSService.NOTIFICATION_GPS_DISABLED) == null);

        // 70 s without a fix is past the one-minute limit the test name speaks of.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(70));
        await("the no-signal text", () -> "No GPS signal for a while. Recording goes on when it comes back."
                .equals(notification(GPSService.NOTIFICATION_TRACKING).extras.getString(Notification.EXTRA_TEXT)));
    }
}
