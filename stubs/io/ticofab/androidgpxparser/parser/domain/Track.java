// Stand-in for android-gpx-parser's io.ticofab.androidgpxparser.parser.domain.Track (the library is
// not served by any registry): one trk element of a GPX file.
package io.ticofab.androidgpxparser.parser.domain;

import java.util.List;

public class Track {

    private final String trackName;
    private final String trackDesc;
    private final List<TrackSegment> trackSegments;

    public Track(String trackName, String trackDesc, List<TrackSegment> trackSegments) {
        this.trackName = trackName;
        this.trackDesc = trackDesc;
        this.trackSegments = trackSegments;
    }

    /** @return the text of the track's name element, or null. */
    public String getTrackName() {
        return trackName;
    }

    /** @return the text of the track's desc element, or null. */
    public String getTrackDesc() {
        return trackDesc;
    }

    /** @return the track's segments (trkseg), in file order. */
    public List<TrackSegment> getTrackSegments() {
        return trackSegments;
    }
}
