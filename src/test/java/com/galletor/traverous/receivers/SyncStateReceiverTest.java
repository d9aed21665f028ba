/*
 * Drives the pending-uploads tab of DraftJourneysActivity with hand-made sync status broadcasts
 * and checks the first row's status text and the Upload Now button after each one. The receiver
 * runs only when the main looper is idled, so each broadcast is sent and then idled before
 * anything is read. A second test checks the answer when there is nothing to upload.
 */
package com.galletor.traverous.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galletor.traverous.AppTestCase;
import com.galletor.traverous.activities.DraftJourneysActivity;
import com.galletor.traverous.receivers.SyncStateReceiver.SyncState;
import com.traverous.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The pending-uploads tab follows the "SyncStatusIntent" broadcasts that JourneySyncAdapter
 * sends while a sync runs (the whole upload is tested in JourneySyncServiceTest).
 */
public class SyncStateReceiverTest extends AppTestCase {

    /** Sends a status as JourneySyncAdapter.broadcastStatus does. */
    private void broadcast(String journeyId, SyncState state) {
        // The extras carry the same keys and the SyncState enum that the app's own broadcast uses;
        // "j1" must match the server id given to the queued track.
        app().sendBroadcast(new Intent("SyncStatusIntent").putExtra("journeyId", journeyId).putExtra("syncState", state));
        // Robolectric delivers the broadcast only when the main looper runs its queue; without
        // this idle the checks would still see the previous state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String status(RecyclerView list) {
        // Only position 0 is read, so each test must have a single queued journey at the top of
        // the list.
        return ((TextView) list.getChildAt(0).findViewById(R.id.txt_journey_status)).getText().toString();
    }

    @Test
    public void pendingRowAndButtonFollowTheSyncsBroadcasts() throws Exception {
        signUp("Lia Prado");
        // The track gets the "syncing" state and server id j1, which is what puts it in the
        // pending list as QUEUED for the broadcasts below.
        setTrackState(recordTrack("Alps Trip", 3), "syncing", "j1");
        syncService();
        DraftJourneysActivity screen = Robolectric.buildActivity(DraftJourneysActivity.class).setup().get();
        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(1);
        RecyclerView list = listShowing(screen, R.id.rec_pending_journeys, "QUEUED");
        Button upload = screen.findViewById(R.id.btn_sync_now);

        broadcast("j1", SyncState.UPLOADING);
        await("the uploading row", () -> "UPLOADING".equals(status(list)));
        // While a journey uploads, the button shows Uploading and is disabled.
        assertEquals("Uploading", upload.getText().toString());
        assertFalse(upload.isEnabled());
        broadcast("j1", SyncState.UPLOADED);
        await("the uploaded row", () -> "UPLOADED".equals(status(list)));
        // No await is needed here, because broadcast() has already idled the looper by the time it
        // returns.
        broadcast("j1", SyncState.QUEUED);
        assertTrue(upload.isEnabled());
    }

    @Test
    public void nothingToUploadIsSaid() throws Exception {
        signUp("Max Pinto");
        // No track was recorded for this user, so Upload Now finds nothing, answers with a toast
        // and keeps its label.
        DraftJourneysActivity screen = uploadNow();
        await("the answer", () -> "No journeys to sync!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Upload Now", text(screen, R.id.btn_sync_now));
    }
}
