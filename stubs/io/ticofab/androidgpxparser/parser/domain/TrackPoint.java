// Stand-in for android-gpx-parser's io.ticofab.androidgpxparser.parser.domain.TrackPoint (the
// library is not served by any registry): a trkpt element of a GPX track segment.
package io.ticofab.androidgpxparser.parser.domain;

import org.joda.time.DateTime;

public class TrackPoint extends Point {

    public TrackPoint(Double latitude, Double longitude, Double elevation, DateTime time) {
        super(latitude, longitude, elevation, time);
    }
}
