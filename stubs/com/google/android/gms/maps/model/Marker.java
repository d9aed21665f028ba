// Stand-in for com.google.android.gms.maps.model.Marker (Google Play services maps, not served here): keeps its own state.
package com.google.android.gms.maps.model;

import java.util.Collection;

/** A marker on the stand-in map. remove() takes it off the map that made it. */
public final class Marker {

    private final Collection<Marker> owner;
    private final MarkerOptions options;
    private LatLng position;
    private float zIndex;
    private Object tag;
    private boolean infoWindowShown;

    /** Made by the stand-in GoogleMap from the options; owner is the map's marker list. */
    public Marker(MarkerOptions options, Collection<Marker> owner) {
        this.owner = owner;
        this.options = options;
        position = options.getPosition();
    }

    public void remove() {
        if (owner != null) {
            owner.remove(this);
        }
    }

    public void setPosition(LatLng latlng) {
        if (latlng == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        position = latlng;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return options.getTitle();
    }

    public boolean isFlat() {
        return options.isFlat();
    }

    /** Stand-in only: the options the marker was added with (its icon and anchor). */
    public MarkerOptions getOptions() {
        return options;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
