/*
 * Checks the travel feed on the main screen. Journeys of followed travellers are listed under a
 * drafts notice that comes from the local track table. The feed pages older activity only when
 * scrolled to the end and sets reachedEnd once none is left. Activity whose journey was deleted
 * elsewhere is left out. The fragment's items, loading flag and reachedEnd are read directly, and
 * every wait requires loading to be false so a page that is still arriving isn't counted.
 */
package app.journey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galletor.traverous.AppTestCase;
import com.galletor.traverous.activities.DraftJourneysActivity;
import com.galletor.traverous.activities.MainActivity;
import com.galletor.traverous.activities.ViewJourneyActivity;
import com.galletor.traverous.database.TrackContract;
import com.parse.ParseUser;
import com.traverous.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TravelFeedFragmentTest extends AppTestCase {

    /**
     * Reads a text view in the row bound at that adapter position; the row must already be laid
     * out, or the lookup returns null.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void showsFollowedTravellersJourneysUnderTheDraftsNotice() throws Exception {
        ParseUser traveller = signUp("Rita Sousa");
        String journey = uniqueName("Sintra hike ");
        publishJourney(journey, null);
        signUp("Ana Lima");
        becomeFollower(traveller);
        // A draft row for the current user in the local provider is what produces the notice in
        // row 0, so the feed holds 2 items: the notice and one journey.
        ContentValues draft = new ContentValues();
        draft.put("name", "Unfinished");
        draft.put("state", "draft");
        draft.put("parseuserid", ParseUser.getCurrentUser().getObjectId());
        app().getContentResolver().insert(TrackContract.CONTENT_URI, draft);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = activity.findViewById(R.id.recycler_travelfeed);
        await("the feed", () -> feed.getAdapter().getItemCount() == 2 && feed.findViewHolderForAdapterPosition(1) != null);

        assertEquals(journey, text(feed, 1, R.id.txt_went));
        assertEquals("Rita Sousa", text(feed, 1, R.id.txt_usrname));
        assertEquals("12.35 km", text(feed, 1, R.id.txt_distance));
        assertEquals("1h 2m", text(feed, 1, R.id.txt_time));
        feed.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Tapping the journey row hands the journey over through the static
        // ViewJourneyActivity.journey field before starting that activity.
        assertEquals(journey, ViewJourneyActivity.journey.getString("name"));
        started(activity, ViewJourneyActivity.class);
        feed.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_view_draft).performClick();
        started(activity, DraftJourneysActivity.class);
    }

    @Test
    public void loadsOlderActivityOfFollowedTravellersOnlyWhenScrolledToTheEnd() throws Exception {
        ParseUser traveller = signUp("Rita Sousa");
        // Six walks against a first page of five: Walk 6, the newest, comes first, and Walk 1
        // comes only with the second page.
        for (int i = 1; i <= 6; i++) {
            publishJourney("Walk " + i, null);
        }
        signUp("Sam Stranger");
        // A journey from a traveller who isn't followed must not appear, so the counts of 5 and
        // then 6 include only the followed traveller's walks.
        publishJourney(uniqueName("Not followed "), null);
        signUp("Ana Lima");
        becomeFollower(traveller);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TravelFeedFragment fragment = (TravelFeedFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TravelFeedFragment).findFirst().get();
        await("the first page", () -> fragment.items.size() == 5 && !fragment.loading);
        assertEquals("Walk 6", fragment.items.get(0).getSubtitle());
        // Position 4 is the last row of the first page; scrolling there asks for the next page,
        // which has one walk and then nothing more.
        fragment.recyclerView.scrollToPosition(4);
        await("the older page", () -> fragment.items.size() == 6 && !fragment.loading
                && "Walk 1".equals(fragment.items.get(5).getSubtitle()));
        assertTrue(fragment.reachedEnd);
    }

    /** A followed traveller's journey deleted elsewhere leaves its activity behind: the feed leaves that row out. */
    @Test
    public void leavesOutTheActivityOfAJourneyDeletedElsewhere() throws Exception {
        ParseUser traveller = signUp("Rita Sousa");
        publishJourney("Walk 1", null);
        // Deleting the journey after publishing leaves its activity behind, so the feed must skip
        // that row: one item, with reachedEnd set.
        publishJourney("Walk 2", null).delete();
        signUp("Ana Lima");
        becomeFollower(traveller);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TravelFeedFragment fragment = (TravelFeedFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TravelFeedFragment).findFirst().get();
        await("the feed", () -> !fragment.loading);
        assertEquals(1, fragment.items.size());
        assertEquals("Walk 1", fragment.items.get(0).getSubtitle());
        assertTrue(fragment.reachedEnd);
    }
}
