// Stand-in for com.google.android.libraries.places.api.Places (Google Places SDK, not served here): its clients answer
// from Android's Geocoder (see internal.GeocoderPlacesClient); no initialize(key) is needed.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.internal.GeocoderPlacesClient;

public final class Places {

    private Places() {
    }

    public static PlacesClient createClient(Context context) {
        return new GeocoderPlacesClient(context.getApplicationContext());
    }
}
