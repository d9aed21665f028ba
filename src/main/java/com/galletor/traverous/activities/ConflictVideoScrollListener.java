package com.galletor.traverous.activities;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.Marker;

import app.adapters.ConflictVideoAdapter;
import app.model2.Moment;

/**
 * When the video pager settles on a video, the map moves to that video's marker.
 */
class ConflictVideoScrollListener extends RecyclerView.OnScrollListener {
    final MediaConflictActivity activity;
    private final LinearLayoutManager layoutManager;

    ConflictVideoScrollListener(MediaConflictActivity activity, LinearLayoutManager layoutManager) {
        this.activity = activity;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE || activity.googleMap == null) {
            return;
        }
        int position = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        Moment video = ((ConflictVideoAdapter) recyclerView.getAdapter()).videos.get(position);
        // Markers are keyed by the media position, as addConflictMarkers put them.
        Marker marker = activity.markersById.get(String.valueOf(video.getPosition()));
        if (marker != null) {
            activity.currentMarker = marker;
            activity.cameraBuilder.target(marker.getPosition());
            activity.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(activity.cameraBuilder.build()));
        }
    }
}
