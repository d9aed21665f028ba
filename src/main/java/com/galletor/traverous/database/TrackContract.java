/*
 * Holds the authority, the base and tracks URIs and the tracks table name that TracksProvider and
 * DatabaseHelper build on.
 */
package com.galletor.traverous.database;

import android.net.Uri;

/**
 * Contract of the tracks table behind TracksProvider. Segments, waypoints and media of a track
 * hang below a track's URI: tracks/#/segments, tracks/#/segments/#/waypoints,
 * tracks/#/segments/#/media, tracks/#/media, tracks/#/segments/#/waypoints/#/media.
 */
public final class TrackContract {

    /** The provider's authority; the sync adapter names the same one. */
    public static final String AUTHORITY = "com.galletor.traverous.traverous";

    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    /** All tracks; a track's row is CONTENT_URI/_id. */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "tracks");

    /**
     * Must stay a literal, as DatabaseHelper.TRACKS copies it into switch labels.
     */
    public static final String TABLE = "tracks";

    private TrackContract() {
    }
}
