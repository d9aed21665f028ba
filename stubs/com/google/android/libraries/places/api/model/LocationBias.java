// Stand-in for com.google.android.libraries.places.api.model.LocationBias (Google Places SDK, not served here).
package com.google.android.libraries.places.api.model;

public interface LocationBias {
}
