/*
 * Checks runtime permissions and asks Play services whether the device's location settings meet a
 * high-accuracy request. requestLocationSettings stores the listener and request code, builds the
 * settings request once, then connects a fresh GoogleApiClient. The connection callback sends the
 * check, and onResult either reports to the listener or starts the system resolution dialog, then
 * disconnects. The context must be an Activity that also implements LocationResultListener,
 * because both casts are made on it. checkPermission returns at once when access is granted;
 * otherwise it starts a permission request whose answer reaches the activity's permission callback
 * under the same code.
 */
package app.tracking;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

public class LocationSettingsHelper implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<LocationSettingsResult> {
    private GoogleApiClient apiClient = null;
    /**
     * Built lazily by buildSettingsRequest and reused for every later check.
     */
    private LocationSettingsRequest.Builder settingsBuilder = null;
    private Context context = null;
    private LocationResultListener listener = null;
    /**
     * Stays -1 until requestLocationSettings runs; it is passed back to the listener and used as
     * the resolution request code.
     */
    private int requestCode = -1;

    public LocationSettingsHelper(Context context) {
        this.context = context;
    }

    public interface LocationResultListener{
        void onLocationEnabled(int requestCode);
        void onLocationFailed(int requestCode);
    }

    private void buildSettingsRequest() {
        if (settingsBuilder == null) {
            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            settingsBuilder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        }
    }

    /**
     * Returns true only when every permission tied to the code is already held. Otherwise it
     * requests them, reusing the same constant as the request code, and returns false so the
     * caller can wait for the answer. Unknown codes are logged and return false.
     */
    public boolean checkPermission(int permission){
        switch (permission){
            case 1000:
                if(ContextCompat.checkSelfPermission(context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    return true;
                else{
                    ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
                    return false;
                }
            case 2000:
                if(ContextCompat.checkSelfPermission(context,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    return true;
                else{
                    ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.ACCESS_FINE_LOCATION);
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2000);
                    return false;
                }
            case 5000:
                if(ContextCompat.checkSelfPermission(context,
                        Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
                    return true;
                else{
                    ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.RECORD_AUDIO);
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.RECORD_AUDIO}, 5000);
                    return false;
                }
            // Code 4000 needs both camera and storage; if either is missing, both are requested
            // together under 4000.
            case 4000:
                if(ContextCompat.checkSelfPermission(context,
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(context,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    return true;
                else{
                    if(!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.CAMERA);
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 4000);
                    return false;
                }
            default:
                Log.d("Permission","Wrong Permission Constant");
                return false;
        }
    }
    /**
     * Only 3000 starts a settings check; other values are only logged. The listener is taken from
     * the context here, so onResult can only reach it after this call.
     */
    public void requestLocationSettings(int settings, int requestCode){
        switch (settings){
            case 3000:
                listener = (LocationResultListener) context;
                this.requestCode = requestCode;
                buildSettingsRequest();
                connectClient(context);
                break;
            default:
                Log.d("Settings","Wrong Settings Constant");
        }
    }
    private synchronized void connectClient(Context context){
        // A new client is built for each request, with this helper receiving the connect and
        // failure callbacks, so the check starts from onConnected.
        apiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        apiClient.connect();
    }

    private void checkSettings(){
        // settingsBuilder must already exist; requestLocationSettings builds it before connecting,
        // so this holds on that path.
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(apiClient, settingsBuilder.build());
        result.setResultCallback(this);
    }

    @Override
    public void onConnected(Bundle bundle) {
        checkSettings();
    }

    @Override
    public void onConnectionSuspended(int cause) {}

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {}

    @Override
    public void onResult(LocationSettingsResult result) {
        final Status status = result.getStatus();
        // Status codes not handled below neither notify the listener nor start a resolution; the
        // client is still disconnected.
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                listener.onLocationEnabled(requestCode);
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                    // The outcome of the dialog arrives in the activity's onActivityResult under
                    // requestCode, not through the listener.
                    status.startResolutionForResult((Activity) context, requestCode );
                } catch (IntentSender.SendIntentException e) {/*do nothing*/}
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                listener.onLocationFailed(requestCode);
                break;
            case CommonStatusCodes.CANCELED:
                listener.onLocationFailed(requestCode);
                break;
        }
        // Each result ends the client's session, and the next request builds a new client in
        // connectClient.
        apiClient.disconnect();
    }
}
