// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Play services maps, not served here): the
// stand-in map draws nothing, so it holds no image.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
