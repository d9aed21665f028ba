/*
 * Turns one map coordinate into a short place label with the platform Geocoder and reports it on
 * the default EventBus, keyed by the caller's request id. onAdded posts a NamedAmount status
 * message once the job is queued; onRun asks for at most one address and builds the label by
 * detail level. CITY_COUNTRY gives the locality, or else the admin area, followed by the country;
 * every other level gives the first non-empty of locality, admin area and country. The label goes
 * out as a NamedCount, empty when no address comes back.
 */
package app.jobs;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.android.gms.maps.model.LatLng;

import app.model.NamedAmount;
import app.model.NamedCount;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class ReverseGeocodeJob extends Job {
    private static final String TAG = "e.h.a.f.c";
    private int requestId;
    private Context context;
    private LatLng location;
    /**
     * The constructor always replaces this default; a null detail takes the non-CITY_COUNTRY
     * branch in onRun.
     */
    private GeocodeDetail detail = GeocodeDetail.PLACE;

    public ReverseGeocodeJob(LatLng location, Context c, int requestId, GeocodeDetail detail) {
        // One queued lookup per request id: a lookup for another field is not dropped as a duplicate.
        super(new Params(2).singleInstanceBy(TAG + requestId).addTags(TAG));
        this.location = location;
        this.detail = detail;
        this.context = c;
        this.requestId = requestId;
    }

    @Override
    public void onAdded() {
        EventBus.getDefault().post(new NamedAmount("Started Reverse Geocode, latitude: " + this.location.latitude + " longitude:" + this.location.longitude, requestId));
    }

    @Override
    public void onRun() throws Throwable {
        List<Address> addresses;
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        // Blocking lookup for at most one address; an IOException from it is not caught here and
        // leaves onRun without posting a result.
        addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1);
        StringBuilder sb = new StringBuilder();
        if (addresses.size() > 0) {
            Address address = addresses.get(0);
            if (detail == GeocodeDetail.CITY_COUNTRY) {
                // Example: locality Lyon and country France give "Lyon, France"; with only a
                // country the result is ", France"; with none of the three it stays empty.
                String result = "";
                if (address.getLocality() != null && address.getLocality().length() > 0) {
                    result = result.concat(address.getLocality());
                } else if (address.getAdminArea() != null && address.getAdminArea().length() > 0) {
                    result = result.concat(address.getAdminArea());
                }
                if (address.getCountryName() != null && address.getCountryName().length() > 0) {
                    result = result.concat(", " + address.getCountryName());
                }
                sb.append(result);
            } else {
                if (address.getLocality() != null && address.getLocality().length() > 0) {
                    sb.append(address.getLocality());
                } else if (address.getAdminArea() != null && address.getAdminArea().length() > 0) {
                    sb.append(address.getAdminArea());
                } else if (address.getCountryName() != null && address.getCountryName().length() > 0) {
                    sb.append(address.getCountryName());
                }
            }
        }
        EventBus.getDefault().post(new NamedCount(sb.toString(), requestId));
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return null;
    }

    public enum GeocodeDetail {
        CITY, PLACE, COUNTRY, CITY_COUNTRY;
    }
}
