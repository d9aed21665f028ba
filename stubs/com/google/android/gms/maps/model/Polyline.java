// Stand-in for com.google.android.gms.maps.model.Polyline (Google Play services maps, not served here): keeps its own state.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A line on the stand-in map. remove() takes it off the map that made it. */
public final class Polyline {

    private static int nextId;

    private final String id;
    private final Collection<Polyline> owner;
    private List<LatLng> points;
    private float width;
    private int color;
    private boolean visible;
    private boolean geodesic;
    private boolean clickable;
    private List<PatternItem> pattern;

    /** Made by the stand-in GoogleMap from the options (points are copied); owner is the map's polyline list. */
    public Polyline(PolylineOptions options, Collection<Polyline> owner) {
        synchronized (Polyline.class) {
            id = "pl" + (nextId++);
        }
        this.owner = owner;
        points = new ArrayList<>(options.getPoints());
        width = options.getWidth();
        color = options.getColor();
        visible = options.isVisible();
        geodesic = options.isGeodesic();
        clickable = options.isClickable();
        pattern = options.getPattern() == null ? null : new ArrayList<>(options.getPattern());
    }

    public void remove() {
        if (owner != null) {
            owner.remove(this);
        }
    }

    public String getId() {
        return id;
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

    public boolean isVisible() {
        return visible;
    }

    public boolean isGeodesic() {
        return geodesic;
    }

    public boolean isClickable() {
        return clickable;
    }

    public List<PatternItem> getPattern() {
        return pattern;
    }

}
