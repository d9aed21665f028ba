/*
 * Runnable that draws a list of points on TrackingActivity's map as one geodesic polyline, 8 px
 * wide in polylineColor, and stores it in the SegmentRenderer's polyline field.
 */
package com.galletor.traverous.activities;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.traverous.R;

import app.tracking.SegmentRenderer;

import java.util.List;

class AddPolylineTask implements Runnable {

    final TrackingActivity activity;
    final List<LatLng> points;
    final SegmentRenderer holder;

    AddPolylineTask(TrackingActivity activity, List<LatLng> points, SegmentRenderer holder) {
        this.activity = activity;
        this.points = points;
        this.holder = holder;
    }

    @Override
    public void run() {
        // With no map, nothing is drawn, holder.polyline is left unchanged, and mapReady is
        // cleared so the activity knows the map is not usable.
        if (activity.googleMap == null) {
            activity.mapReady = false;
            return;
        }

        Polyline polyline = activity.googleMap.addPolyline(new PolylineOptions()
                .width(8)
                .color(ContextCompat.getColor(activity, R.color.polylineColor))
                .geodesic(true));

        polyline.setPoints(points);
        holder.polyline = polyline;
    }
}
