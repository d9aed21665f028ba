/*
 * A dialog button callback that uses its host adapter only for the adapter's context, which
 * supplies the content resolver. ContentResolver.delete returns before the event is posted, so the
 * event always follows the delete request.
 */
package app.adapters;

import android.net.Uri;

import com.galletor.traverous.database.MediaContract;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import app.model2.Moment;
import app.model.PinMediaDeletedEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Dialog action that deletes a moment from the journey content provider, then posts a
 * PinMediaDeletedEvent carrying it.
 */
class DeleteMediaListener implements MaterialDialog.SingleButtonCallback {

    final JourneyOverviewAdapter host;
    final Moment media;

    DeleteMediaListener(JourneyOverviewAdapter host, Moment media) {
        this.host = host;
        this.media = media;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction action) {
        // The row URI is the content URI with the moment's position appended as one path segment:
        // position 7 gives ".../7".
        Uri uri = Uri.withAppendedPath(MediaContract.CONTENT_URI, (media.getPosition()) + "");
        // The dialog and action arguments are never read, so any button this callback is
        // registered on deletes the moment.
        host.context.getContentResolver().delete(uri, null, null);
        EventBus.getDefault().post(new PinMediaDeletedEvent(media));
    }
}
