// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Play services maps, not served here): names an image.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The drawable resource id that the image was made from (stand-in accessor). */
    public int getResourceId() {
        return resourceId;
    }
}
