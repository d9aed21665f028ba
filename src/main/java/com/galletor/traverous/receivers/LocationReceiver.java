/*
 * Forwards the "location" Parcelable extra of each broadcast it receives to the listener given at
 * construction; it filters nothing, so the registering code decides which broadcasts arrive.
 */
package com.galletor.traverous.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

public class LocationReceiver extends BroadcastReceiver {
    private LocationListener listener;

    public LocationReceiver(LocationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the extra yields null here, and the listener is still called with
        // that null.
        Location location = intent.getParcelableExtra("location");
        listener.onLocationChanged(location);
    }

    public interface LocationListener {
        void onLocationChanged(Location newLocation);
    }
}
