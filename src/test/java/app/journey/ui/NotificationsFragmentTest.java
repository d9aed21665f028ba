/*
 * Checks the notifications tab on the main screen. Other users' likes and comments on the owner's
 * journey become rows; likers are summarised by name with a count for the rest, and there is a
 * badge on the tab. Tapping a like row opens the list of likers and marks that Notification "read"
 * on the server, and opening the tab takes the badge off. The owner liking their own journey
 * produces no row and no badge.
 */
package app.journey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galletor.traverous.AppTestCase;
import com.galletor.traverous.activities.LikerActivity;
import com.galletor.traverous.activities.MainActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.traverous.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * A 2000dp-tall screen lets the recycler lay out every row, so rows can be looked up by adapter
 * position without scrolling.
 */
@Config(qualifiers = "h2000dp")
public class NotificationsFragmentTest extends AppTestCase {

    @Test
    public void showsLikesAndCommentsOfOthersWithABadgeAndMarksThemRead() throws Exception {
        ParseUser me = signUp("Olga Ruiz");
        ParseObject journey = publishJourney(uniqueName("Lakes "), null);
        signUp("Sam Fan");
        like(journey);
        comment(journey, "Lovely!");
        // Switches back to the owner, who should see the notifications the other user caused.
        ParseUser.logIn(me.getUsername(), "secret");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Journey names appear in double quotes in the notification text.
        String title = "\"" + journey.getString("name") + "\"";
        RecyclerView list = listShowing(main, R.id.recycler_notification, "Sam Fan commented on your journey " + title);
        assertTrue(textOf(list).contains("Sam Fan liked your journey " + title));
        BottomNavigationView tabs = main.findViewById(R.id.btm_navigation);
        assertTrue(tabs.getBadge(R.id.nav_notifications).isVisible());

        // Row 1 is the like row; its like layout opens LikerActivity with the journey's id.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.notification_like_layout).performClick();
        assertEquals(journey.getObjectId(), started(main, LikerActivity.class).getStringExtra("objectId"));
        // The server-side Notification for the like must reach the "read" state exactly once after
        // the tap.
        ParseQuery<ParseObject> read = ParseQuery.getQuery("Notification").whereEqualTo("affectedObjectId", journey.getObjectId())
                .whereEqualTo("verb", "liked").whereEqualTo("state", "read");
        await("the like marked read", () -> count(read) == 1);

        tabs.setSelectedItemId(R.id.nav_notifications);
        await("the badge taken off", () -> tabs.getBadge(R.id.nav_notifications) == null);
    }

    @Test
    public void namesThreeLikersAndCountsTheRest() throws Exception {
        ParseUser me = signUp("Olga Ruiz");
        ParseObject journey = publishJourney(uniqueName("Lakes "), null);
        // Four likers in order give "Dan, Cid, Bea and 1 other": the three latest are named newest
        // first, and Ana is counted.
        for (String name : new String[]{"Ana", "Bea", "Cid", "Dan"}) {
            signUp(name);
            like(journey);
        }
        ParseUser.logIn(me.getUsername(), "secret");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        listShowing(main, R.id.recycler_notification, "Dan, Cid, Bea and 1 other liked your journey \"" + journey.getString("name") + "\"");
    }

    @Test
    public void ownLikesLeaveTheTabEmptyWithoutABadge() throws Exception {
        signUp("Olga Ruiz");
        ParseObject journey = publishJourney(uniqueName("Lakes "), null);
        like(journey);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fragment is looked up directly, so its empty state can be checked without selecting
        // its tab.
        View tab = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NotificationsFragment).findFirst().get().getView();
        await("the empty note", () -> tab.findViewById(R.id.txt_feed_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) tab.findViewById(R.id.recycler_notification)).getAdapter().getItemCount());
        // No badge object exists at all when there is nothing new.
        assertNull(((BottomNavigationView) main.findViewById(R.id.btm_navigation)).getBadge(R.id.nav_notifications));
    }
}
