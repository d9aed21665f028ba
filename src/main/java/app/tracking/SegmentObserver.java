/*
 * Watches the track URI for the renderer and marks its data as changed on every change made
 * elsewhere; self-notified changes are only logged. Callbacks run on the handler passed in.
 */
package app.tracking;

import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

class SegmentObserver extends ContentObserver {
    final SegmentRenderer renderer;

    SegmentObserver(SegmentRenderer renderer, Handler uiHandler) {
        super(uiHandler);
        this.renderer = renderer;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (!selfChange) {
            renderer.dataChanged = true;
        } else {
            Log.w("RT.SegmentRend",
                    "mTrackSegmentsObserver skipping change on " + renderer.trackUri);
        }
    }
}
