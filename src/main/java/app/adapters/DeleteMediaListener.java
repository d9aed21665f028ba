package app.adapters;

import android.net.Uri;

import com.galletor.traverous.database.JourneyContract;

import e.a.a.c_2;
import e.a.a.l_2;
import app.model2.Moment;
import app.model.ProfileArgs;

import org.greenrobot.eventbus.EventBus;

/**
 * Dialog action that deletes a moment from the journey content provider, then posts a ProfileArgs
 * event carrying it.
 */
class DeleteMediaListener implements l_2.j_2 {

    final JourneyOverviewAdapter host;
    final Moment media;

    DeleteMediaListener(JourneyOverviewAdapter host, Moment media) {
        this.host = host;
        this.media = media;
    }

    @Override
    public void a(l_2 dialog, c_2 action) {
        // The row URI is CONTENT_URI with getPosition() appended as the last path segment, so 12
        // gives ".../12".
        Uri uri = Uri.withAppendedPath(JourneyContract.CONTENT_URI, (media.getPosition()) + "");
        host.context.getContentResolver().delete(uri, null, null);
        EventBus.a().b(new ProfileArgs(media));
    }
}
