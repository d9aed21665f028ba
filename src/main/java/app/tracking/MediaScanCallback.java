/*
 * Receives the media scanner's completion callback for a scanned file and only writes the file's
 * path and the content Uri it was given to the debug log.
 */
package app.tracking;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

/**
 * Handed to MediaScannerConnection.scanFile by AppUtils.scanMediaFile; it only logs the result.
 */
class MediaScanCallback implements MediaScannerConnection.OnScanCompletedListener {
    @Override
    public void onScanCompleted(String path, Uri uri) {
        Log.d("MediaScanCallback", "Scanned " + path + " -> " + uri);
    }
}
