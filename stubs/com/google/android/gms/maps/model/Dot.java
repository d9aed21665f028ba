// Stand-in for com.google.android.gms.maps.model.Dot (Google Play services maps, not served here).
package com.google.android.gms.maps.model;

public final class Dot extends PatternItem {

    public Dot() {
    }
}
