/*
 * Opens the VideoView player with a video path and checks that a loading dialog shows until the
 * video is prepared, that playback then starts, and that after the screen is recreated it returns
 * to the same position, paused. Without the extra the screen closes at once.
 */
package com.galletor.traverous.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galletor.traverous.AppTestCase;
import com.traverous.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The legacy VideoView player. Nothing in the app starts it (nor JourneyRecording); it is
 * opened here with the intent its own code reads.
 */
public class VideoViewActivityTest extends AppTestCase {

    @Test
    public void playsOnceReadyAndKeepsItsPlaceOverARestart() {
        Intent intent = new Intent(app(), VideoViewActivity.class)
                .putExtra(VideoViewActivity.EXTRA_VIDEO_URL, "/sdcard/Pictures/TripMedia/VID_1.mp4");
        ActivityController<VideoViewActivity> controller = Robolectric.buildActivity(VideoViewActivity.class, intent).setup();
        MaterialDialog loading = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.video_loading), loading.getContentView().getText().toString());
        VideoView video = controller.get().findViewById(R.id.video_view);
        assertEquals("/sdcard/Pictures/TripMedia/VID_1.mp4", shadowOf(video).getVideoURIString());
        // Calling the shadow's prepared listener plays the part of the video becoming ready; the
        // dialog must close and playback start.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertFalse(loading.isShowing());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        // Watched to 0:42, then the screen is recreated (e.g. rotated): it waits there, paused.
        video.seekTo(42_000);
        controller.recreate();
        VideoView restored = controller.get().findViewById(R.id.video_view);
        // The recreated view reports ready too; only after that are the saved position and paused
        // state checked.
        shadowOf(restored).getOnPreparedListener().onPrepared(null);
        assertEquals(42_000, restored.getCurrentPosition());
        assertEquals(ShadowVideoView.PAUSE, shadowOf(restored).getCurrentVideoState());
    }

    @Test
    public void closesWithoutAVideo() {
        VideoViewActivity screen = Robolectric.buildActivity(VideoViewActivity.class).setup().get();
        // With no video URL the screen finishes during setup.
        assertTrue(screen.isFinishing());
    }
}
