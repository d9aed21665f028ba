/*
 * Logs each GNSS engine event (start, stop, first fix and satellite status change) at debug level
 * under one tag, then hands the event on to the base GnssStatus.Callback implementation.
 */
package app.tracking;

import android.location.GnssStatus;
import android.util.Log;

public class GnssStatusLogger extends GnssStatus.Callback {
    @Override
    public void onFirstFix(int ttffMillis) {
        Log.d("MyGnssStatusListener", "onfirstfix");
        super.onFirstFix(ttffMillis);
    }

    @Override
    public void onSatelliteStatusChanged(GnssStatus status) {
        Log.d("MyGnssStatusListener", "onSatelliteStatusChanged");
        super.onSatelliteStatusChanged(status);
    }

    @Override
    public void onStarted() {
        Log.d("MyGnssStatusListener", "onStarted");
        super.onStarted();
    }

    @Override
    public void onStopped() {
        Log.d("MyGnssStatusListener", "onStopped");
        super.onStopped();
    }
}
