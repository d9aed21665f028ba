// Stand-in for android-gpx-parser's io.ticofab.androidgpxparser.parser.domain.Gpx (the library is
// not served by any registry): the parsed content of a GPX file, here its tracks.
package io.ticofab.androidgpxparser.parser.domain;

import java.util.List;

public class Gpx {

    private final List<Track> tracks;

    public Gpx(List<Track> tracks) {
        this.tracks = tracks;
    }

    /** @return the file's tracks (trk), in file order; empty when it has none. */
    public List<Track> getTracks() {
        return tracks;
    }
}
