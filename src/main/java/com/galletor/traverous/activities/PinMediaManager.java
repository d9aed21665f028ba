package com.galletor.traverous.activities;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.galletor.traverous.database.TrackContract;
import com.traverous.R;

import app.tracking.AppUtils;

/**
 * Pins media to the journey being recorded: each pin is a media row on the latest waypoint (the
 * last GPS fix) of the track shown by the TrackingActivity. Runs on the activity's looper thread;
 * the provider's change notification then brings the marker onto the map.
 */
class PinMediaManager {

    private static final String TAG = "RT.TrackingActivity";

    final TrackingActivity activity;

    PinMediaManager(TrackingActivity activity) {
        this.activity = activity;
    }

    /**
     * Pins uri ("__,__"-joined file paths) as mime IMAGE or VIDEO with a caption.
     */
    void addPin(String uri, String mime, String status) {
        addPin(uri, mime, status, null);
    }

    /**
     * Pins a media row; for a CHECKIN, uri is "placeId__,__placeName" and activityType the chosen
     * activity (may be null). Returns the new media id, or -1 when there is no fix to pin to yet.
     */
    long addPin(String uri, String mime, String status, String activityType) {
        long trackId = activity.trackId;
        if (uri == null || trackId == -1) {
            return -1;
        }
        Uri trackUri = Uri.withAppendedPath(TrackContract.CONTENT_URI, String.valueOf(trackId));
        long[] last = edgeOfTrack(trackUri, "_id DESC");
        if (last == null) {
            AppUtils.showToastOnUiThread(activity, activity.getString(R.string.tracking_pin_no_fix));
            return -1;
        }
        long waypointId = last[0];
        long segmentId = last[1];

        Cursor point = activity.getContentResolver().query(
                Uri.withAppendedPath(trackUri, "segments/" + segmentId + "/waypoints/" + waypointId),
                new String[]{"latitude", "longitude", "time"}, null, null, null);
        if (point == null) {
            return -1;
        }
        ContentValues values = new ContentValues();
        try {
            if (!point.moveToFirst()) {
                return -1;
            }
            values.put("latitude", point.getDouble(0));
            values.put("longitude", point.getDouble(1));
            values.put("createdat", AppUtils.formatDate(point.getLong(2)));
        } finally {
            point.close();
        }
        values.put("uri", uri);
        values.put("mime", mime);
        values.put("status", status == null ? "" : status);
        values.put("activity", activityType);
        values.put("shouldbroadcast", 0);
        long[] first = edgeOfTrack(trackUri, "_id ASC");
        values.put("locationindex", waypointId - (first == null ? waypointId : first[0]));

        Uri mediaUri = activity.getContentResolver().insert(
                Uri.withAppendedPath(trackUri, "segments/" + segmentId + "/waypoints/" + waypointId + "/media"), values);
        Log.d(TAG, "Pinned " + mime + " as " + mediaUri);
        return mediaUri == null ? -1 : Long.parseLong(mediaUri.getLastPathSegment());
    }

    /**
     * {waypoint id, segment id} of the track's last ("_id DESC") or first ("_id ASC") waypoint, or
     * null when it has none; locationindex counts from the first.
     */
    private long[] edgeOfTrack(Uri trackUri, String order) {
        Cursor segments = activity.getContentResolver().query(Uri.withAppendedPath(trackUri, "segments"),
                new String[]{"_id"}, null, null, order);
        if (segments == null) {
            return null;
        }
        try {
            while (segments.moveToNext()) {
                long segmentId = segments.getLong(0);
                long waypointId = edgeWaypoint(trackUri, segmentId, order);
                if (waypointId != -1) {
                    return new long[]{waypointId, segmentId};
                }
            }
            return null;
        } finally {
            segments.close();
        }
    }

    /** The first waypoint id of a segment in the given order, or -1. */
    private long edgeWaypoint(Uri trackUri, long segmentId, String order) {
        Cursor waypoints = activity.getContentResolver().query(
                Uri.withAppendedPath(trackUri, "segments/" + segmentId + "/waypoints"),
                new String[]{"_id"}, null, null, order);
        if (waypoints == null) {
            return -1;
        }
        try {
            return waypoints.moveToFirst() ? waypoints.getLong(0) : -1;
        } finally {
            waypoints.close();
        }
    }
}
