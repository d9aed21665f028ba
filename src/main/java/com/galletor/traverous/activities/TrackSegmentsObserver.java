/*
 * Content observer that asks the tracking activity to re-render its segments. It does so only for
 * changes not flagged as self whose URI the tracks provider's matcher maps to code 5. Every call
 * is debug-logged, and all other changes are logged as skipped.
 */
package com.galletor.traverous.activities;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.galletor.traverous.database.TracksProvider;

class TrackSegmentsObserver extends ContentObserver {
    final TrackingActivity activity;

    TrackSegmentsObserver(TrackingActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        Log.d("test", "observer segments called: " + uri.toString());
        if (!selfChange && TracksProvider.uriMatcher.match(uri) == 5) {
            activity.renderSegmentsIfNeeded();
        } else {
            Log.w(TrackingActivity.TAG,
                    "mTrackSegmentsObserver skipping change on " + activity.currentSegmentId);
        }
    }
}
