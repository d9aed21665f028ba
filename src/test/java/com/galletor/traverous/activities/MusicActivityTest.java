/*
 * Tests the review screen's music tab and the MusicActivity it opens. musicTab prepares every test
 * the same way: every player source lasts 30 seconds, permissions are granted, a new user records
 * a track with addresses typed, and the tab is opened once three categories have loaded. open then
 * starts a category's MusicActivity from the intent the tap produced and waits for a given number
 * of tracks. The tests cover choosing a track and saving a draft, uploading one's own file, the
 * premium locks, and the play toggle with the circular seek bar.
 */
package com.galletor.traverous.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.galletor.traverous.AppTestCase;
import com.galletor.traverous.ui.CircularSeekBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.traverous.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class MusicActivityTest extends AppTestCase {

    /** The review screen on its music tab, with the seed's categories listed; every track plays for 30 s. */
    private ScrollingActivity musicTab() throws Exception {
        // Every source the MediaPlayer shadow sees reports 30,000 ms with no preparation delay,
        // which is why lengths read "00:30".
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30_000, 0));
        // Granted before the screen starts, so its permission checks pass without a request
        // dialog.
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        signUp("Rui Costa");
        ScrollingActivity activity = review(recordTrack("Walk", 4));
        typeAddresses(activity, "Alfama", "Belém");
        tapTab(activity, R.id.navigation_music);
        // The tests below rely on these three positions: 0 opens one playable track, 1 is locked
        // behind pricing, and 2 lists the user's own uploads.
        await("the categories", () -> categories(activity).getAdapter().getItemCount() == 3);
        return activity;
    }

    private static RecyclerView categories(ScrollingActivity activity) {
        return (RecyclerView) ((ViewGroup) activity.findViewById(R.id.post_journey_fragment_container)).getChildAt(0);
    }

    /** Opens a category as its tap does, and waits for its music. */
    private MusicActivity open(ScrollingActivity activity, int position, int tracks) {
        item(categories(activity), position).performClick();
        MusicActivity music = Robolectric.buildActivity(MusicActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The 300 ms idle lets queued main-thread work run before the wait on the adapter count
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        RecyclerView list = music.findViewById(R.id.recycler_music);
        await("the music", () -> list.getAdapter().getItemCount() == tracks);
        return music;
    }

    @Test
    public void choosesAndPlaysTheBackgroundMusic() throws Exception {
        ScrollingActivity activity = musicTab();
        MusicActivity music = open(activity, 0, 1);
        item(music.findViewById(R.id.recycler_music), 0).findViewById(R.id.layout_music).performClick();
        // The chosen track is handed back to the review screen. Its length label reads "00:30"
        // once the shadow player has loaded the track.
        await("the track", () -> "00:30".equals(text(activity, R.id.txt_song_length)));

        assertEquals("Journey", text(activity, R.id.txt_songname));
        assertEquals("The Last", text(activity, R.id.txt_artist));
        // Saving a draft and confirming stores the chosen track's audio URL in the
        // TRACK_MUSIC_AUDIO_URL preference. The check below requires it to be a Parse file URL.
        shadowOf(activity).clickMenuItem(R.id.action_save_draft);
        press(DialogAction.POSITIVE);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getString("TRACK_MUSIC_AUDIO_URL", "")
                .startsWith("http://localhost:1337/parse/files/"));
    }

    @Test
    public void uploadsOwnMusic() throws Exception {
        ScrollingActivity activity = musicTab();
        // Position 2 is the uploads category, which is empty for this new user.
        MusicActivity music = open(activity, 2, 0);
        music.findViewById(R.id.btn_upload_music).performClick();
        // The upload button must start a content picker. Its intent is kept so the picked file can
        // be returned to it.
        Intent pick = shadowOf(music).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File song = new File(app().getCacheDir(), "Fado.mp3");
        // 2048 zero bytes give the picked file some content to upload.
        Files.write(song.toPath(), new byte[2048]);
        Uri picked = addToGallery(song, 2, 0, 0);
        // The picker result is delivered by hand with the gallery uri, as the system picker would
        // return it.
        shadowOf(music).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        RecyclerView list = music.findViewById(R.id.recycler_music);
        await("the uploaded music", () -> list.getAdapter().getItemCount() == 1);

        // The server copy is checked. The title comes from the file name without its extension
        // ("Fado.mp3" becomes "Fado"), and the mood is "uploads".
        List<ParseObject> mine = ParseQuery.getQuery("Music").whereEqualTo("uploader", ParseUser.getCurrentUser()).find();
        assertEquals("Fado", mine.get(0).getString("title"));
        assertEquals("uploads", mine.get(0).getString("mood"));
        assertTrue(mine.get(0).getParseFile("audio").getUrl().endsWith(".mp3"));
    }

    @Test
    public void lockedMusicLeadsToPricingAndUploadsBlockTheUpload() throws Exception {
        ScrollingActivity activity = musicTab();
        item(categories(activity), 1).performClick();
        press(DialogAction.POSITIVE);
        started(activity, PricingActivity.class);

        // A Music row saved with mood "uploads" and this user as uploader makes the uploads
        // category list one track.
        ParseObject own = new ParseObject("Music");
        own.put("title", "Mine");
        own.put("mood", "uploads");
        own.put("uploader", ParseUser.getCurrentUser());
        own.save();
        MusicActivity music = open(activity, 2, 1);
        item(music.findViewById(R.id.recycler_music), 0).findViewById(R.id.layout_music).performClick();
        tapTab(activity, R.id.navigation_submit);
        // For a free user, the negative action of the submit dialog ends in this refusal while an
        // uploaded track is chosen.
        press(DialogAction.NEGATIVE);
        assertEquals("Custom upload is only available in premium", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Compares drawables by constant state, because each getDrawable call returns a new instance,
     * while drawables from the same resource share their constant state.
     */
    private static boolean shows(FloatingActionButton toggle, int icon) {
        return toggle.getDrawable().getConstantState().equals(
                ContextCompat.getDrawable(toggle.getContext(), icon).getConstantState());
    }

    /** A touch on the seek bar's ring at its right edge, as a user's drag to a quarter of the track. */
    private static void dragToAQuarter(CircularSeekBar seekBar) {
        // Finds the rightmost point of the ring: the centre of the padded area moved right by the
        // radius. The radius is half the shorter side less 5 dp. For example, a 300 by 300 px bar
        // with no padding at density 2 gives a radius of 150 - 10 = 140 and a touch at (290, 150).
        float width = seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
        float height = seekBar.getHeight() - seekBar.getPaddingTop() - seekBar.getPaddingBottom();
        float radius = Math.min(width, height) / 2f - 5 * seekBar.getResources().getDisplayMetrics().density;
        float x = seekBar.getPaddingLeft() + width / 2f + radius;
        float y = seekBar.getPaddingTop() + height / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time form a tap. The seek bar takes it as a jump
        // to that angle.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent touch = MotionEvent.obtain(now, now, action, x, y, 0);
            seekBar.dispatchTouchEvent(touch);
            touch.recycle();
        }
    }

    @Test
    public void theMusicTabPlaysItsTrackAndPlayGoesOnFromWhereTheSeekBarWasDragged() throws Exception {
        ScrollingActivity activity = musicTab();
        await("the track", () -> "00:30".equals(text(activity, R.id.txt_song_length)));
        FloatingActionButton toggle = activity.findViewById(R.id.play_pause_toggle);
        // The music tab starts playing on its own, so the toggle shows pause before any click.
        assertTrue("playing", shows(toggle, R.drawable.aw_ic_pause));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        toggle.performClick();
        assertTrue("paused", shows(toggle, R.drawable.aw_ic_play));
        CircularSeekBar seekBar = activity.findViewById(R.id.circular_seekbar);
        // After 5 s of looper time while playing, progress is about 5,000 ms. The 100 ms tolerance
        // covers the update interval.
        assertEquals(5_000, seekBar.getProgress(), 100);
        dragToAQuarter(seekBar);
        // A quarter of the 30,000 ms track is 7,500. It is asserted exactly because it comes from
        // the touch angle, not from a timer.
        assertEquals(7_500, seekBar.getProgress());
        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Play must resume from 7,500, so one more second gives about 8,500. A position reset to
        // zero or back to 5,000 would fail this check.
        assertEquals(8_500, seekBar.getProgress(), 200);
    }
}
