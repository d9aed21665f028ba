// Stand-in for the Google Places SDK's client (com.google.android.libraries.places, not served here): predictions and
// place details come from Android's Geocoder. Robolectric's ShadowGeocoder keeps its addresses per Geocoder instance,
// so every client of one application shares the Geocoder that geocoder(context) returns; a test feeds it with
// shadowOf(GeocoderPlacesClient.geocoder(context)).setFromLocation(addresses).
package com.google.android.libraries.places.internal;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.LocationBias;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class GeocoderPlacesClient implements PlacesClient {

    /** The Places SDK's status code for an unknown place id (PlacesStatusCodes.NOT_FOUND). */
    private static final int NOT_FOUND = 9012;
    private static final int MAX_PREDICTIONS = 5;
    private static final long GEOCODER_TIMEOUT_SECONDS = 30;
    private static final String ID_PREFIX = "geocoder:";

    private static final Map<Context, Geocoder> GEOCODERS = new WeakHashMap<>();
    private static final Map<String, Address> ADDRESSES_BY_ID = new ConcurrentHashMap<>();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "places-geocoder");
        thread.setDaemon(true);
        return thread;
    });

    private final Geocoder geocoder;

    public GeocoderPlacesClient(Context context) {
        geocoder = geocoder(context);
    }

    /** The one Geocoder that the clients of this application use. */
    public static Geocoder geocoder(Context context) {
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (GEOCODERS) {
            Geocoder geocoder = GEOCODERS.get(application);
            if (geocoder == null) {
                geocoder = new Geocoder(application, Locale.getDefault());
                GEOCODERS.put(application, geocoder);
            }
            return geocoder;
        }
    }

    /**
     * Up to five addresses whose names match the query, each a prediction whose id names its coordinates. A location
     * bias only orders the results (those inside the bounds first); the type filter is not applied.
     */
    @Override
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        TaskCompletionSource<FindAutocompletePredictionsResponse> source = new TaskCompletionSource<>();
        String query = request.getQuery();
        if (query == null || query.trim().isEmpty()) {
            source.setResult(FindAutocompletePredictionsResponse.newInstance(Collections.emptyList()));
            return source.getTask();
        }
        EXECUTOR.execute(() -> {
            try {
                List<Address> addresses = biased(fromLocationName(query), request.getLocationBias());
                List<AutocompletePrediction> predictions = new ArrayList<>();
                for (Address address : addresses) {
                    if (!address.hasLatitude() || !address.hasLongitude()) {
                        continue;
                    }
                    // The id is the prefix plus the coordinates, for example geocoder:10.0,20.0,
                    // which coordinates() parses back in fetchPlace. The SDK's place ids are
                    // opaque Google ids instead.
                    String id = placeId(address);
                    ADDRESSES_BY_ID.put(id, address);
                    predictions.add(AutocompletePrediction.builder(id)
                            .setPrimaryText(primaryText(address))
                            .setSecondaryText(secondaryText(address))
                            .setQuery(query)
                            .build());
                }
                source.setResult(FindAutocompletePredictionsResponse.newInstance(predictions));
            } catch (Exception e) {
                // Every failure here, a Geocoder timeout included, becomes NETWORK_ERROR with the
                // exception's message. The SDK reports its own Places status codes.
                source.setException(new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR, String.valueOf(e.getMessage()))));
            }
        });
        return source.getTask();
    }

    /** The address behind a prediction's id (or, for an id not seen before, the address at its coordinates). */
    @Override
    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        TaskCompletionSource<FetchPlaceResponse> source = new TaskCompletionSource<>();
        String id = request.getPlaceId();
        // A known id completes the task before it is returned, with no Geocoder call. A caller
        // that attaches listeners afterwards still gets the result.
        Address known = id == null ? null : ADDRESSES_BY_ID.get(id);
        if (known != null) {
            LatLng point = new LatLng(known.getLatitude(), known.getLongitude());
            source.setResult(FetchPlaceResponse.newInstance(place(id, known, point, request.getPlaceFields())));
            return source.getTask();
        }
        EXECUTOR.execute(() -> {
            try {
                LatLng point = coordinates(id);
                Address address = null;
                if (point != null) {
                    List<Address> found = fromLocation(point);
                    if (!found.isEmpty()) {
                        address = found.get(0);
                    }
                }
                if (address == null) {
                    // Only ids of the geocoder: form can be reverse-geocoded here. A real Google
                    // place id, or a geocoder: id whose coordinates give no address, always ends
                    // in NOT_FOUND.
                    source.setException(new ApiException(new Status(NOT_FOUND, "NOT_FOUND: place " + id + " is not known")));
                } else {
                    source.setResult(FetchPlaceResponse.newInstance(place(id, address, point, request.getPlaceFields())));
                }
            } catch (Exception e) {
                source.setException(new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR, String.valueOf(e.getMessage()))));
            }
        });
        return source.getTask();
    }

    private List<Address> fromLocationName(String query) throws IOException, InterruptedException {
        GeocodeAnswer answer = new GeocodeAnswer();
        geocoder.getFromLocationName(query, MAX_PREDICTIONS, answer);
        return answer.get();
    }

    private List<Address> fromLocation(LatLng point) throws IOException, InterruptedException {
        GeocodeAnswer answer = new GeocodeAnswer();
        geocoder.getFromLocation(point.latitude, point.longitude, 1, answer);
        return answer.get();
    }

    private static List<Address> biased(List<Address> addresses, LocationBias bias) {
        if (!(bias instanceof RectangularBounds)) {
            return addresses;
        }
        RectangularBounds rectangle = (RectangularBounds) bias;
        LatLngBounds bounds = new LatLngBounds(rectangle.getSouthwest(), rectangle.getNortheast());
        List<Address> inside = new ArrayList<>();
        List<Address> outside = new ArrayList<>();
        for (Address address : addresses) {
            boolean in = address.hasLatitude() && address.hasLongitude()
                    && bounds.contains(new LatLng(address.getLatitude(), address.getLongitude()));
            (in ? inside : outside).add(address);
        }
        inside.addAll(outside);
        return inside;
    }

    private static Place place(String id, Address address, LatLng point, List<Place.Field> fields) {
        Place.Builder builder = Place.builder();
        // A field that is not requested stays null, and so does any field whose getter on the
        // Address returns null. For ADDRESS, the first address line wins when one exists.
        // Otherwise it is the primary text joined with the secondary text by a comma, or the
        // primary text alone when the secondary is empty.
        if (fields.contains(Place.Field.ID)) {
            builder.setId(id);
        }
        if (fields.contains(Place.Field.NAME)) {
            builder.setName(primaryText(address));
        }
        if (fields.contains(Place.Field.ADDRESS)) {
            String secondary = secondaryText(address);
            builder.setAddress(address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0)
                    : secondary.isEmpty() ? primaryText(address) : primaryText(address) + ", " + secondary);
        }
        if (fields.contains(Place.Field.LAT_LNG)) {
            builder.setLatLng(point);
        }
        if (fields.contains(Place.Field.VIEWPORT)) {
            builder.setViewport(viewport(address, point));
        }
        return builder.build();
    }

    /** A box around the point, sized by how coarse the address is (street, town, region or country). */
    private static LatLngBounds viewport(Address address, LatLng point) {
        double halfSide;
        if (address.getThoroughfare() != null) {
            halfSide = 0.005;
        } else if (address.getLocality() != null || address.getSubAdminArea() != null) {
            halfSide = 0.1;
        } else if (address.getAdminArea() != null) {
            halfSide = 1.0;
        } else {
            halfSide = 5.0;
        }
        return new LatLngBounds(new LatLng(point.latitude - halfSide, point.longitude - halfSide),
                new LatLng(point.latitude + halfSide, point.longitude + halfSide));
    }

    private static String placeId(Address address) {
        return ID_PREFIX + address.getLatitude() + "," + address.getLongitude();
    }

    private static LatLng coordinates(String id) {
        if (id == null || !id.startsWith(ID_PREFIX)) {
            return null;
        }
        String[] parts = id.substring(ID_PREFIX.length()).split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String primaryText(Address address) {
        if (address.getFeatureName() != null) {
            return address.getFeatureName();
        }
        if (address.getMaxAddressLineIndex() >= 0 && address.getAddressLine(0) != null) {
            return address.getAddressLine(0).split(",")[0].trim();
        }
        if (address.getLocality() != null) {
            return address.getLocality();
        }
        if (address.getAdminArea() != null) {
            return address.getAdminArea();
        }
        return address.getCountryName() != null ? address.getCountryName() : "";
    }

    private static String secondaryText(Address address) {
        String primary = primaryText(address);
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{address.getLocality(), address.getAdminArea(), address.getCountryName()}) {
            if (part == null || part.equals(primary) || text.indexOf(part) >= 0) {
                continue;
            }
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(part);
        }
        return text.toString();
    }

    /** Waits for one Geocoder answer. */
    private static final class GeocodeAnswer implements Geocoder.GeocodeListener {
        private final CountDownLatch done = new CountDownLatch(1);
        private volatile List<Address> addresses = Collections.emptyList();
        private volatile String error;

        @Override
        public void onGeocode(List<Address> addresses) {
            this.addresses = addresses;
            done.countDown();
        }

        @Override
        public void onError(String errorMessage) {
            error = errorMessage == null ? "geocoder error" : errorMessage;
            done.countDown();
        }

        List<Address> get() throws IOException, InterruptedException {
            if (!done.await(GEOCODER_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                throw new IOException("geocoder timed out");
            }
            if (error != null) {
                throw new IOException(error);
            }
            return new ArrayList<>(addresses);
        }
    }
}
