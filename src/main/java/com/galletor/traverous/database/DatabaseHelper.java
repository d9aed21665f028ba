/*
 * Defines the schema SQLiteOpenHelper creates the first time the database file is opened, and the
 * table names TracksProvider builds its queries and cascading deletes from. Tables link by plain
 * id columns with no foreign-key constraints, so a track's waypoints are reached only through its
 * segments.
 */
package com.galletor.traverous.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local store of recorded journeys: tracks, their segments (one per stretch between a start
 * or resume and a pause or stop), the segments' waypoints (GPS fixes) and the media pinned to
 * waypoints. Ids are AUTOINCREMENT, so they only grow and are never reused: media rows keep
 * "locationindex" as a waypoint id minus the track's first waypoint id.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    static final String DATABASE_NAME = "traverous.db";
    /**
     * SQLiteOpenHelper calls onUpgrade when an existing file has a lower version; raising this
     * number without adding steps there leaves old databases on the version 1 schema while
     * recording the new number.
     */
    static final int DATABASE_VERSION = 1;

    /**
     * TracksProvider uses these names as switch labels, so they must stay compile-time constants:
     * TrackContract.TABLE and MediaContract.TABLE are string literals, which keeps TRACKS and
     * MEDIA constant too.
     */
    static final String TRACKS = TrackContract.TABLE;
    static final String SEGMENTS = "segments";
    static final String WAYPOINTS = "waypoints";
    static final String MEDIA = MediaContract.TABLE;

    public DatabaseHelper(Context context) {
        // A null CursorFactory gives the default cursors; the file is opened lazily on the first
        // getReadableDatabase or getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // state runs recording -> draft -> syncing -> synced. Times are epoch milliseconds, distance
        // is in metres. hashtags and activitytypes are "__,__"-joined lists, polyline and
        // simplifiedPolyline one encoded polyline per segment, "__,__"-joined.
        db.execSQL("CREATE TABLE " + TRACKS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "name TEXT,"
                + "description TEXT,"
                + "creationtime INTEGER,"
                + "endtime INTEGER,"
                + "startlocation TEXT,"
                + "endlocation TEXT,"
                + "startlatitude REAL,"
                + "startlongitude REAL,"
                + "endlatitude REAL,"
                + "endlongitude REAL,"
                + "distance REAL DEFAULT 0,"
                + "numofmedia INTEGER DEFAULT 0,"
                + "parseobjectid TEXT,"
                + "parseuserid TEXT,"
                + "state TEXT,"
                + "polyline TEXT,"
                + "simplifiedPolyline TEXT,"
                + "featureImage TEXT,"
                + "hashtags TEXT,"
                + "activitytypes TEXT)");
        // track holds a tracks _id; nothing in the schema enforces it, so removing a track's rows
        // below it is left to TracksProvider.delete.
        db.execSQL("CREATE TABLE " + SEGMENTS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "track INTEGER NOT NULL)");
        // tracksegment holds a segments _id; waypoints carry no track id.
        db.execSQL("CREATE TABLE " + WAYPOINTS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "tracksegment INTEGER NOT NULL,"
                + "time INTEGER,"
                + "latitude REAL,"
                + "longitude REAL,"
                + "speed REAL,"
                + "accuracy REAL,"
                + "altitude REAL)");
        // uri holds "__,__"-joined file paths, or "placeId__,__placeName" for a CHECKIN; status is
        // the caption; createdat is a UTC "yyyy-MM-dd HH:mm:ss" text, as CURRENT_TIMESTAMP gives.
        db.execSQL("CREATE TABLE " + MEDIA + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "track INTEGER NOT NULL,"
                + "segment INTEGER,"
                + "waypoint INTEGER,"
                + "uri TEXT,"
                + "mime TEXT,"
                + "status TEXT,"
                + "shouldbroadcast INTEGER DEFAULT 0,"
                + "locationindex INTEGER DEFAULT 0,"
                + "latitude REAL,"
                + "longitude REAL,"
                + "createdat TEXT DEFAULT CURRENT_TIMESTAMP,"
                + "ismute INTEGER DEFAULT 0,"
                + "issaved INTEGER DEFAULT 0,"
                + "parseobjectid TEXT,"
                + "activity TEXT,"
                + "exceptioncount INTEGER DEFAULT 0)");
        // These indexes back the provider's filters on track, segment and tracksegment;
        // media.waypoint has none, and the WAYPOINT_MEDIA filter also narrows by the indexed track
        // and segment.
        db.execSQL("CREATE INDEX segments_track ON " + SEGMENTS + " (track)");
        db.execSQL("CREATE INDEX waypoints_segment ON " + WAYPOINTS + " (tracksegment)");
        db.execSQL("CREATE INDEX media_track ON " + MEDIA + " (track)");
        db.execSQL("CREATE INDEX media_segment ON " + MEDIA + " (segment)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }
}
