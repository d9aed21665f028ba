// Stand-in for com.google.android.gms.maps.model.PatternItem (Google Play services maps, not served here).
package com.google.android.gms.maps.model;

/** One element of a stroke pattern: a dash, a dot or a gap. The stand-in map draws nothing, so it holds nothing. */
public class PatternItem {

    PatternItem() {
    }
}
