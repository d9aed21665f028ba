/*
 * Serves the journey database to content resolvers and keeps observers informed. Reads, updates
 * and deletes all pass through target, which turns a URI and the caller's selection into one
 * table, WHERE clause and argument list; inserts instead take their parent ids from the URI path.
 * Before an update or delete, changedUris reads which URIs the affected rows belong to, and those
 * are notified only if some row changed. Deletes remove the rows below their target inside the
 * same transaction, since the schema has no cascades of its own.
 */
package com.galletor.traverous.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The provider of recorded journeys, over this URI tree (T track, S segment, W waypoint and M media
 * ids; the number is the uriMatcher code):
 * <pre>
 *  1 tracks                              7 tracks/T/segments/S/media
 *  2 tracks/T                            8 tracks/T/segments/S/waypoints
 *  3 tracks/T/media                      9 tracks/T/segments/S/waypoints/W
 *  4 tracks/T/media/M                   10 tracks/T/segments/S/waypoints/W/media
 *  5 tracks/T/segments                  11 media
 *  6 tracks/T/segments/S                12 media/M
 * </pre>
 * Inserts return the new row's URI: tracks/T, tracks/T/segments/S, tracks/T/segments/S/waypoints/W,
 * and media/M (MediaContract) for media. Deleting a track, segment or waypoint deletes the rows
 * below it too. Changes are announced on tracks/T (track rows), tracks/T/segments (segment rows),
 * tracks/T/segments/S/waypoints (waypoint rows) and tracks/T/media/M (media rows), whose last
 * path segment is the media id.
 */
public class TracksProvider extends ContentProvider {

    /**
     * Match codes returned by uriMatcher; the numbers in the class comment's table are these
     * values.
     */
    static final int TRACKS = 1;
    static final int TRACK_ID = 2;
    static final int TRACK_MEDIA = 3;
    static final int TRACK_MEDIA_ID = 4;
    static final int SEGMENTS = 5;
    static final int SEGMENT_ID = 6;
    static final int SEGMENT_MEDIA = 7;
    static final int WAYPOINTS = 8;
    static final int WAYPOINT_ID = 9;
    static final int WAYPOINT_MEDIA = 10;
    static final int MEDIA = 11;
    static final int MEDIA_ID = 12;

    /**
     * '#' matches only a segment of digits, so a URI such as tracks/abc is NO_MATCH and target,
     * insert and getType treat it as unknown.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String authority = TrackContract.AUTHORITY;
        uriMatcher.addURI(authority, "tracks", TRACKS);
        uriMatcher.addURI(authority, "tracks/#", TRACK_ID);
        uriMatcher.addURI(authority, "tracks/#/media", TRACK_MEDIA);
        uriMatcher.addURI(authority, "tracks/#/media/#", TRACK_MEDIA_ID);
        uriMatcher.addURI(authority, "tracks/#/segments", SEGMENTS);
        uriMatcher.addURI(authority, "tracks/#/segments/#", SEGMENT_ID);
        uriMatcher.addURI(authority, "tracks/#/segments/#/media", SEGMENT_MEDIA);
        uriMatcher.addURI(authority, "tracks/#/segments/#/waypoints", WAYPOINTS);
        uriMatcher.addURI(authority, "tracks/#/segments/#/waypoints/#", WAYPOINT_ID);
        uriMatcher.addURI(authority, "tracks/#/segments/#/waypoints/#/media", WAYPOINT_MEDIA);
        uriMatcher.addURI(authority, "media", MEDIA);
        uriMatcher.addURI(authority, "media/#", MEDIA_ID);
    }

    private DatabaseHelper databaseHelper;

    @Override
    public boolean onCreate() {
        // Creating the helper does not open the file; each call below fetches the database through
        // getReadableDatabase or getWritableDatabase.
        databaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * The rows a URI addresses: a table and a WHERE clause with its arguments, to which the caller's
     * selection is added with AND.
     */
    private static final class Target {
        final String table;
        final String where;
        final String[] args;

        Target(String table, String where, String[] args) {
            this.table = table;
            this.where = where;
            this.args = args;
        }
    }

