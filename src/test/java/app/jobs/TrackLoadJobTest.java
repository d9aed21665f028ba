/*
 * record builds a two-fix recording with a photo pair through the inherited recordTrack and
 * pinMedia, then overwrites the pair's createdat text. load queues a TrackLoadJob with a scope and
 * returns whichever event arrives first, either a SectionData or a TrackFetchFailedEvent. The
 * tests check what each scope loads, and that an unreadable date costs the media list but not the
 * track.
 */
package app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;

import com.galletor.traverous.AppTestCase;
import com.galletor.traverous.database.MediaContract;

import app.model.TrackFetchFailedEvent;
import app.model.SectionData;

import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

/** The review screen loads a stored recording through the application's JobManager. */
public class TrackLoadJobTest extends AppTestCase {

    /**
     * Both subscribers feed this one queue, so load returns whichever event the job posts first.
     */
    private final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<>();

    @Subscribe
    public void onLoaded(SectionData event) {
        events.add(event);
    }

    @Subscribe
    public void onNothing(TrackFetchFailedEvent event) {
        events.add(event);
    }

    /** Runs the job as ScrollingActivity.loadJourney adds it, and returns what it posts. */
    private Object load(long trackId, TrackLoadJob.ExportScope scope) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        app().getJobManager().addJobInBackground(new TrackLoadJob(trackId, app(), scope));
        await("the job's event", () -> !events.isEmpty());
        return events.poll();
    }

    /** A recording of two fixes with a photo pair pinned to the second; createdAt replaces the photo's time when given. */
    private long record(String createdAt) {
        long trackId = recordTrack("Alps Trip", 2);
        // The two photo paths are stored in one value separated by "__,__", and the test expects
        // them to load as two photo URLs.
        long mediaId = pinMedia(trackId, 1, "IMAGE", "/p/a.jpg__,__/p/b.jpg");
        ContentValues media = new ContentValues();
        media.put("createdat", createdAt);
        // The row is updated through its id URI, so only this media row's createdat changes.
        app().getContentResolver().update(ContentUris.withAppendedId(MediaContract.CONTENT_URI, mediaId), media, null, null);
        return trackId;
    }

    @Test
    public void loadsTheWholeRecording() throws Exception {
        signUp("Ada Reis");
        long trackId = record("2019-06-12 08:45:15");
        SectionData loaded = (SectionData) load(trackId, TrackLoadJob.ExportScope.WHOLE);
        assertEquals("Alps Trip", loaded.owner.getName());
        // A delta of 0 requires the first fix's latitude to load unchanged.
        assertEquals(38.70, loaded.owner.getStartPoint().latitude, 0);
        assertEquals(1, loaded.owner.getSegments().size());
        assertEquals(2, loaded.owner.getSegments().get(0).getWaypoints().size());
        assertEquals(1, loaded.owner.getMedia().size());
        assertEquals(2, loaded.owner.getMedia().get(0).getPhotoUrls().size());
        // The expected value is the createdat string as epoch milliseconds, so the stored text
        // decides the media's date.
        assertEquals(1560329115000L, loaded.owner.getMedia().get(0).getCreatedDate().getTime());
    }

    /** MEDIA loads the media only, WAYPOINTS nothing; an unreadable date loses the media list. */
    @Test
    public void scopesAndUnreadableRows() throws Exception {
        signUp("Bea Reis");
        long trackId = record("2019-06-12 08:45:15");
        SectionData media = (SectionData) load(trackId, TrackLoadJob.ExportScope.MEDIA);
        // MEDIA leaves the owner null and puts the media into items.
        assertNull(media.owner);
        assertEquals(1, media.items.size());
        assertTrue(load(trackId, TrackLoadJob.ExportScope.WAYPOINTS) instanceof TrackFetchFailedEvent);

        // "yesterday" cannot be read as a date, which is what the next loads rely on.
        long broken = record("yesterday");
        assertTrue(load(broken, TrackLoadJob.ExportScope.MEDIA) instanceof TrackFetchFailedEvent);
        SectionData whole = (SectionData) load(broken, TrackLoadJob.ExportScope.WHOLE);
        assertEquals("Alps Trip", whole.owner.getName());
        // WHOLE still loads the track from the broken row but drops the media list, leaving it
        // null.
        assertNull(whole.owner.getMedia());
    }
}
