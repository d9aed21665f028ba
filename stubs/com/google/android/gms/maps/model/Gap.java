// Stand-in for com.google.android.gms.maps.model.Gap (Google Play services maps, not served here).
package com.google.android.gms.maps.model;

public final class Gap extends PatternItem {

    /**
     * The length is not kept, unlike the Maps SDK's Gap.
     */
    public Gap(float length) {
    }
}
