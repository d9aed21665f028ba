/*
 * Runs the journey upload against the configured Parse server. Tracks and media are set up in the
 * app's provider, and a sync is started through the Upload Now screen or by calling
 * JourneySyncAdapter.performSync directly. Results are read from the provider's state and issaved
 * columns, from the server's Journeys and Media classes, and from posted notifications. A finished
 * upload turns the local state from "syncing" to "synced" and the server journey to "completed".
 * The failure cases check that the journey stays "syncing" and that its media stay unsaved, so a
 * later sync can try again.
 */
package com.galletor.traverous.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.galletor.traverous.AppTestCase;
import com.galletor.traverous.activities.DraftJourneysActivity;
import com.galletor.traverous.activities.ScrollingActivity;
import com.galletor.traverous.database.MediaContract;
import com.galletor.traverous.database.TrackContract;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.traverous.R;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import app.adapters.JourneySyncAdapter;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Test;
import org.robolectric.Robolectric;

public class JourneySyncServiceTest extends AppTestCase {

    /** The server's row of a journey that is published but whose media are not uploaded yet. */
    private static ParseObject serverJourney(ParseUser me) throws Exception {
        ParseObject journey = new ParseObject("Journeys");
        journey.put("name", "Walk");
        journey.put("createdBy", me);
        // save() blocks until the server has assigned the objectId that setTrackState then links
        // the local track to.
        journey.save();
        return journey;
    }

    @Test
    public void uploadsThePendingJourney() throws Exception {
        signUp("Rui Costa");
        long trackId = recordTrack("Walk", 5);
        pinMedia(trackId, 1, "IMAGE", photo("alfama.jpg").getPath());
        // A check-in value joins a place id and a name with "__,__"; on the server it is expected
        // as the list [place1, Miradouro], so index 1 is the name.
        pinMedia(trackId, 3, "CHECKIN", "place1__,__Miradouro");
        ScrollingActivity review = review(trackId);
        type(review, R.id.edt_title, "Miradouros");
        typeAddresses(review, "Alfama", "Graça");
        tapTab(review, R.id.navigation_submit);
        // Submitting raises two dialogs in turn: the first is answered with its negative button
        // and the second with its positive one.
        press(DialogAction.NEGATIVE);
        press(DialogAction.POSITIVE);
        Uri row = ContentUris.withAppendedId(TrackContract.CONTENT_URI, trackId);
        // Publishing sets the local state to "syncing" and stores the server's journey id in
        // parseobjectid, which is read next.
        await("the publish", () -> "syncing".equals(column(row, "state")));
        String journeyId = column(row, "parseobjectid");

        DraftJourneysActivity recordings = uploadNow();
        // Both conditions are required, so the wait does not end while a sync is still running or
        // before the row is marked "synced".
        await("the sync", () -> !JourneySyncService.syncing && "synced".equals(column(row, "state")));
        RecyclerView list = recordings.findViewById(R.id.rec_pending_journeys);
        await("the uploaded status", () -> list.getChildCount() > 0 && "UPLOADED".equals(((TextView) list.getChildAt(0)
                .findViewById(R.id.txt_journey_status)).getText().toString()));

        // Ordering by indexNumber puts the image pinned on waypoint 1 before the check-in on
        // waypoint 3.
        List<ParseObject> media = ParseQuery.getQuery("Media").whereEqualTo("belongsTo",
                ParseObject.createWithoutData("Journeys", journeyId)).orderByAscending("indexNumber").find();
        assertEquals(2, media.size());
        // The image's content is no longer a device path but an uploaded file URL on localhost.
        assertTrue(((String) media.get(0).getList("content").get(0)).startsWith("http://localhost"));
        assertEquals("Miradouro", media.get(1).getList("content").get(1));
        assertEquals("completed", ParseQuery.getQuery("Journeys").get(journeyId).getString("state"));
        // Notification 4000 carries the title typed on the review screen, not the track name
        // "Walk".
        assertEquals("Miradouros", notification(4000).extras.getString("android.title"));
    }

    @Test
    public void anExpiredSessionQueuesTheJourneyAndSaysSo() throws Exception {
        ParseUser me = signUp("Rui Costa");
        ParseObject journey = serverJourney(me);
        long trackId = recordTrack("Walk", 4);
        long photo = pinMedia(trackId, 1, "IMAGE", photo("alfama.jpg").getPath());
        setTrackState(trackId, "syncing", journey.getObjectId());
        // The session expires on the server (logged out elsewhere); the app still holds its token.
        new OkHttpClient().newCall(new Request.Builder().url(app().getString(R.string.parse_server_url) + "logout")
                .header("X-Parse-Application-Id", app().getString(R.string.parse_application_id))
                .header("X-Parse-Session-Token", me.getSessionToken())
                .post(RequestBody.create(null, new byte[0])).build()).execute().close();

        DraftJourneysActivity recordings = uploadNow();
        Button uploadNow = recordings.findViewById(R.id.btn_sync_now);
        // A re-enabled button together with a cleared syncing flag marks the end of the failed
        // sync.
        await("the queued journey", () -> uploadNow.isEnabled() && !JourneySyncService.syncing);

        // The failed sync leaves everything as it was: the track still "syncing", the photo
        // unsaved, and notification 7000 showing the failure title.
        assertEquals("syncing", column(ContentUris.withAppendedId(TrackContract.CONTENT_URI, trackId), "state"));
        assertEquals("0", column(ContentUris.withAppendedId(MediaContract.CONTENT_URI, photo), "issaved"));
        assertEquals(app().getString(R.string.sync_failed_notification_title), notification(7000).extras.getString("android.title"));
    }

