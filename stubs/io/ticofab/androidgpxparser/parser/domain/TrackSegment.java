// Stand-in for android-gpx-parser's io.ticofab.androidgpxparser.parser.domain.TrackSegment (the
// library is not served by any registry): one trkseg element of a GPX track.
package io.ticofab.androidgpxparser.parser.domain;

import java.util.List;

public class TrackSegment {

    private final List<TrackPoint> trackPoints;

    public TrackSegment(List<TrackPoint> trackPoints) {
        this.trackPoints = trackPoints;
    }

    /** @return the segment's points (trkpt), in file order. */
    public List<TrackPoint> getTrackPoints() {
        return trackPoints;
    }
}
