/*
 * Content observer that refreshes the tracking activity's waypoints when the tracks provider
 * reports a change to a URI the matcher maps to code 8.
 */
package com.galletor.traverous.activities;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.galletor.traverous.database.TracksProvider;

class SegmentWaypointObserver extends ContentObserver {

    final TrackingActivity activity;

    SegmentWaypointObserver(TrackingActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override public void onChange(boolean selfChange, Uri uri) {
        // Self-caused changes and any URI not matched to 8 fall to the warning branch. That
        // warning names the activity's segment URI, not the changed one.
        if (!selfChange && TracksProvider.uriMatcher.match(uri) == 8) {
            Log.d("test","observer waypoint called: "+uri.toString());
            activity.refreshWaypoints();
        } else {
            Log.w(TrackingActivity.TAG, "mSegmentWaypointsObserver skipping change on " + activity.segmentUri);
        }
    }
}
