/*
 * Runnable that moves TrackingActivity's single location marker to a position, creating the marker
 * on the first run, and can animate the camera there at zoom 15.
 */
package com.galletor.traverous.activities;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

class UpdateLocationMarkerTask implements Runnable {

    final TrackingActivity activity;
    final LatLng position;
    final boolean animate;

    UpdateLocationMarkerTask(TrackingActivity activity, LatLng position, boolean animate) {
        this.activity = activity;
        this.position = position;
        this.animate = animate;
    }

    @Override
    public void run() {
        if (activity.googleMap == null) {
            activity.mapReady = false;
            return;
        }

        // The marker is created once and then reused, so repeated updates move one marker rather
        // than adding new ones.
        if (activity.locationMarker == null) {
            activity.locationMarker = activity.googleMap.addMarker(new MarkerOptions()
                    .position(position)
                    .icon(activity.locationMarkerIcon)
                    .anchor(0.5f, 0.5f)
                    .flat(true));
        }
        else {
            activity.locationMarker.setPosition(position);
        }

        // With animate false, only the marker moves and the camera stays where it is.
        if (animate) {
            activity.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 15.0f));
        }
    }
}
