/*
 * Covers a track with more photos pinned at one point than a free user may keep. Each test records
 * a track, pins four photos at one point and opens the review screen's media tab, where a conflict
 * warning shows. The first test resolves the conflict in MediaConflictActivity and checks the
 * stored uri column and the hidden warning. The second checks that submitting is refused and that
 * the upgrade button leads to pricing.
 */
package com.galletor.traverous.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galletor.traverous.AppTestCase;
import com.galletor.traverous.database.MediaContract;
import com.traverous.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MediaConflictActivityTest extends AppTestCase {

    /**
     * Four photo paths joined by the "__,__" separator that the media row's uri column uses. Four
     * is more than these tests expect a free user to keep.
     */
    private static final String FOUR_PHOTOS = "/sdcard/1.jpg__,__/sdcard/2.jpg__,__/sdcard/3.jpg__,__/sdcard/4.jpg";

    @Test
    public void keepsThePhotosWithinTheLimit() throws Exception {
        signUp("Rui Costa");
        long trackId = recordTrack("Walk", 4);
        long pin = pinMedia(trackId, 1, "IMAGE", FOUR_PHOTOS);
        ScrollingActivity activity = mediaTab(trackId);
        View warning = activity.findViewById(R.id.layout_conflict_warning);
        assertEquals(View.VISIBLE, warning.getVisibility());
        activity.findViewById(R.id.btn_remove_images).performClick();
        // The warning's button started MediaConflictActivity. This intent is kept both to build
        // that screen and to route its result back.
        Intent intent = shadowOf(activity).getNextStartedActivity();

        MediaConflictActivity conflicts = Robolectric.buildActivity(MediaConflictActivity.class, intent).setup().get();
        RecyclerView photos = conflicts.findViewById(R.id.recycler_conflict_media);
        await("the conflicting photos", () -> photos.getAdapter() != null);
        // Removing position 3 drops the fourth path, as the expected uri column below shows.
        item(photos, 3).findViewById(R.id.layout_conflict_remove).performClick();
        conflicts.findViewById(R.id.txt_conflict_status).performClick();
        // Robolectric does not carry results between separately built activities, so the conflict
        // screen's result code and intent are handed back by hand.
        shadowOf(activity).receiveResult(intent, shadowOf(conflicts).getResultCode(), shadowOf(conflicts).getResultIntent());

        assertEquals("/sdcard/1.jpg__,__/sdcard/2.jpg__,__/sdcard/3.jpg",
                column(ContentUris.withAppendedId(MediaContract.CONTENT_URI, pin), "uri"));
        assertEquals(View.GONE, warning.getVisibility());
    }

    @Test
    public void aConflictBlocksTheUploadOfAFreeUser() throws Exception {
        signUp("Rui Costa");
        long trackId = recordTrack("Walk", 4);
        pinMedia(trackId, 1, "IMAGE", FOUR_PHOTOS);
        ScrollingActivity activity = mediaTab(trackId);
        tapTab(activity, R.id.navigation_submit);
        // The submit tab's dialog is answered with its negative action. While the conflict stands,
        // that ends in the limit toast rather than an upload.
        press(com.afollestad.materialdialogs.DialogAction.NEGATIVE);
        assertEquals("Media limit reached", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btn_overview_upgrade).performClick();
        started(activity, PricingActivity.class);
    }
}
