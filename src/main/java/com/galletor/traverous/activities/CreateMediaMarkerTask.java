/*
 * Callable that adds one map marker for a Moment on TrackingActivity's map. It picks the icon and
 * title from the moment's thumbnail URL string, tags the marker with the moment and returns the
 * marker.
 */
package com.galletor.traverous.activities;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import app.model2.Moment;

import java.util.Arrays;
import java.util.concurrent.Callable;

class CreateMediaMarkerTask implements Callable<Marker> {

    final TrackingActivity activity;
    final Moment media;

    CreateMediaMarkerTask(TrackingActivity activity, Moment media) {
        this.activity = activity;
        this.media = media;
    }

    @Override
    public Marker call() throws Exception {
        // Callers receive null here rather than a marker, and must check for it.
        if (activity.googleMap == null) {
            activity.mapReady = false;
            return null;
        }

        Marker marker;
        // The thumbnail URL string acts as a type tag, and switching on a null string throws
        // NullPointerException.
        switch (media.getThumbnailUrl()) {
            case "IMAGE":
                marker = activity.googleMap.addMarker(new MarkerOptions()
                        .position(media.toLatLng())
                        .icon(activity.imageMarkerIcon)
                        .anchor(0.5f, 1)
                        .title(media.getThumbnailUrl()));

                // The tag lets a marker be mapped back to its Moment later through getTag.
                marker.setTag(media);
                break;

            case "VIDEO":
                marker = activity.googleMap.addMarker(new MarkerOptions()
                        .position(media.toLatLng())
                        .icon(activity.videoMarkerIcon)
                        .anchor(0.5f, 1)
                        .title(media.getThumbnailUrl()));

                marker.setTag(media);
                break;
            // The title is the second field of the uri split on "__,__", so "a__,__Cafe" gives
            // "Cafe"; a uri without the separator yields one element and get(1) throws
            // IndexOutOfBoundsException.
            case "CHECKIN":
                marker = activity.googleMap.addMarker(new MarkerOptions()
                        .position(media.toLatLng())
                        .icon(activity.checkinMarkerIcon)
                        .anchor(0.5f, 1)
                        .title(Arrays.asList(media.getUri().split("__,__")).get(1)));

                marker.setTag(media);
                break;
            // Any other value gets the image icon, the same as IMAGE.
            default:
                marker = activity.googleMap.addMarker(new MarkerOptions()
                        .position(media.toLatLng())
                        .icon(activity.imageMarkerIcon)
                        .anchor(0.5f, 1)
                        .title(media.getThumbnailUrl()));
                marker.setTag(media);
                break;
        }
        return marker;
    }
}
