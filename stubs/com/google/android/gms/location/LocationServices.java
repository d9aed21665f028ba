// Stand-in for com.google.android.gms.location.LocationServices (Google Play services location, not served here).
// The settings check answers from Android's LocationManager: every request is satisfied when the providers it needs
// are enabled (high accuracy: GPS; lower priorities: GPS or network); otherwise the status asks for a resolution that
// opens the system's location settings; a device without those providers gets SETTINGS_CHANGE_UNAVAILABLE.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public class LocationServices {

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("LocationServices.API");

    public static final SettingsApi SettingsApi = LocationServices::checkLocationSettings;

    private LocationServices() {
    }

    /**
     * Only the client's context is used, so a client built without LocationServices.API still gets
     * an answer; the real client rejects a call for an API it was not built with by throwing.
     */
    private static PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        LocationSettingsResult result = new LocationSettingsResult(settingsStatus(client.getContext(), request));
        return new PendingResult<LocationSettingsResult>() {
            @Override
            public void setResultCallback(ResultCallback<? super LocationSettingsResult> callback) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
            }
        };
    }

    static Status settingsStatus(Context context, LocationSettingsRequest request) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean hasGps = manager != null && manager.getAllProviders().contains(LocationManager.GPS_PROVIDER);
        boolean hasNetwork = manager != null && manager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER);
        boolean gpsOn = hasGps && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkOn = hasNetwork && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean satisfied = true;
        boolean resolvable = true;
        for (LocationRequest locationRequest : request.getLocationRequests()) {
            switch (locationRequest.getPriority()) {
                case LocationRequest.PRIORITY_HIGH_ACCURACY:
                    satisfied &= gpsOn;
                    resolvable &= hasGps;
                    break;
                case LocationRequest.PRIORITY_NO_POWER:
                    break;
                default:
                    satisfied &= gpsOn || networkOn;
                    resolvable &= hasGps || hasNetwork;
                    break;
            }
        }
        if (satisfied) {
            return new Status(CommonStatusCodes.SUCCESS);
        }
        if (!resolvable) {
            return new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE);
        }
        Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        PendingIntent resolution = PendingIntent.getActivity(context, 0, settings,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new Status(CommonStatusCodes.RESOLUTION_REQUIRED, "Location settings are off", resolution);
    }
}
