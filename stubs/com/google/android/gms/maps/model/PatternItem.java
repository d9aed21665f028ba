// Stand-in for com.google.android.gms.maps.model.PatternItem (Google Play services maps, not served here).
package com.google.android.gms.maps.model;

/** One element of a stroke pattern: a dash, a dot or a gap (lengths in pixels). */
public class PatternItem {

    final int type;
    final Float length;

    PatternItem(int type, Float length) {
        this.type = type;
        this.length = length;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PatternItem)) return false;
        PatternItem other = (PatternItem) o;
        return type == other.type && (length == null ? other.length == null : length.equals(other.length));
    }

    @Override
    public int hashCode() {
        return 31 * type + (length == null ? 0 : length.hashCode());
    }

    @Override
    public String toString() {
        return "[PatternItem: type=" + type + " length=" + length + "]";
    }
}
