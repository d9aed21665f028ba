/*
 * Content observer that tells the tracking activity's current segment to update the marker whose
 * id is the last segment of the changed URI. Nothing happens while there is no current segment,
 * and changes flagged as self are only logged.
 */
package com.galletor.traverous.activities;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

class TrackMediasObserver extends ContentObserver {
    final TrackingActivity activity;

    TrackMediasObserver(TrackingActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        if (!selfChange) {
            if (activity.currentSegment != null) {
                if (uri.getLastPathSegment() != null) {
                    // The last path segment must be numeric, or Long.parseLong throws
                    // NumberFormatException.
                    activity.currentSegment.updateMarker(Long.parseLong(uri.getLastPathSegment()));
                }
            }
        } else {
            Log.w(TrackingActivity.TAG,
                    "mTrackMediasObserver skipping change on " + activity.currentSegmentId);
        }
    }

    @Override
    public void onChange(boolean selfChange) {}
}
