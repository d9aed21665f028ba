package com.galletor.traverous.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.Button;

import com.galletor.traverous.AppTestCase;
import com.galletor.traverous.activities.TrackingActivity;
import com.galletor.traverous.services.GPSService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.traverous.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * J75: the open tracking screen follows GPSService's broadcasts through LocationReceiver and
 * LoggingStateReceiver, also when the journey is paused from the tracking notification.
 */
public class LoggingStateReceiverTest extends AppTestCase {

    @Test
    public void trackingScreenFollowsFixesAndAPauseFromTheNotification() throws Exception {
        signUp("Kim Sousa");
        GPSService service = gpsService();
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        TrackingActivity screen = Robolectric.buildActivity(TrackingActivity.class).setup().get();
        Button start = screen.findViewById(R.id.start_button);
        start.performClick();
        await("logging", () -> service.loggingState == GPSService.LOGGING && "PAUSE".equals(start.getText().toString()));

        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        simulateFix(45.92, 6.87, 0);
        await("the position on the map", () -> map[0] != null && !map[0].getMarkers().isEmpty()
                && map[0].getMarkers().get(map[0].getMarkers().size() - 1).getPosition().latitude == 45.92);

        // The user taps PAUSE in the tracking notification; Android starts the service with it.
        Notification status = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(3000);
        assertEquals("PAUSE", status.actions[0].title.toString());
        status.actions[0].actionIntent.send();
        Intent control;
        do {
            control = shadowOf(app()).getNextStartedService();
        } while (!control.getBooleanExtra(GPSService.SERVICEEXTRA_CONTROL, false));
        service.onStartCommand(control, 0, 2);
        await("the paused screen", () -> "RESUME".equals(start.getText().toString()));
        assertEquals(GPSService.PAUSED, service.loggingState);
    }
}
