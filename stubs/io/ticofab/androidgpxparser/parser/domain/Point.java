// Stand-in for android-gpx-parser's io.ticofab.androidgpxparser.parser.domain.Point (the library is
// not served by any registry): a GPX point's position, elevation and time.
package io.ticofab.androidgpxparser.parser.domain;

import org.joda.time.DateTime;

public class Point {

    private final Double latitude;
    private final Double longitude;
    private final Double elevation;
    private final DateTime time;

    public Point(Double latitude, Double longitude, Double elevation, DateTime time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.elevation = elevation;
        this.time = time;
    }

    /** @return the lat attribute in degrees. */
    public Double getLatitude() {
        return latitude;
    }

    /** @return the lon attribute in degrees. */
    public Double getLongitude() {
        return longitude;
    }

    /** @return the ele element in meters, or null when the point has none. */
    public Double getElevation() {
        return elevation;
    }

    /** @return the time element, or null when the point has none. */
    public DateTime getTime() {
        return time;
    }
}
