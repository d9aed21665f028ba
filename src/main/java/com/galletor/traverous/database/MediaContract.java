/*
 * Gives the flat media URI and the table name; TracksProvider matches the URI to its MEDIA code
 * and DatabaseHelper names the table from TABLE.
 */
package com.galletor.traverous.database;

import android.net.Uri;

/**
 * Contract of the flat media table behind TracksProvider: a media row is CONTENT_URI/_id, whatever
 * track, segment and waypoint it is pinned to.
 */
public final class MediaContract {

    public static final Uri CONTENT_URI = Uri.withAppendedPath(TrackContract.AUTHORITY_URI, "media");

    public static final String TABLE = "media";

    private MediaContract() {
    }
}
