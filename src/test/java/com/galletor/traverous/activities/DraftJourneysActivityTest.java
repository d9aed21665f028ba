/*
 * Checks that the drafts screen sorts recorded tracks by state across its pager. Drafts go in the
 * first list; "syncing" tracks appear on page 1 labelled QUEUED, and "synced" ones on page 2
 * labelled UPLOADED. Tracks are recorded and given states through AppTestCase helpers before the
 * activity is built. Each page's list is reached through the fragment the pager adapter returns
 * for that position.
 */
package com.galletor.traverous.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.galletor.traverous.AppTestCase;
import com.traverous.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DraftJourneysActivityTest extends AppTestCase {

    /**
     * Pages 1 and 2 use the same list id, so only the position decides which page's list is
     * returned. The idle lets the switched-to page create its view before getView is called.
     */
    private static RecyclerView page(ViewPager pager, int position, int listId) {
        pager.setCurrentItem(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView().findViewById(listId);
    }

    private static TextView name(RecyclerView list, int row) {
        return list.getChildAt(row).findViewById(R.id.txt_journey_name);
    }

    @Test
    public void listsTheRecordingsByState() throws Exception {
        signUp("Rui Costa");
        // Cascais is recorded after Sintra and is expected in row 0, so drafts are listed newest
        // first.
        long older = recordTrack("Sintra", 3);
        setTrackState(older, "draft", null);
        long newer = recordTrack("Cascais", 3);
        setTrackState(newer, "draft", null);
        // Syncing and synced tracks get a third argument, "j1" and "j2"; drafts get null.
        setTrackState(recordTrack("Óbidos", 3), "syncing", "j1");
        setTrackState(recordTrack("Évora", 3), "synced", "j2");

        syncService();
        DraftJourneysActivity activity = Robolectric.buildActivity(DraftJourneysActivity.class,
                new Intent(app(), DraftJourneysActivity.class)).setup().get();
        RecyclerView drafts = activity.findViewById(R.id.rec_user_draft_journeys);
        await("the drafts", () -> drafts.getAdapter().getItemCount() == 2);
        // The item count can be right before the rows are bound, so the looper is run 100 ms more
        // before row 0's text is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals("Cascais", name(drafts, 0).getText().toString());
        drafts.getChildAt(0).performClick();
        // The -1 default makes a missing trackId extra fail the comparison, instead of passing by
        // chance.
        assertEquals(newer, started(activity, ScrollingActivity.class).getLongExtra("trackId", -1));

        ViewPager pager = activity.findViewById(R.id.viewpager);
        RecyclerView pending = page(pager, 1, R.id.rec_pending_journeys);
        await("the pending uploads", () -> pending.getChildCount() == 1);
        assertEquals("Óbidos", name(pending, 0).getText().toString());
        assertEquals("QUEUED", ((TextView) pending.getChildAt(0).findViewById(R.id.txt_journey_status)).getText().toString());

        RecyclerView uploaded = page(pager, 2, R.id.rec_pending_journeys);
        await("the uploaded", () -> uploaded.getChildCount() == 1);
        assertEquals("UPLOADED", ((TextView) uploaded.getChildAt(0).findViewById(R.id.txt_journey_status)).getText().toString());
        uploaded.getChildAt(0).performClick();
        // Tapping an uploaded row opens a dialog; its positive button must lead to
        // PricingActivity.
        press(DialogAction.POSITIVE);
        started(activity, PricingActivity.class);
    }
}
