/*
 * Tests of the tracks content provider through the app's ContentResolver: tracks, their segments
 * and waypoints, and media pinned to a track. The tests record a track and pin media, read rows
 * back through nested URIs, check which change notices are announced, and check that deleting a
 * track removes every row hanging off it. Observers add the provider's uriMatcher code for each
 * announced URI to a shared list, so assertions can tell kinds of change apart. JUnit builds a new
 * instance for each test, so the list starts empty in both tests.
 */
package com.galletor.traverous.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.net.Uri;

import com.galletor.traverous.AppTestCase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The tracks provider as the recorder, the pin handler, the review screen and the sync use it. */
public class TracksProviderTest extends AppTestCase {

    /**
     * Filled from observer callbacks, one entry per notice: the code that
     * TracksProvider.uriMatcher gives the announced URI.
     */
    private final List<Integer> changed = new ArrayList<>();

    private ContentResolver resolver() {
        return app().getContentResolver();
    }

    /** Notes the uriMatcher code of each change announced under the given URI. */
    private void observe(Uri uri, boolean descendants) {
        // With descendants true, one observer on the authority also hears notices on nested
        // segment and waypoint URIs.
        resolver().registerContentObserver(uri, descendants, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changed.add(TracksProvider.uriMatcher.match(uri));
            }
        });
    }

    @Test
    public void recordingIsStoredAndDiscardedWithAllItsRows() throws Exception {
        signUp("Ada Lobo");
        observe(TrackContract.AUTHORITY_URI, true);
        long trackId = recordTrack("Alps Trip", 3);
        long mediaId = pinMedia(trackId, 2, "IMAGE", "/sdcard/Pictures/Traverous/IMG_1.jpg");
        Uri trackUri = ContentUris.withAppendedId(TrackContract.CONTENT_URI, trackId);
        Uri segments = Uri.withAppendedPath(trackUri, "segments");
        // The first segment's _id is read back to build its waypoint URI, giving
        // track/<id>/segments/<segment id>/waypoints.
        Uri waypoints = Uri.withAppendedPath(segments, column(segments, "_id") + "/waypoints");
        assertEquals("Alps Trip", column(trackUri, "name"));
        // Three recorded points give three waypoint rows in that segment.
        assertEquals(3, count(waypoints));
        assertEquals(String.valueOf(trackId), column(ContentUris.withAppendedId(MediaContract.CONTENT_URI, mediaId), "track"));
        assertEquals(1, count(Uri.withAppendedPath(trackUri, "media")));
        // The tracking screen's observers tell segment and waypoint changes apart.
        assertTrue(changed.contains(TracksProvider.SEGMENTS) && changed.contains(TracksProvider.WAYPOINTS));

        // ScrollingActivity.discardJourney
        assertEquals(1, resolver().delete(trackUri, null, null));
        // The sum is zero only if the single delete also removed the track's segments, waypoints
        // and media. The media count spans all media rows, not just this track's.
        assertEquals(0, count(trackUri) + count(segments) + count(waypoints) + count(MediaContract.CONTENT_URI));
    }

    /** An update by media id is announced on the track's media URI; unknown URIs and trackless media are refused. */
    @Test
    public void mediaChangesAreAnnouncedAndBadRequestsRefused() {
        // Empty values are enough to create a track and then a media row under it.
        Uri trackUri = resolver().insert(TrackContract.CONTENT_URI, new ContentValues());
        Uri mediaUri = resolver().insert(Uri.withAppendedPath(trackUri, "media"), new ContentValues());
        // Observes only this exact media URI without descendants, so a single notice shows that
        // the update was announced there.
        observe(Uri.withAppendedPath(trackUri, "media/" + ContentUris.parseId(mediaUri)), false);
        ContentValues saved = new ContentValues();
        saved.put("issaved", 1);
        // The update goes through the URI the insert returned, yet the notice arrives on the
        // track's media URI.
        assertEquals(1, resolver().update(mediaUri, saved, null, null));
        assertEquals(1, changed.size());
        // Both media inserted without a track and a path the provider does not know must throw
        // IllegalArgumentException.
        for (Uri refused : new Uri[]{MediaContract.CONTENT_URI, Uri.withAppendedPath(TrackContract.AUTHORITY_URI, "photos")}) {
            try {
                resolver().insert(refused, saved);
                fail("stored through " + refused);
            } catch (IllegalArgumentException expected) {
                // refused
            }
        }
    }
}
