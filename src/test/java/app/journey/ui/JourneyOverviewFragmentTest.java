/*
 * Covers the media tab of the journey review. It adds gallery photos to a recorded track and
 * checks that only those taken during the trip are pinned. It then opens, mutes, plays and deletes
 * pinned media, and confirms that media is locked once the journey and the media carry Parse
 * object ids. The media field is filled by recordWithVideo, so the tests that read it must call
 * that method first.
 */
package app.journey.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galletor.traverous.AppTestCase;
import com.galletor.traverous.activities.FullscreenExoVideoActivity;
import com.galletor.traverous.activities.ScrollingActivity;
import com.galletor.traverous.activities.SlidingImageViewActivity;
import com.galletor.traverous.database.MediaContract;
import com.galletor.traverous.database.TrackContract;
import com.traverous.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class JourneyOverviewFragmentTest extends AppTestCase {

    @Test
    public void addsViewsAndDeletesMediaOfTheTrip() throws Exception {
        signUp("Rui Costa");
        long trackId = recordTrack("Walk", 6);
        Uri track = ContentUris.withAppendedId(TrackContract.CONTENT_URI, trackId);
        // creationtime is stored as epoch milliseconds in text form, so it is parsed before times
        // are derived from it.
        long start = Long.parseLong(column(track, "creationtime"));
        File inTrip = photo("tram.jpg");
        // This photo is taken 2 min 5 s (125 000 ms) after the track starts, inside the trip; the
        // test expects it pinned at location index "2".
        Uri tram = addToGallery(inTrip, 1, start + 2 * 60_000 + 5_000, 0);
        // This photo is taken one day (86 400 000 ms) before the start. It is picked together with
        // the first photo, but the later media checks find only the in-trip one, and after
        // deleting that one no media row is left.
        Uri old = addToGallery(photo("old.jpg"), 1, start - 86_400_000, 0);
        // Storage permission is granted before the tab opens.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ScrollingActivity activity = mediaTab(trackId);

        Intent picker = addMediaPicker(activity, 0);
        Intent picked = new Intent();
        // Two photos are returned in one ClipData, as a multi-select picker would return them.
        picked.setClipData(new ClipData("photos", new String[]{"image/jpeg"}, new ClipData.Item(tram)));
        picked.getClipData().addItem(new ClipData.Item(old));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, picked);

        Uri media = Uri.withAppendedPath(track, "media");
        assertEquals(inTrip.getPath(), column(media, "uri"));
        assertEquals("2", column(media, "locationindex"));
        RecyclerView list = activity.findViewById(R.id.recycler_journey_overview);
        item(list, 1).findViewById(R.id.imagepin_images).performClick();
        Intent viewer = started(activity, SlidingImageViewActivity.class);
        assertArrayEquals(new String[]{inTrip.getPath()}, viewer.getStringArrayExtra("mediaUrls"));

        item(list, 1).findViewById(R.id.imgbtn_delete_image).performClick();
        // The delete button only asks for confirmation; pressing the positive action performs the
        // deletion.
        press(DialogAction.POSITIVE);
        assertNull(column(media, "_id"));
        // Two rows stay in the list once the media row is gone.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /**
     * Uri of the video row pinned by recordWithVideo; it stays null in tests that don't call that
     * method.
     */
    private Uri media;

    /** A recording with a video pinned to its second fix; returns the track id. */
    private long recordWithVideo() throws Exception {
        signUp("Rui Costa");
        long trackId = recordTrack("Walk", 4);
        // The video is pinned to fix 1 of four, and its media row Uri is built from the id that
        // pinMedia returns.
        media = ContentUris.withAppendedId(MediaContract.CONTENT_URI, pinMedia(trackId, 1, "VIDEO", "/sdcard/VID_1.mp4"));
        return trackId;
    }

    @Test
    public void mutesAndPlaysAVideo() throws Exception {
        ScrollingActivity activity = mediaTab(recordWithVideo());
        RecyclerView list = activity.findViewById(R.id.recycler_journey_overview);
        item(list, 1).findViewById(R.id.imgbtn_audio).performClick();
        // One tap on the audio button stores ismute as "1" in the media row.
        assertEquals("1", column(media, "ismute"));
        item(list, 1).findViewById(R.id.imgbtn_play).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals("/sdcard/VID_1.mp4", player.getStringExtra(FullscreenExoVideoActivity.EXTRA_VIDEO_URL));
    }

    @Test
    public void mediaOfAnUploadedJourneyCannotBeChanged() throws Exception {
        long trackId = recordWithVideo();
        // The same ContentValues serves both updates: put replaces parseobjectid, so the track
        // gets "journey1" and the media row gets "media1".
        ContentValues uploaded = new ContentValues();
        uploaded.put("parseobjectid", "journey1");
        app().getContentResolver().update(ContentUris.withAppendedId(TrackContract.CONTENT_URI, trackId), uploaded, null, null);
        uploaded.put("parseobjectid", "media1");
        app().getContentResolver().update(media, uploaded, null, null);
        ScrollingActivity activity = mediaTab(trackId);
        item(activity.findViewById(R.id.recycler_journey_overview), 1).findViewById(R.id.imgbtn_audio).performClick();
        // Once uploaded, the audio tap shows the dialog_delete_pin_vinfo message instead of
        // muting, and ismute stays "0".
        assertEquals(app().getString(R.string.dialog_delete_pin_vinfo),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        assertEquals("0", column(media, "ismute"));
    }
}
