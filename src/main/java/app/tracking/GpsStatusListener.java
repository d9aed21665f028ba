/*
 * Receives legacy GpsStatus events from the platform. Start, stop and first-fix events are only
 * logged. Each satellite-status event re-reads the current GpsStatus from the held LocationManager
 * and counts the satellites used in the fix. The count lives in a private field that is rebuilt on
 * every such event.
 */
package app.tracking;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

public class GpsStatusListener implements GpsStatus.Listener {
    private LocationManager locationManager;
    private Context context;

    /**
     * Number of satellites flagged usedInFix in the latest status snapshot; it keeps its old value
     * when the permission check skips an update.
     */
    private int usedSatelliteCount;

    public GpsStatusListener(Context context, LocationManager manager) {
        this.context = context;
        locationManager = manager;
    }

    @Override
    public void onGpsStatusChanged(int event) {

        switch (event) {
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                Log.d("MyGpsStatusListener", "first fix");
                break;
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                // getGpsStatus requires fine location permission, so without it the event is
                // dropped before any query is made.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // Passing null makes the manager allocate a fresh GpsStatus rather than refill an
                // existing one.
                GpsStatus gpsStatus = locationManager.getGpsStatus(null);
                // Reset before counting so the value reflects only this snapshot: 12 satellites
                // listed with 7 used in the fix gives 7.
                usedSatelliteCount = 0;
                Iterable<GpsSatellite> sats = gpsStatus.getSatellites();
                for (final GpsSatellite satellite : sats) {
                    if (satellite.usedInFix()) {
                        usedSatelliteCount++;
                    }
                }
                break;
            case GpsStatus.GPS_EVENT_STARTED:
                Log.d("MyGpsStatusListener", "started");
                break;
            case GpsStatus.GPS_EVENT_STOPPED:
                Log.d("MyGpsStatusListener", "stopped");
                break;
            default:
                break;
        }

    }
}
