/*
 * Passes GPS fixes and the GPS provider's on/off changes to the service, which does all the
 * filtering and locking. Changes to other providers are ignored.
 */
package com.galletor.traverous.services;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Hands GPS fixes and the GPS provider's on/off changes to the owning GPSService.
 */
class GpsLocationListener implements LocationListener {

    final GPSService service;

    GpsLocationListener(GPSService service) {
        this.service = service;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Arrives on the main looper, as asked for in startLocationUpdates; onFix drops fixes when
        // the state is not LOGGING.
        service.onFix(location);
    }

    @Override
    public void onProviderEnabled(String provider) {
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            service.onGpsEnabled(true);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            service.onGpsEnabled(false);
        }
    }
}
