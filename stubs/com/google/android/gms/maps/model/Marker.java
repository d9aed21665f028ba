// Stand-in for com.google.android.gms.maps.model.Marker (Google Play services maps, not served here): keeps its
// position, title and tag.
package com.google.android.gms.maps.model;

import java.util.Collection;

/** A marker on the stand-in map. remove() takes it off the map that made it. */
public final class Marker {

    private final Collection<Marker> owner;
    private final String title;
    private LatLng position;
    private Object tag;

    /** Made by the stand-in GoogleMap from the options; owner is the map's marker list. */
    public Marker(MarkerOptions options, Collection<Marker> owner) {
        this.owner = owner;
        title = options.getTitle();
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
        return title;
    }

    /** The stand-in map draws nothing, so the order of markers is not kept. */
    public void setZIndex(float zIndex) {
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