    /**
     * Path ids are read by position: for tracks/5/segments/7/waypoints/9 the segments are [tracks,
     * 5, segments, 7, waypoints, 9], so get(1) is 5, get(3) is 7 and get(5) is 9. The ids stay
     * strings and are bound as arguments, never spliced into the SQL.
     */
    private static Target target(Uri uri, String selection, String[] selectionArgs) {
        int code = uriMatcher.match(uri);
        List<String> path = uri.getPathSegments();
        String table;
        String where;
        String[] args;
        switch (code) {
            case TRACKS:
                table = DatabaseHelper.TRACKS;
                where = null;
                args = new String[0];
                break;
            case TRACK_ID:
                table = DatabaseHelper.TRACKS;
                where = "_id = ?";
                args = new String[]{path.get(1)};
                break;
            case TRACK_MEDIA:
                table = DatabaseHelper.MEDIA;
                where = "track = ?";
                args = new String[]{path.get(1)};
                break;
            case TRACK_MEDIA_ID:
                table = DatabaseHelper.MEDIA;
                where = "track = ? AND _id = ?";
                args = new String[]{path.get(1), path.get(3)};
                break;
            case SEGMENTS:
                table = DatabaseHelper.SEGMENTS;
                where = "track = ?";
                args = new String[]{path.get(1)};
                break;
            case SEGMENT_ID:
                table = DatabaseHelper.SEGMENTS;
                where = "track = ? AND _id = ?";
                args = new String[]{path.get(1), path.get(3)};
                break;
            case SEGMENT_MEDIA:
                table = DatabaseHelper.MEDIA;
                where = "track = ? AND segment = ?";
                args = new String[]{path.get(1), path.get(3)};
                break;
            // Waypoints have no track column, so only the segment id filters;
            // tracks/1/segments/7/waypoints and tracks/2/segments/7/waypoints select the same
            // rows.
            case WAYPOINTS:
                table = DatabaseHelper.WAYPOINTS;
                where = "tracksegment = ?";
                args = new String[]{path.get(3)};
                break;
            case WAYPOINT_ID:
                table = DatabaseHelper.WAYPOINTS;
                where = "tracksegment = ? AND _id = ?";
                args = new String[]{path.get(3), path.get(5)};
                break;
            case WAYPOINT_MEDIA:
                table = DatabaseHelper.MEDIA;
                where = "track = ? AND segment = ? AND waypoint = ?";
                args = new String[]{path.get(1), path.get(3), path.get(5)};
                break;
            case MEDIA:
                table = DatabaseHelper.MEDIA;
                where = null;
                args = new String[0];
                break;
            case MEDIA_ID:
                table = DatabaseHelper.MEDIA;
                where = "_id = ?";
                args = new String[]{path.get(1)};
                break;
            default:
                // Unknown URIs fail here, so query, update and delete throw
                // IllegalArgumentException, while getType returns null for the same URI.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // A blank selection is ignored together with its arguments. Otherwise it is wrapped in
        // parentheses so an OR inside cannot escape the URI's filter: tracks/5 with selection
        // "state = ? OR state = ?" and args [draft, syncing] becomes "_id = ? AND (state = ? OR
        // state = ?)" with args [5, draft, syncing], the URI's ids first to match the order of the
        // placeholders.
        if (selection != null && selection.trim().length() > 0) {
            where = where == null ? "(" + selection + ")" : where + " AND (" + selection + ")";
            if (selectionArgs != null && selectionArgs.length > 0) {
                String[] merged = new String[args.length + selectionArgs.length];
                System.arraycopy(args, 0, merged, 0, args.length);
                System.arraycopy(selectionArgs, 0, merged, args.length, selectionArgs.length);
                args = merged;
            }
        }
        // An empty argument list is passed as null, which SQLiteDatabase takes for a WHERE with no
        // placeholders or no WHERE at all.
        return new Target(table, where, args.length == 0 ? null : args);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target target = target(uri, selection, selectionArgs);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.query(target.table, projection, target.where, target.args, null, null,
                sortOrder == null ? "_id ASC" : sortOrder);
        // The cursor is registered for the URI it was queried with and its descendants, so a
        // cursor from tracks hears the tracks/T notifications sent below.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Directory types for URIs naming many rows, item types for one row; unknown URIs give
        // null here rather than an exception.
        switch (uriMatcher.match(uri)) {
            case TRACKS:
                return "vnd.android.cursor.dir/vnd.traverous.track";
            case TRACK_ID:
                return "vnd.android.cursor.item/vnd.traverous.track";
            case SEGMENTS:
                return "vnd.android.cursor.dir/vnd.traverous.segment";
            case SEGMENT_ID:
                return "vnd.android.cursor.item/vnd.traverous.segment";
            case WAYPOINTS:
                return "vnd.android.cursor.dir/vnd.traverous.waypoint";
            case WAYPOINT_ID:
                return "vnd.android.cursor.item/vnd.traverous.waypoint";
            case TRACK_MEDIA:
            case SEGMENT_MEDIA:
            case WAYPOINT_MEDIA:
            case MEDIA:
                return "vnd.android.cursor.dir/vnd.traverous.media";
            case TRACK_MEDIA_ID:
            case MEDIA_ID:
                return "vnd.android.cursor.item/vnd.traverous.media";
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        int code = uriMatcher.match(uri);
        List<String> path = uri.getPathSegments();
        // A copy, so the parent ids put below never show up in the caller's ContentValues; null
        // values start from an empty set.
        ContentValues values = initialValues == null ? new ContentValues() : new ContentValues(initialValues);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        long id;
        switch (code) {
            case TRACKS:
                // Default creation time in epoch milliseconds, kept if the caller sets one.
                if (!values.containsKey("creationtime")) {
                    values.put("creationtime", System.currentTimeMillis());
                }
                // insertOrThrow raises SQLException on failure instead of returning -1, so id is a
                // real row id past this call.
                id = db.insertOrThrow(DatabaseHelper.TRACKS, null, values);
                Uri trackUri = ContentUris.withAppendedId(TrackContract.CONTENT_URI, id);
                notify(trackUri);
                return trackUri;
            case SEGMENTS:
                // The track id from the path replaces any track value the caller gave.
                values.put("track", Long.parseLong(path.get(1)));
                id = db.insertOrThrow(DatabaseHelper.SEGMENTS, null, values);
                Uri segmentsUri = segmentsUri(Long.parseLong(path.get(1)));
                notify(segmentsUri);
                // Notifies the track's segments list but returns the new row's own URI,
                // tracks/T/segments/S.
                return ContentUris.withAppendedId(segmentsUri, id);
            case WAYPOINTS:
                values.put("tracksegment", Long.parseLong(path.get(3)));
                id = db.insertOrThrow(DatabaseHelper.WAYPOINTS, null, values);
                Uri waypointsUri = waypointsUri(Long.parseLong(path.get(1)), Long.parseLong(path.get(3)));
                notify(waypointsUri);
                return ContentUris.withAppendedId(waypointsUri, id);
            // The media cases fall through from the deepest URI up:
            // tracks/5/segments/7/waypoints/9/media sets waypoint 9, segment 7 and track 5, while
            // tracks/5/media sets only track 5. A plain media URI takes no ids from the path, so
            // the caller's values must name the track.
            case WAYPOINT_MEDIA:
                values.put("waypoint", Long.parseLong(path.get(5)));
                // fall through: the segment and track come from the same URI
            case SEGMENT_MEDIA:
                values.put("segment", Long.parseLong(path.get(3)));
                // fall through
            case TRACK_MEDIA:
                values.put("track", Long.parseLong(path.get(1)));
                // fall through
            case MEDIA:
                if (!values.containsKey("track")) {
                    throw new IllegalArgumentException("A media row needs its track: " + uri);
                }
                id = db.insertOrThrow(DatabaseHelper.MEDIA, null, values);
                // Announced under the track's media URI, though the row's own URI is returned
                // under media.
                notify(trackMediaUri(values.getAsLong("track"), id));
                return ContentUris.withAppendedId(MediaContract.CONTENT_URI, id);
            // Item URIs such as tracks/5 and media/12 cannot be inserted into.
            default:
                throw new IllegalArgumentException("Cannot insert into " + uri);
        }
    }

    /**
     * Waypoints go in with one transaction and one change notification; other URIs insert row by
     * row.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] valuesArray) {
        if (uriMatcher.match(uri) != WAYPOINTS) {
            // Falls back to the ContentProvider default, which calls insert once per row.
            return super.bulkInsert(uri, valuesArray);
        }
        List<String> path = uri.getPathSegments();
        long segmentId = Long.parseLong(path.get(3));
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        int inserted = 0;
        db.beginTransaction();
        try {
            for (ContentValues initialValues : valuesArray) {
                // Each row is copied before the segment id from the path is put into it.
                ContentValues values = new ContentValues(initialValues);
                values.put("tracksegment", segmentId);
                // A failing row throws before setTransactionSuccessful, so endTransaction rolls
                // back every row of the batch and no notification is sent.
                db.insertOrThrow(DatabaseHelper.WAYPOINTS, null, values);
                inserted++;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // One notification for the whole batch, sent even for an empty array, which returns 0.
        notify(waypointsUri(Long.parseLong(path.get(1)), segmentId));
        return inserted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target target = target(uri, selection, selectionArgs);
        // Read before the write with the same WHERE, so the announced URIs are those of the rows
        // as they were; if the update moves a media row to another track, the old track's media
        // URI is the one announced.
        Set<Uri> changed = changedUris(target);
        int count = databaseHelper.getWritableDatabase().update(target.table, values, target.where, target.args);
        if (count > 0) {
            // Nothing is announced when no row matched.
            for (Uri changedUri : changed) notify(changedUri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target target = target(uri, selection, selectionArgs);
        Set<Uri> changed = changedUris(target);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        int count;
        db.beginTransaction();
        try {
            // Each cascade statement embeds the target's WHERE exactly once, so the same arguments
            // bind its placeholders: for tracks/5, media loses rows where track IN (SELECT _id
            // FROM tracks WHERE _id = ?) with args [5].
            String[] idArgs = target.args;
            String inTarget = "IN (SELECT _id FROM " + target.table
                    + (target.where == null ? "" : " WHERE " + target.where) + ")";
            // Child rows go first, while the target rows the subqueries select from still exist;
            // for a track, waypoints also go before segments because their subquery reads the
            // segments table.
            switch (target.table) {
                case DatabaseHelper.TRACKS:
                    // A track takes its media, its segments' waypoints and its segments with it.
                    db.delete(DatabaseHelper.MEDIA, "track " + inTarget, idArgs);
                    db.delete(DatabaseHelper.WAYPOINTS, "tracksegment IN (SELECT _id FROM "
                            + DatabaseHelper.SEGMENTS + " WHERE track " + inTarget + ")", idArgs);
                    db.delete(DatabaseHelper.SEGMENTS, "track " + inTarget, idArgs);
                    break;
                case DatabaseHelper.SEGMENTS:
                    db.delete(DatabaseHelper.MEDIA, "segment " + inTarget, idArgs);
                    db.delete(DatabaseHelper.WAYPOINTS, "tracksegment " + inTarget, idArgs);
                    break;
                case DatabaseHelper.WAYPOINTS:
                    db.delete(DatabaseHelper.MEDIA, "waypoint " + inTarget, idArgs);
                    break;
                // Media rows have nothing below them.
                default:
                    break;
            }
            // count covers only the target table, not the cascaded rows; deleting a track with 300
            // waypoints returns 1.
            count = db.delete(target.table, target.where, target.args);
            // Marking success only after every delete makes the cascade all-or-nothing: an
            // exception in any statement rolls back the whole set.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) {
            for (Uri changedUri : changed) notify(changedUri);
        }
        return count;
    }

    /**
     * The URIs to announce when the target's rows change, read before the change (a delete leaves
     * nothing to read afterwards).
     */
    private Set<Uri> changedUris(Target target) {
        Set<Uri> uris = new LinkedHashSet<>();
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        String[] columns;
        // Waypoints lack a track column, so a correlated subquery on segments supplies it as the
        // second column.
        switch (target.table) {
            case DatabaseHelper.TRACKS:
                columns = new String[]{"_id"};
                break;
            case DatabaseHelper.SEGMENTS:
                columns = new String[]{"track"};
                break;
            case DatabaseHelper.WAYPOINTS:
                columns = new String[]{"tracksegment",
                        "(SELECT track FROM " + DatabaseHelper.SEGMENTS + " s WHERE s._id = tracksegment)"};
                break;
            default:
                columns = new String[]{"track", "_id"};
                break;
        }
        // target.where and target.args are the very ones the change will use, so this reads
        // exactly the rows about to change.
        Cursor cursor = db.query(target.table, columns, target.where, target.args, null, null, null);
        try {
            // The set drops repeats: deleting 100 waypoints of segment 7 in track 5 yields the
            // single URI tracks/5/segments/7/waypoints.
            while (cursor.moveToNext()) {
                switch (target.table) {
                    case DatabaseHelper.TRACKS:
                        uris.add(ContentUris.withAppendedId(TrackContract.CONTENT_URI, cursor.getLong(0)));
                        break;
                    case DatabaseHelper.SEGMENTS:
                        uris.add(segmentsUri(cursor.getLong(0)));
                        break;
                    case DatabaseHelper.WAYPOINTS:
                        uris.add(waypointsUri(cursor.getLong(1), cursor.getLong(0)));
                        break;
                    // Media rows: the columns are track then _id, giving tracks/T/media/M.
                    default:
                        uris.add(trackMediaUri(cursor.getLong(0), cursor.getLong(1)));
                        break;
                }
            }
        } finally {
            cursor.close();
        }
        return uris;
    }

    private static Uri segmentsUri(long trackId) {
        // For track 5: tracks/5/segments.
        return Uri.withAppendedPath(ContentUris.withAppendedId(TrackContract.CONTENT_URI, trackId), "segments");
    }

    private static Uri waypointsUri(long trackId, long segmentId) {
        // For track 5 and segment 7: tracks/5/segments/7/waypoints.
        return Uri.withAppendedPath(ContentUris.withAppendedId(segmentsUri(trackId), segmentId), "waypoints");
    }

    private static Uri trackMediaUri(long trackId, long mediaId) {
        // For track 5 and media 12: tracks/5/media/12.
        return ContentUris.withAppendedId(
                Uri.withAppendedPath(ContentUris.withAppendedId(TrackContract.CONTENT_URI, trackId), "media"), mediaId);
    }

    private void notify(Uri uri) {
        // With a null observer, no registered observer is left out of the notification.
        getContext().getContentResolver().notifyChange(uri, null);
    }

    /** Closes the database (called by tests; Android never calls it). */
    @Override
    public void shutdown() {
        databaseHelper.close();
    }
}
