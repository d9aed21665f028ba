/*
 * Checks how the fullscreen video screen sets itself up from its intent extras. The URL becomes
 * the player's current media item, and the auto-play extra sets playWhenReady. With the maximized
 * flag, a .mpd URL gives landscape orientation, a visible quality button and a fullscreen quality
 * dialog on the VideoPlayer singleton. The assertions read only this setup, not playback. The last
 * test drives pause, stop, restart and resume, and expects the same Player instance still set to
 * play.
 */
package com.galletor.traverous.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;

import com.galletor.traverous.AppTestCase;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.traverous.R;

import app.tracking.VideoPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class FullscreenExoVideoActivityTest extends AppTestCase {

    private static Player player(FullscreenExoVideoActivity activity) {
        // The player is read back from the PlayerView, so the tests check the player the screen
        // actually shows.
        return ((PlayerView) activity.findViewById(R.id.fullscreen_player_view)).getPlayer();
    }

    /** The screen for a video of the feed, as its play button starts it: the video is its own fallback, played at once. */
    private Intent feedVideo(String url) {
        // The fallback URL is the video URL itself, with auto-play on.
        return new Intent(app(), FullscreenExoVideoActivity.class)
                .putExtra(FullscreenExoVideoActivity.EXTRA_VIDEO_URL, url)
                .putExtra(FullscreenExoVideoActivity.EXTRA_FALLBACK_URL, url)
                .putExtra(FullscreenExoVideoActivity.EXTRA_AUTO_PLAY, true);
    }

    @Test
    public void playsAJourneyVideoFullScreen() {
        String url = "http://127.0.0.1:9/" + uniqueName("v") + ".mp4";
        Intent intent = feedVideo(url);
        FullscreenExoVideoActivity activity = Robolectric.buildActivity(FullscreenExoVideoActivity.class, intent).setup().get();
        assertTrue(player(activity).getPlayWhenReady());
        assertEquals(url, player(activity).getCurrentMediaItem().playbackProperties.uri.toString());
        // Without the maximized flag, this MP4 gets no quality button.
        assertEquals(View.GONE, activity.findViewById(R.id.imgbtn_video_quality).getVisibility());
    }

    @Test
    public void theJourneyScreensDashVideoGoesLandscapeWithAQualityChoice() {
        // As ViewJourneyActivity's expand button hands its (shared) player over.
        String url = "http://127.0.0.1:9/" + uniqueName("v") + ".mpd";
        Intent intent = new Intent(app(), FullscreenExoVideoActivity.class)
                .putExtra(FullscreenExoVideoActivity.EXTRA_VIDEO_URL, url)
                .putExtra(FullscreenExoVideoActivity.EXTRA_WAS_MAXIMIZED, true)
                .putExtra(FullscreenExoVideoActivity.EXTRA_AUTO_PLAY, true);
        FullscreenExoVideoActivity activity = Robolectric.buildActivity(FullscreenExoVideoActivity.class, intent).setup().get();
        // The maximized extra makes the screen request landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgbtn_video_quality).getVisibility());
        // The quality dialog belongs to the VideoPlayer singleton, so its fullscreen flag is read
        // from there.
        assertTrue(VideoPlayer.getInstance().qualityDialog.fullscreen);
        assertEquals(url, player(activity).getCurrentMediaItem().playbackProperties.uri.toString());
    }

    /** Paused and resumed (screen off and on, another app), the screen plays on in the one player it made. */
    @Test
    public void keepsItsOwnPlayerOverAPauseAndResume() {
        String url = "http://127.0.0.1:9/" + uniqueName("v") + ".mp4";
        Intent intent = feedVideo(url);
        ActivityController<FullscreenExoVideoActivity> screen = Robolectric.buildActivity(FullscreenExoVideoActivity.class, intent).setup();
        Player player = player(screen.get());
        screen.pause().stop();
        screen.restart().resume();
        // assertSame proves the resume reused the player rather than building a new one.
        assertSame(player, player(screen.get()));
        assertTrue(player.getPlayWhenReady());
    }
}
