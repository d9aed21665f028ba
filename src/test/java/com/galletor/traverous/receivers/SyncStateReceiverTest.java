package com.galletor.traverous.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.Button;

import com.galletor.traverous.AppTestCase;
import com.galletor.traverous.activities.DraftJourneysActivity;
import com.galletor.traverous.database.TrackContract;
import com.galletor.traverous.services.JourneySyncService;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.traverous.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * J75: the pending-uploads tab follows the "SyncStatusIntent" broadcasts that JourneySyncAdapter
 * sends while the sync the user asked for runs.
 */
public class SyncStateReceiverTest extends AppTestCase {

    private JourneySyncService service;

    /** Opens the recordings screen (its second tab lists pending uploads) and taps "Upload Now". */
    private DraftJourneysActivity uploadNow() {
        service = Robolectric.buildService(JourneySyncService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), JourneySyncService.class),
                service.onBind(new Intent("com.traverous.SYNCINFO")));
        DraftJourneysActivity screen = Robolectric.buildActivity(DraftJourneysActivity.class).setup().get();
        Button upload = screen.findViewById(R.id.btn_sync_now);
        await("the upload button", () -> upload.isEnabled());
        upload.performClick();
        Intent manual;
        do {
            manual = shadowOf(app()).getNextStartedService();
        } while (!manual.hasExtra("extra_is_manual"));
        service.onStartCommand(manual, 0, 1);
        return screen;
    }

    @Test
    public void pendingJourneyShowsItIsUploaded() throws Exception {
        ParseUser user = signUp("Lia Prado");
        ParseObject journey = new ParseObject("Journeys");
        journey.put("name", "Alps Trip");
        journey.put("createdBy", user);
        journey.put("state", "syncing");
        journey.save();
        // Recorded, then handed to the sync as ScrollingActivity's upload does.
        ContentValues track = new ContentValues();
        track.put("state", "syncing");
        track.put("parseobjectid", journey.getObjectId());
        track.put("simplifiedPolyline", "_p~iF~ps|U_ulLnnqC");
        app().getContentResolver().update(ContentUris.withAppendedId(TrackContract.CONTENT_URI,
                recordTrack("Alps Trip", 3)), track, null, null);

        DraftJourneysActivity screen = uploadNow();
        await("the uploaded row", () -> textOf(screen.getWindow().getDecorView()).contains("UPLOADED"));
        journey.fetch();
        assertEquals("completed", journey.getString("state"));
    }

    @Test
    public void nothingToUploadIsSaid() throws Exception {
        signUp("Max Pinto");
        DraftJourneysActivity screen = uploadNow();
        await("the answer", () -> "No journeys to sync!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Upload Now", text(screen, R.id.btn_sync_now));
    }
}
