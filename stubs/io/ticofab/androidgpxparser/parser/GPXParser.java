// Stand-in for android-gpx-parser's io.ticofab.androidgpxparser.parser.GPXParser (the library is not
// served by any registry): reads the tracks of a GPX 1.0/1.1 document (trk > name, desc, trkseg >
// trkpt with lat, lon, ele, time) with Android's XmlPullParser. Other elements are skipped.
package io.ticofab.androidgpxparser.parser;

import android.util.Xml;

import io.ticofab.androidgpxparser.parser.domain.Gpx;
import io.ticofab.androidgpxparser.parser.domain.Track;
import io.ticofab.androidgpxparser.parser.domain.TrackPoint;
import io.ticofab.androidgpxparser.parser.domain.TrackSegment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GPXParser {

    /**
     * Parses a whole GPX document; the stream is closed afterwards.
     *
     * @throws XmlPullParserException when the document is not well-formed XML or not a gpx element.
     */
    public Gpx parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "gpx");
            List<Track> tracks = new ArrayList<>();
            while (nextChild(parser)) {
                if ("trk".equals(parser.getName())) {
                    tracks.add(readTrack(parser));
                } else {
                    // wpt, rte and metadata elements are dropped here, while android-gpx-parser
                    // reads them into its Gpx's waypoints, routes and metadata.
                    skip(parser);
                }
            }
            return new Gpx(tracks);
        } finally {
            in.close();
        }
    }

    private Track readTrack(XmlPullParser parser) throws XmlPullParserException, IOException {
        String name = null;
        String desc = null;
        List<TrackSegment> segments = new ArrayList<>();
        while (nextChild(parser)) {
            switch (parser.getName()) {
                case "name":
                    name = readText(parser);
                    break;
                case "desc":
                    desc = readText(parser);
                    break;
                case "trkseg":
                    segments.add(readSegment(parser));
                    break;
                default:
                    skip(parser);
            }
        }
        return new Track(name, desc, segments);
    }

    private TrackSegment readSegment(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<TrackPoint> points = new ArrayList<>();
        while (nextChild(parser)) {
            if ("trkpt".equals(parser.getName())) {
                points.add(readTrackPoint(parser));
            } else {
                skip(parser);
            }
        }
        return new TrackSegment(points);
    }

    private TrackPoint readTrackPoint(XmlPullParser parser) throws XmlPullParserException, IOException {
        Double latitude = parseDouble(parser, parser.getAttributeValue(null, "lat"));
        Double longitude = parseDouble(parser, parser.getAttributeValue(null, "lon"));
        Double elevation = null;
        DateTime time = null;
        while (nextChild(parser)) {
            switch (parser.getName()) {
                case "ele":
                    elevation = parseDouble(parser, readText(parser));
                    break;
                case "time":
                    String text = readText(parser);
                    try {
                        time = ISODateTimeFormat.dateTimeParser().withOffsetParsed().parseDateTime(text);
                    } catch (IllegalArgumentException e) {
                        throw new XmlPullParserException("Bad time '" + text + "'", parser, e);
                    }
                    break;
                default:
                    skip(parser);
            }
        }
        return new TrackPoint(latitude, longitude, elevation, time);
    }

    /** Moves to the next child start tag of the current element; false at its end tag. */
    private static boolean nextChild(XmlPullParser parser) throws XmlPullParserException, IOException {
        int event;
        do {
            event = parser.next();
            if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document", parser, null);
            }
        } while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG);
        return event == XmlPullParser.START_TAG;
    }

    private static String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
        StringBuilder text = new StringBuilder();
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document", parser, null);
            }
        }
        return text.toString().trim();
    }

    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document", parser, null);
            }
        }
    }

    private static Double parseDouble(XmlPullParser parser, String text) throws XmlPullParserException {
        if (text == null) {
            return null;
        }
        try {
            return Double.valueOf(text.trim());
        } catch (NumberFormatException e) {
            throw new XmlPullParserException("Bad number '" + text + "'", parser, e);
        }
    }
}
