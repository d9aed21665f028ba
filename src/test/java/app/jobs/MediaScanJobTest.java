/*
 * Fills the shadowed gallery through the inherited addToGallery, then queues a MediaScanJob for
 * the trip window and waits for its ListPayload. Judging by the assertions, entries hold what
 * falls inside the window and sections hold the rest. The EXIF case shows that a camera's local
 * time, read in the default time zone, overrides the store's time. The last test routes the
 * gallery queries through a provider that records its cursors, to check that the scan closes them.
 */
package app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.exifinterface.media.ExifInterface;

import com.galletor.traverous.AppTestCase;

import app.model.ListPayload;
import app.model2.Waypoint;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

/** The review screen scans the gallery for what was taken during the trip. */
public class MediaScanJobTest extends AppTestCase {

    private static final long START = 1560326400000L; // 2019-06-12 08:00 UTC
    /**
     * The window runs four hours, since 4 × 3,600,000 ms is 14,400,000 ms.
     */
    private static final long END = START + 4 * 3600_000L;

    private final LinkedBlockingQueue<ListPayload> results = new LinkedBlockingQueue<>();

    @Subscribe
    public void onScanned(ListPayload payload) {
        results.add(payload);
    }

    /** Adds the job as JourneyOverviewFragment's add-media menu does. */
    private ListPayload scan(int type) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        app().getJobManager().addJobInBackground(new MediaScanJob(app(), type, START, END));
        await("the scan", () -> !results.isEmpty());
        return results.poll();
    }

    @Test
    public void splitsTheGalleryByTheTripsTimes() throws Exception {
        // The type arguments 1 and 3 match MediaStore's image and video media types; the last
        // argument is a duration in ms, used only for the video.
        addToGallery(new File("/sdcard/DCIM/during.jpg"), 1, START + 60_000, 0);
        // This picture is taken one minute before START, so it falls outside the window.
        addToGallery(new File("/sdcard/DCIM/before.jpg"), 1, START - 60_000, 0);
        addToGallery(new File("/sdcard/DCIM/during.mp4"), 3, START + 120_000, 5000L);
        // A camera at UTC+2 that wrote its local time into EXIF; the store's DATE_TAKEN is a day off.
        File exif = new File(app().getFilesDir(), "exif.jpg");
        // ImageIO writes a real 8×8 JPEG, so ExifInterface has a file it can save tags into.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", exif);
        ExifInterface tags = new ExifInterface(exif.getPath());
        // Local 11:30 at UTC+2 is 09:30 UTC, which is START plus 90 minutes. Because the store
        // time is set a day after END, only the EXIF time can place this picture inside the trip.
        tags.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2019:06:12 11:30:00");
        tags.saveAttributes();
        addToGallery(exif, 1, END + 86_400_000L, 0);

        TimeZone zone = TimeZone.getDefault();
        // The EXIF time carries no zone, so the default zone is set to match the camera; finally
        // restores the old zone so later tests are unaffected.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        ListPayload images;
        try {
            images = scan(1);
        } finally {
            TimeZone.setDefault(zone);
        }
        assertEquals(1, images.mediaType);
        assertEquals(1, images.sections.size());
        assertEquals("before.jpg", images.sections.get(0).getName());
        // during.jpg and exif.jpg fall in the window; before.jpg does not, and the video is not
        // counted in an image scan.
        assertEquals(2, images.entries.size());
        // The entry is looked up by path, so the test does not depend on the order of the entries.
        Waypoint fromExif = images.entries.get(Waypoint.indexOfUrl(exif.getPath(), images.entries));
        assertEquals(START + 90 * 60_000L, fromExif.getTimestamp());

        // Videos: only video rows count as taken during the trip; images go to the other list.
        ListPayload videos = scan(3);
        assertEquals(1, videos.entries.size());
        assertEquals("/sdcard/DCIM/during.mp4", videos.entries.get(0).getUrl());
        assertEquals(5000L, videos.entries.get(0).getDuration());
        // The three images all go to the other list in a video scan.
        assertEquals(3, videos.sections.size());
    }

    /** The gallery, through cursors that note whether they were closed. */
    public static class WatchedGallery extends Gallery {
        /**
         * Static because Robolectric, not the test, creates the provider instance; the test clears
         * the list before each use.
         */
        static final java.util.List<android.database.Cursor> cursors = new java.util.ArrayList<>();

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.Cursor cursor = super.query(uri, projection, selection, args, order);
            cursors.add(cursor);
            return cursor;
        }
    }

    @Test
    public void closesTheGallerysCursor() throws Exception {
        addToGallery(new File("/sdcard/DCIM/during.jpg"), 1, START + 60_000, 0);
        WatchedGallery.cursors.clear();
        // Registers WatchedGallery under the "media" authority, so the job's queries go through it
        // and every cursor is recorded.
        org.robolectric.Robolectric.setupContentProvider(WatchedGallery.class, "media");
        assertEquals(1, scan(1).entries.size());
        // Exactly one query is made for the scan, and its cursor must be closed by the time the
        // payload arrives.
        assertEquals(1, WatchedGallery.cursors.size());
        assertTrue(WatchedGallery.cursors.get(0).isClosed());
    }
}
