/*
 * Handles taps on journey-map markers, where each marker's tag holds its Event. An Event with
 * capacity 2 opens a photo slideshow labelled with its organizer or title, and capacity 3 opens
 * the first media URL as fullscreen video. Other values open nothing, but the tap is still
 * consumed.
 */
package com.galletor.traverous.activities;

import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import app.model2.Event;

class JourneyMapMarkerListener implements GoogleMap.OnMarkerClickListener {
    final FullscreenJourneyMapActivity activity;


    JourneyMapMarkerListener(FullscreenJourneyMapActivity fullscreenJourneyMapActivity) {
        activity = fullscreenJourneyMapActivity;

    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        // Every marker must carry an Event tag; a marker without one fails here on getCapacity().
        Event event = (Event) marker.getTag();

        if (event.getCapacity() == 2) {
            Intent viewSlide = new Intent(activity, SlidingImageViewActivity.class);

            viewSlide.putExtra("mediaUrls", event.getPhotos());
            // A non-empty organizer is preferred as the label; otherwise the title is used.
            if (event.getOrganizer() != null && event.getOrganizer().length() != 0) {
                viewSlide.putExtra("mediaLocation", event.getOrganizer());
            } else {
                viewSlide.putExtra("mediaLocation", event.getTitle());
            }
            activity.startActivity(viewSlide);
        } else if (event.getCapacity() == 3) {
            Intent viewVideo = new Intent(activity, FullscreenExoVideoActivity.class);

            // Only the first entry is played, so a video Event needs at least one URL in
            // getPhotos().
            viewVideo.putExtra(FullscreenExoVideoActivity.EXTRA_VIDEO_URL, event.getPhotos()[0]);
            activity.startActivity(viewVideo);
        }
        // Returning true suppresses GoogleMap's default marker handling of moving the camera and
        // opening the info window.
        return true;
    }

}
