// Stand-in for com.google.android.libraries.places.api.Places (Google Places SDK, not served here): its clients answer
// from Android's Geocoder (see internal.GeocoderPlacesClient); no key is needed.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.internal.GeocoderPlacesClient;

public final class Places {

    private static volatile boolean initialized;

    private Places() {
    }

    /** Accepted and ignored: the stand-in needs no API key. */
    public static void initialize(Context context, String apiKey) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static PlacesClient createClient(Context context) {
        return new GeocoderPlacesClient(context.getApplicationContext());
    }
}
