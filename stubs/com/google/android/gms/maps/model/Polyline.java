// Stand-in for com.google.android.gms.maps.model.Polyline (Google Play services maps, not served here): keeps its points.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A line on the stand-in map. remove() takes it off the map that made it. */
public final class Polyline {

    private final Collection<Polyline> owner;
    private List<LatLng> points;

    /** Made by the stand-in GoogleMap from the options (points are copied); owner is the map's polyline list. */
    public Polyline(PolylineOptions options, Collection<Polyline> owner) {
        this.owner = owner;
        points = new ArrayList<>(options.getPoints());
    }

    public void remove() {
        if (owner != null) {
            owner.remove(this);
        }
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }
}
