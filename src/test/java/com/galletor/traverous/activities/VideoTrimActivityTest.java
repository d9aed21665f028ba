/*
 * Follows a long video from the gallery into a track's media: the media tab's picker result starts
 * the trim screen, whose output goes back to the tab and is stored as the track's video. The
 * 25-second duration and the video track come from Robolectric's media shadows, as the file's
 * bytes hold no real video. The second test gives an unreadable path and expects the trimmer to
 * close, cancelled, with a toast.
 */
package com.galletor.traverous.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.galletor.traverous.AppTestCase;
import com.galletor.traverous.database.TrackContract;
import com.traverous.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class VideoTrimActivityTest extends AppTestCase {

    @Test
    public void trimsALongVideoBeforeItIsAdded() throws Exception {
        signUp("Rui Costa");
        long trackId = recordTrack("Walk", 6);
        Uri track = ContentUris.withAppendedId(TrackContract.CONTENT_URI, trackId);
        File video = new File(app().getCacheDir(), "VID_long.mp4");
        Files.write(video.toPath(), new byte[4096]);
        // A duration of 25000 ms, long enough that adding it starts the trimmer, as the next
        // started activity shows.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "25000");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()),
                MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[4096]);
        // Dated a minute after the track's creation time.
        Uri picked = addToGallery(video, 3, Long.parseLong(column(track, "creationtime")) + 60_000, 25_000);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ScrollingActivity activity = mediaTab(trackId);
        // The picker's result reaches the media tab as if the user had picked this video.
        shadowOf(activity).receiveResult(addMediaPicker(activity, 1), Activity.RESULT_OK, new Intent().setData(picked));

        Intent trim = shadowOf(activity).getNextStartedActivity();
        assertEquals(video.getPath(), trim.getStringExtra("videoPath"));
        VideoTrimActivity trimmer = Robolectric.buildActivity(VideoTrimActivity.class, trim).setup().get();
        trimmer.findViewById(R.id.btn_trim_done).performClick();
        // The trimmer finishes when done; its result holds the trimmed file's path.
        await("the trimmed video", trimmer::isFinishing);
        String trimmed = shadowOf(trimmer).getResultIntent().getStringExtra("videoPath");
        assertTrue(new File(trimmed).length() > 0);
        // The result goes back to the media tab under the intent that started the trimmer.
        shadowOf(activity).receiveResult(trim, shadowOf(trimmer).getResultCode(), shadowOf(trimmer).getResultIntent());

        Uri media = Uri.withAppendedPath(track, "media");
        assertEquals(trimmed, column(media, "uri"));
        assertEquals("VIDEO", column(media, "mime"));
    }

    @Test
    public void refusesAVideoItCannotRead() {
        Intent intent = new Intent(app(), VideoTrimActivity.class).putExtra("videoPath", "/sdcard/missing.mp4");
        VideoTrimActivity trimmer = Robolectric.buildActivity(VideoTrimActivity.class, intent).setup().get();
        // It closes at once, cancelled, with the unreadable toast.
        assertTrue(trimmer.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(trimmer).getResultCode());
        assertEquals(app().getString(R.string.trim_unreadable), ShadowToast.getTextOfLatestToast());
    }
}