    /** The system restarting the service (a start without the manual extra) marks no sync as running. */
    @Test
    public void aRestartOfTheServiceLeavesManualSyncsFree() {
        JourneySyncService service = Robolectric.buildService(JourneySyncService.class).create().get();
        // A null intent is what Android passes to onStartCommand when it restarts a service on its
        // own.
        service.onStartCommand(null, 0, 1);
        assertFalse(JourneySyncService.syncing);
    }

    /** A sync that the platform cancels stops before the next upload; the next sync of the same adapter uploads the rest and publishes. */
    @Test
    public void aCancelledSyncLeavesTheNextOneToFinish() throws Exception {
        ParseUser me = signUp("Rui Costa");
        ParseObject journey = serverJourney(me);
        long trackId = recordTrack("Walk", 5);
        long first = pinMedia(trackId, 1, "IMAGE", photo("alfama.jpg").getPath());
        long last = pinMedia(trackId, 3, "IMAGE", photo("graca.jpg").getPath());
        // Media are pinned on waypoints 1, 3 and 2 in that order; "last" is the pin on waypoint 3.
        pinMedia(trackId, 2, "IMAGE", photo("se.jpg").getPath());
        setTrackState(trackId, "syncing", journey.getObjectId());
        Uri row = ContentUris.withAppendedId(TrackContract.CONTENT_URI, trackId);
        // As JourneySyncService makes it; the platform runs each sync on a thread of its own.
        JourneySyncAdapter adapter = new JourneySyncAdapter(app(), true);

        // performSync runs on its own thread, so the test thread can call onSyncCanceled while the
        // upload is under way.
        Thread cancelled = new Thread(() -> adapter.performSync(null));
        cancelled.start();
        // Cancelling only after the first image is marked saved puts the cancel between uploads,
        // so at least one upload is left for the next sync.
        await("the first upload", () -> "1".equals(column(ContentUris.withAppendedId(MediaContract.CONTENT_URI, first), "issaved")));
        adapter.onSyncCanceled();
        await("the cancelled sync", () -> !cancelled.isAlive());
        // The same adapter instance that was cancelled runs again, and it must upload the
        // remaining images and publish the journey.
        Thread next = new Thread(() -> adapter.performSync(null));
        next.start();
        await("the next sync", () -> !next.isAlive());

        assertEquals("synced", column(row, "state"));
        assertEquals("1", column(ContentUris.withAppendedId(MediaContract.CONTENT_URI, last), "issaved"));
        assertEquals("completed", ParseQuery.getQuery("Journeys").get(journey.getObjectId()).getString("state"));
    }

    /** Media that cannot be read (a creation time in another form) stop the sync, which keeps the journey queued. */
    @Test
    public void unreadableMediaKeepTheJourneyQueued() throws Exception {
        ParseUser me = signUp("Rui Costa");
        ParseObject journey = serverJourney(me);
        long trackId = recordTrack("Walk", 4);
        long photo = pinMedia(trackId, 1, "IMAGE", photo("alfama.jpg").getPath());
        ContentValues createdAt = new ContentValues();
        createdAt.put("createdat", "12/05/2020 10:00");
        // update() changes only the createdat column of the photo's row; its other columns stay as
        // pinMedia wrote them.
        app().getContentResolver().update(ContentUris.withAppendedId(MediaContract.CONTENT_URI, photo), createdAt, null, null);
        setTrackState(trackId, "syncing", journey.getObjectId());

        // This runs on the test thread, so the checks below start only after the sync has
        // returned.
        new JourneySyncAdapter(app(), true).performSync(null);

        assertEquals("syncing", column(ContentUris.withAppendedId(TrackContract.CONTENT_URI, trackId), "state"));
        assertEquals("0", column(ContentUris.withAppendedId(MediaContract.CONTENT_URI, photo), "issaved"));
    }

    /** Video pins with nothing to upload (no video file, or no folder for the transcoded copy) are passed over and the journey is published. */
    @Test
    public void videosThatGiveNothingToUploadDoNotStopTheUpload() throws Exception {
        ParseUser me = signUp("Rui Costa");
        ParseObject journey = serverJourney(me);
        long trackId = recordTrack("Walk", 4);
        // A video pin that names only a still, and a video whose transcoded copy has no folder: the folder's name is
        // taken by a link to storage that is gone.
        long still = pinMedia(trackId, 1, "VIDEO", "/sdcard/DCIM/Camera/frame.jpg");
        File clip = new File(app().getCacheDir(), "clip.mp4");
        // A 2048-byte file of zeros is enough for the pin to point at a file that exists.
        Files.write(clip.toPath(), new byte[2048]);
        long video = pinMedia(trackId, 2, "VIDEO", clip.getPath());
        // Files.createSymbolicLink throws if TripMedia already exists in Pictures, so this test
        // needs that name to be free beforehand.
        Files.createSymbolicLink(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "TripMedia").toPath(), new File(app().getCacheDir(), "unmounted").toPath());
        setTrackState(trackId, "syncing", journey.getObjectId());

        uploadNow();
        Uri row = ContentUris.withAppendedId(TrackContract.CONTENT_URI, trackId);
        await("the sync", () -> !JourneySyncService.syncing && "synced".equals(column(row, "state")));
        // Both video pins end up marked saved even though neither had anything to upload, and the
        // source clip is left in place.
        assertEquals("1", column(ContentUris.withAppendedId(MediaContract.CONTENT_URI, still), "issaved"));
        assertEquals("1", column(ContentUris.withAppendedId(MediaContract.CONTENT_URI, video), "issaved"));
        assertTrue(clip.exists());
    }
}
