/*
 * Checks that starting a recording waits for location access. A refused permission or a
 * switched-off GPS provider leaves the service stopped and shows a toast. Recording starts once
 * the permission is granted or once the settings screen returns with location on. open must run
 * before start, because it creates the shared GPSService and the TrackingActivity whose start
 * button is clicked. Both helpers idle the main looper so that posted work has run before the
 * asserts.
 */
package app.tracking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;

import com.galletor.traverous.AppTestCase;
import com.galletor.traverous.activities.TrackingActivity;
import com.galletor.traverous.services.GPSService;
import com.traverous.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

public class LocationSettingsHelperTest extends AppTestCase {

    private GPSService service;
    private TrackingActivity activity;

    private void open() {
        service = gpsService();
        activity = Robolectric.buildActivity(TrackingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void start() {
        activity.findViewById(R.id.start_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String startText() {
        return ((Button) activity.findViewById(R.id.start_button)).getText().toString();
    }

    @Test
    public void aRefusedLocationPermissionRecordsNothingUntilItIsGranted() {
        open();
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start();
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The activity asks for fine location only, under request code 2000. The result is fed
        // back by hand with that code, because Robolectric shows no permission prompt.
        assertEquals(2000, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);

        activity.onRequestPermissionsResult(2000, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The permission is needed for this.", ShadowToast.getTextOfLatestToast());
        assertEquals(GPSService.STOPPED, service.loggingState);

        // The permission is granted in the shadow first, so the permission state agrees with the
        // granted result delivered next.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(2000, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The button reads PAUSE once recording runs. It is polled because the change need not
        // happen at once.
        await("recording", () -> "PAUSE".equals(startText()));
        assertEquals(GPSService.LOGGING, service.loggingState);
    }

    @Test
    public void locationTurnedOffOpensItsSettingsAndRecordsOnceItIsOn() {
        LocationManager locations = app().getSystemService(LocationManager.class);
        // Disabling the GPS provider before the activity is built makes start ask for location to
        // be turned on instead of recording.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        open();
        start();
        // The request code of this intent sender request is reused below to deliver both results
        // back to the activity.
        IntentSenderRequest settings = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());

        // A canceled result leaves the button at START and shows a toast. The provider is then
        // enabled before an OK result, and only that combination starts recording.
        shadowOf(activity).callOnActivityResult(settings.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals("Turn on location to record your journey.", ShadowToast.getTextOfLatestToast());
        assertEquals("START", startText());

        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(activity).callOnActivityResult(settings.requestCode, Activity.RESULT_OK, null);
        assertEquals("PAUSE", startText());
        assertEquals(GPSService.LOGGING, service.loggingState);
    }
}
