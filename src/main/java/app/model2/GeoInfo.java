/*
 * Serializable pair of coordinates plus three long timestamps (created, updated, synced), all set
 * and read through plain accessors. toLatLng turns the pair into a Maps LatLng.
 */
package app.model2;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

public class GeoInfo implements Serializable {
    private double longitude;

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public long getSyncTime() {
        return syncTime;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    private double latitude;
    /**
     * The three times are stored as given; this class applies no unit or ordering to them.
     */
    private long createdTime;
    private long updatedTime;
    private long syncTime;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public LatLng toLatLng()
    {
        // Builds a fresh LatLng on each call, so later setter calls do not alter one already
        // returned.
        return new LatLng(latitude, longitude);
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
