/*
 * Tests the caption screen for pinned media. For a free user, a tap on a photo's type button opens
 * a lock dialog whose positive action leads to PricingActivity. Opened directly with an index and
 * a caption, MediaDescriptionActivity shows the caption for editing. On done it returns the edited
 * caption and the same index, and it refuses text longer than 80 characters.
 */
package com.galletor.traverous.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galletor.traverous.AppTestCase;
import com.traverous.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MediaDescriptionActivityTest extends AppTestCase {

    @Test
    public void captionsAreLockedForAFreeUser() throws Exception {
        signUp("Rui Costa");
        long trackId = recordTrack("Walk", 4);
        pinMedia(trackId, 1, "IMAGE", photo("a.jpg").getPath());
        ScrollingActivity activity = mediaTab(trackId);
        RecyclerView list = activity.findViewById(R.id.recycler_journey_overview);
        // Row 1 of the overview list is the pinned photo's row. Its type button opens the lock
        // dialog rather than the caption screen.
        item(list, 1).findViewById(R.id.imgbtn_type).performClick();

        MaterialDialog lock = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.locked_description_dialog_info), lock.getContentView().getText().toString());
        press(DialogAction.POSITIVE);
        started(activity, PricingActivity.class);
    }

    @Test
    public void returnsTheCaptionUpToEightyCharacters() {
        Intent intent = new Intent(app(), MediaDescriptionActivity.class)
                .putExtra(MediaDescriptionActivity.EXTRA_DESCRIPTION_INDEX, 3)
                .putExtra(MediaDescriptionActivity.EXTRA_DESCRIPTION, "Tram");
        MediaDescriptionActivity activity = Robolectric.buildActivity(MediaDescriptionActivity.class, intent).setup().get();
        assertEquals("Caption", text(activity, R.id.toolbar_title));
        EditText caption = activity.findViewById(R.id.edt_media_desc);
        assertEquals("Tram", caption.getText().toString());
        // A new char array is all '\0', so the replace builds a string of 81 'a' characters, one
        // past the limit.
        caption.setText(new String(new char[81]).replace('\0', 'a'));
        activity.findViewById(R.id.btn_desc_done).performClick();
        assertEquals("You can't use more than 80 characters.", ShadowToast.getTextOfLatestToast());
        // Refused text keeps the screen open so the caption can be shortened.
        assertFalse(activity.isFinishing());

        caption.setText("Tram 28 up to Graça");
        activity.findViewById(R.id.btn_desc_done).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Tram 28 up to Graça", shadowOf(activity).getResultIntent().getStringExtra(MediaDescriptionActivity.EXTRA_DESCRIPTION));
        // The index comes back unchanged so the caller can match the caption to its media item.
        // The default of -1 makes a missing extra fail the check.
        assertEquals(3, shadowOf(activity).getResultIntent().getIntExtra(MediaDescriptionActivity.EXTRA_DESCRIPTION_INDEX, -1));
    }
}
