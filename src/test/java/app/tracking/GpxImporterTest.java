/*
 * Checks that GPX files the app is chosen to open are imported into the local track store, whether
 * they come from a file path or from a content provider. Each test writes or registers the GPX,
 * then resolves the ACTION_VIEW intent through the package manager to prove that the manifest
 * routes it to LaunchingActivity. It then reads which screens that activity started. started also
 * captures the track id handed to the review screen, and the first test uses that id to query the
 * stored track, its segment and its waypoints. The failure test covers a signed-out user and a
 * truncated file.
 */
package app.tracking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.galletor.traverous.AppTestCase;
import com.galletor.traverous.activities.LaunchingActivity;
import com.galletor.traverous.activities.LoginActivity;
import com.galletor.traverous.activities.MainActivity;
import com.galletor.traverous.activities.ScrollingActivity;
import com.galletor.traverous.database.TrackContract;
import com.parse.ParseUser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class GpxImporterTest extends AppTestCase {

    /**
     * Two track segments with three points in all, each 0.001 degrees of latitude apart at the
     * same longitude and 10 m higher than the one before.
     */
    private static final String GPX = "<?xml version=\"1.0\"?><gpx version=\"1.1\" creator=\"test\"><trk>"
            + "<name>Ridge run</name><desc>Morning loop</desc><trkseg>"
            + "<trkpt lat=\"46.000\" lon=\"7.0\"><ele>1500</ele><time>2021-07-01T08:00:00Z</time></trkpt>"
            + "<trkpt lat=\"46.001\" lon=\"7.0\"><ele>1510</ele><time>2021-07-01T08:01:00Z</time></trkpt>"
            + "</trkseg><trkseg>"
            + "<trkpt lat=\"46.002\" lon=\"7.0\"><ele>1520</ele><time>2021-07-01T08:05:00Z</time></trkpt>"
            + "</trkseg></trk></gpx>";

    /** A file manager opens the file with the app: Android picks the activity by the manifest's filters. */
    private LaunchingActivity open(Uri file) {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(file, "application/gpx+xml");
        // Resolving with flags 0 asks the manifest which activity would receive the intent. The
        // activity is then built directly with the same intent, because Robolectric does not
        // launch it.
        String handler = app().getPackageManager().resolveActivity(view, 0).activityInfo.name;
        assertEquals(LaunchingActivity.class.getName(), handler);
        return Robolectric.buildActivity(LaunchingActivity.class, view).setup().get();
    }

    private Uri saved(String name, String content) throws Exception {
        File file = new File(app().getCacheDir(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return Uri.fromFile(file);
    }

    /** The screens the activity started, by class name (Robolectric gives startActivities' intents last first). */
    private List<String> started(Activity activity) {
        List<String> names = new ArrayList<>();
        // Drains the recorded intents until the shadow returns null, so a later call sees only
        // newer starts. Sorting makes the list comparison independent of start order.
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            names.add(i.getComponent().getClassName());
            // Only the review screen's intent carries trackId, so reviewed is set as a side effect
            // and holds a real id only after started has run.
            if (i.hasExtra("trackId")) {
                reviewed = i.getLongExtra("trackId", -1);
            }
        }
        Collections.sort(names);
        return names;
    }

    /**
     * Stays -1 until started sees an intent with a trackId extra.
     */
    private long reviewed = -1;

    private int myTracks() {
        // Counts the track rows whose parseuserid matches the signed-in user. The tests call it
        // only after signIn.
        try (Cursor c = app().getContentResolver().query(TrackContract.CONTENT_URI, null, "parseuserid = ?",
                new String[]{String.valueOf(ParseUser.getCurrentUser() == null ? "" : ParseUser.getCurrentUser().getObjectId())}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void aGpxFileOpenedWithTheAppBecomesATrackUnderReview() throws Exception {
        signIn("Gia Peaks");
        LaunchingActivity launching = open(saved("ridge.gpx", GPX));

        // started must run here, before reviewed is read on the next line.
        assertEquals(Arrays.asList(MainActivity.class.getName(), ScrollingActivity.class.getName()), started(launching));
        Uri track = Uri.withAppendedPath(TrackContract.CONTENT_URI, String.valueOf(reviewed));
        assertEquals("Ridge run", column(track, "name"));
        assertEquals("Morning loop", column(track, "description"));
        assertEquals("recording", column(track, "state"));
        assertEquals(ParseUser.getCurrentUser().getObjectId(), column(track, "parseuserid"));
        // Three points 0.001 degrees of latitude apart make two steps of about 111.2 m each, so
        // the distance is about 222.4 m, within 1 m.
        assertEquals(222.4, Double.parseDouble(column(track, "distance")), 1);
        // The start is the first point's time in milliseconds. The end is 300000 ms (five minutes)
        // later, which is the last point's time, and the end latitude is also the last point's.
        assertEquals(1625126400000L, Long.parseLong(column(track, "creationtime")));
        assertEquals(1625126700000L, Long.parseLong(column(track, "endtime")));
        assertEquals(46.002, Double.parseDouble(column(track, "endlatitude")), 1e-9);
        Uri segments = Uri.withAppendedPath(track, "segments");
        // The file's two trksegs are stored as one segment holding all three points, in order,
        // with the last at 1520 m.
        assertEquals(1, count(segments));
        try (Cursor points = app().getContentResolver().query(Uri.withAppendedPath(segments,
                column(segments, "_id") + "/waypoints"), null, null, null, "_id ASC")) {
            assertEquals(3, points.getCount());
            points.moveToLast();
            assertEquals(1520, points.getDouble(points.getColumnIndex("altitude")), 0.1);
        }
    }

    @Test
    public void aSharedGpxIsCopiedAndImported() throws Exception {
        signIn("Gia Peaks");
        // No file stands behind this content uri; the shadow resolver serves the GPX bytes, so the
        // import has to read through the resolver.
        Uri shared = Uri.parse("content://com.example.files/documents/ridge.gpx");
        shadowOf(app().getContentResolver()).registerInputStream(shared,
                new ByteArrayInputStream(GPX.getBytes(StandardCharsets.UTF_8)));
        LaunchingActivity launching = open(shared);
        assertEquals(Arrays.asList(MainActivity.class.getName(), ScrollingActivity.class.getName()), started(launching));
        assertEquals(1, myTracks());
    }

    @Test
    public void aBrokenFileOrASignedOutUserImportsNothing() throws Exception {
        // Signed out, the only screen started is the login screen, and nothing is imported.
        LaunchingActivity signedOut = open(saved("ridge.gpx", GPX));
        assertEquals(Collections.singletonList(LoginActivity.class.getName()), started(signedOut));

        signIn("Gia Peaks");
        // The file ends inside an unclosed name element, so parsing fails. The result is a toast,
        // the main screen on its own, and no track row.
        LaunchingActivity broken = open(saved("broken.gpx", "<gpx><trk><name>cut off"));
        assertEquals("Couldn't import this GPX file.", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList(MainActivity.class.getName()), started(broken));
        assertEquals(0, myTracks());
    }
}
