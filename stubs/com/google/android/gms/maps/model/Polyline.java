// Stand-in for com.google.android.gms.maps.model.Polyline (Google Play services maps, not served here): keeps its own state.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A line on the stand-in map. remove() takes it off the map that made it. */
public final class Polyline {

    private final Collection<Polyline> owner;
    private final float width;
    private final int color;
    private final boolean geodesic;
    private final List<PatternItem> pattern;
    private List<LatLng> points;

    /** Made by the stand-in GoogleMap from the options (points are copied); owner is the map's polyline list. */
    public Polyline(PolylineOptions options, Collection<Polyline> owner) {
        this.owner = owner;
        points = new ArrayList<>(options.getPoints());
        width = options.getWidth();
        color = options.getColor();
        geodesic = options.isGeodesic();
        pattern = options.getPattern();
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

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public boolean isGeodesic() {
        return geodesic;
    }

    public List<PatternItem> getPattern() {
        return pattern;
    }
}
