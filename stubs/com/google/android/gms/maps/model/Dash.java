// Stand-in for com.google.android.gms.maps.model.Dash (Google Play services maps, not served here).
package com.google.android.gms.maps.model;

public final class Dash extends PatternItem {

    /**
     * The length is not kept, unlike the Maps SDK's Dash.
     */
    public Dash(float length) {
    }
}
