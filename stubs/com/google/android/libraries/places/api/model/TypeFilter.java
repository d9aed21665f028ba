// Stand-in for com.google.android.libraries.places.api.model.TypeFilter (Google Places SDK, not served here).
package com.google.android.libraries.places.api.model;

/** The app names no filter (it passes null), so the stand-in has no constants. */
public enum TypeFilter {
}
