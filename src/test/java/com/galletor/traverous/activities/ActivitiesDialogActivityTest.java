/*
 * Checks the activity-type picker end to end. A recorded track's review screen opens the dialog,
 * two types are ticked and confirmed, and the dialog's result is fed back to the review screen.
 * The test then checks that the choice reaches the stored track row. The dialog is built from the
 * very intent the review started, so its extras match what the app sends.
 */
package com.galletor.traverous.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galletor.traverous.AppTestCase;
import com.galletor.traverous.database.TrackContract;
import com.traverous.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ActivitiesDialogActivityTest extends AppTestCase {

    @Test
    public void choosesTheActivityTypes() throws Exception {
        signUp("Rui Costa");
        long trackId = recordTrack("Trail", 4);
        ScrollingActivity review = review(trackId);
        review.findViewById(R.id.btn_choose_activities).performClick();
        Intent intent = shadowOf(review).getNextStartedActivity();
        ActivitiesDialogActivity dialog = Robolectric.buildActivity(ActivitiesDialogActivity.class, intent).setup().get();
        // These option views use string-resource ids as their view ids, so each type's option is
        // found by its label's resource.
        dialog.findViewById(R.string.hiking).performClick();
        dialog.findViewById(R.string.cycling).performClick();
        dialog.findViewById(R.id.btn_done).performClick();
        // Lets delayed main-looper work run before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(dialog.isFinishing());
        // Robolectric does not pass results between separately built activities, so the review
        // screen is handed the dialog's result code and data directly.
        shadowOf(review).receiveResult(intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());

        ViewGroup chips = review.findViewById(R.id.chip_group_activities);
        assertEquals("Hiking", ((TextView) chips.getChildAt(0)).getText().toString());
        typeAddresses(review, "Sintra", "Cascais");
        tapTab(review, R.id.navigation_media);
        // Types are stored in the order they were ticked, joined by __,__. The column is read only
        // after both addresses are typed and the tab is switched.
        assertEquals("Hiking__,__Cycling",
                column(ContentUris.withAppendedId(TrackContract.CONTENT_URI, trackId), "activitytypes"));
    }
}
