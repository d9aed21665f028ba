/*
 * No-op location callback: onLocation and clear both have empty bodies.
 */
package app.tracking;

import android.location.Location;

public class LocationCallback {
    public void onLocation(Location location) {

    }

    public void clear() {

    }
}
