/*
 * Robolectric test that the open tracking screen follows the GPS service's logging state when the
 * pause comes from the tracking notification rather than from the screen. The screen's start
 * button puts the service into LOGGING. The PAUSE action's intent is then handed to the service,
 * and the screen's button must change to RESUME.
 */
package com.galletor.traverous.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.widget.Button;

import com.galletor.traverous.AppTestCase;
import com.galletor.traverous.activities.TrackingActivity;
import com.galletor.traverous.services.GPSService;
import com.traverous.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The open tracking screen follows GPSService's logging-state broadcasts (LoggingStateReceiver), also when
 * the journey is paused from the tracking notification. (The fixes that LocationReceiver relays are drawn in
 * TrackingActivityTest.)
 */
public class LoggingStateReceiverTest extends AppTestCase {

    @Test
    public void trackingScreenFollowsAPauseFromTheNotification() throws Exception {
        GPSService service = gpsService();
        TrackingActivity screen = Robolectric.buildActivity(TrackingActivity.class).setup().get();
        Button start = screen.findViewById(R.id.start_button);
        start.performClick();
        // Both conditions must hold: the label alone would not show that the service itself is
        // logging.
        await("logging", () -> service.loggingState == GPSService.LOGGING && "PAUSE".equals(start.getText().toString()));

        // The user taps PAUSE in the tracking notification; Android starts the service with it.
        Notification status = notification(3000);
        assertEquals("PAUSE", status.actions[0].title.toString());
        // The intent saved in the action's PendingIntent is passed straight to onStartCommand,
        // with flags 0 and start id 2, as the system would deliver it on a tap.
        service.onStartCommand(shadowOf(status.actions[0].actionIntent).getSavedIntent(), 0, 2);
        await("the paused screen", () -> "RESUME".equals(start.getText().toString()));
        assertEquals(GPSService.PAUSED, service.loggingState);
    }
}
