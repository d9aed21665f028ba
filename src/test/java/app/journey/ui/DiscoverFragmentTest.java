/*
 * Drives the Discover tab of the main screen under Robolectric. Each test creates users and
 * journeys, builds MainActivity, and waits in openDiscover until the fragment has both loaded its
 * featured list and laid out the carousel row. It then checks the fragment's fields and the views
 * in its feed container. In that feed, row 0 holds the tab buttons and row 1 the featured
 * carousel, whose own recycler lists the featured journeys. The one test that changes process-wide
 * state (the default time zone and the SDK level) puts both back in a finally block so later tests
 * see the real values.
 */
package app.journey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import com.galletor.traverous.AppTestCase;
import com.galletor.traverous.activities.MainActivity;
import com.galletor.traverous.activities.ViewJourneyActivity;
import com.galletor.traverous.ui.CarouselViewHolder;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.traverous.R;

import app.adapters.DiscoverSuggestionsAdapter;
import app.model2.VideoPost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class DiscoverFragmentTest extends AppTestCase {

    /**
     * Finds the attached DiscoverFragment among the activity's fragments; get() throws if there is
     * none. The wait needs both conditions: the featured list can be filled before the recycler
     * has bound row 1, and every caller casts that row's holder to CarouselViewHolder.
     */
    private static DiscoverFragment openDiscover(MainActivity activity) {
        DiscoverFragment discover = (DiscoverFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DiscoverFragment).findFirst().get();
        await("the discover page", () -> discover.featuredJourneys != null
                && discover.feedContainer.findViewHolderForAdapterPosition(1) != null);
        return discover;
    }

    @Test
    public void showsFeaturedVideosAndSuggestedTravellers() throws Exception {
        // Each sign-up becomes the current user, so the journey below is published as the first
        // traveller and the later sign-up is the viewer who opens Discover.
        ParseUser traveller = signUp("Rita Sousa");
        String name = uniqueName("Sintra hike ");
        ParseObject journey = publishJourney(name, "http://127.0.0.1:9/sintra.mp4");
        signUp("Ana Lima");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DiscoverFragment discover = openDiscover(activity);
        // The index stays -1 if no featured post matches, which the assertion below reports with
        // the journey's name. If there are several matches, the loop keeps the last one.
        int index = -1;
        for (int i = 0; i < discover.featuredJourneys.size(); i++) {
            VideoPost post = discover.featuredJourneys.get(i);
            // Both the post id and the author must match, so a post with the same id but another
            // author does not count.
            if (post.getPostId().equals(journey.getObjectId()) && post.getAuthorUsername().equals(traveller.getUsername())) {
                index = i;
            }
        }
        assertTrue("featured: " + name, index >= 0);
        assertTrue(discover.suggestedUsers.stream().anyMatch(u -> u.getUsername().equals(traveller.getUsername())));

        CarouselViewHolder carousel = (CarouselViewHolder) discover.feedContainer.findViewHolderForAdapterPosition(1);
        // Scrolling makes the carousel bind the item at that position. shown is a copy because
        // index is reassigned in the loop, and a Java lambda may only capture a variable that is
        // effectively final.
        carousel.container.scrollToPosition(index);
        int shown = index;
        await("the featured video", () -> carousel.container.findViewHolderForAdapterPosition(shown) != null);
        assertEquals(name, ((TextView) carousel.container.findViewHolderForAdapterPosition(index).itemView
                .findViewById(R.id.featured_title)).getText().toString());
        // The expand button sits on the carousel row, not on one item, yet the started activity
        // must carry this journey's id; so it acts on the item scrolled into view.
        carousel.itemView.findViewById(R.id.imgbtn_expand_featured).performClick();
        assertEquals(journey.getObjectId(), started(activity, ViewJourneyActivity.class).getStringExtra("journeyId"));
    }

    /** The suggestions tab swaps the list and the home tab brings the featured list back (the "More" tab opens the feedback form: WebviewActivityTest). */
    @Test
    public void suggestionsTabShowsTheSuggestions() throws Exception {
        signUp("Ana Lima");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DiscoverFragment discover = openDiscover(activity);
        View tabs = discover.feedContainer.findViewHolderForAdapterPosition(0).itemView;

        // Idling the main looper runs the work posted by the click before the adapter is checked.
        tabs.findViewById(R.id.btn_discover_suggestions).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(discover.feedContainer.getAdapter() instanceof DiscoverSuggestionsAdapter);

        // Row 0 is fetched again because the suggestions adapter binds its own tab row; the old
        // view belongs to the replaced adapter.
        View suggestionTabs = discover.feedContainer.findViewHolderForAdapterPosition(0).itemView;
        suggestionTabs.findViewById(R.id.imgbtn_discover_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Home must put back the same feedAdapter instance, not a new one, and the selected state
        // must move from the suggestions button to home.
        assertEquals(discover.feedAdapter, discover.feedContainer.getAdapter());
        assertTrue(suggestionTabs.findViewById(R.id.imgbtn_discover_home).isSelected());
        assertFalse(suggestionTabs.findViewById(R.id.btn_discover_suggestions).isSelected());
    }

    @Test
    public void pagesFeaturedVideosAtTheCarouselsEndAndTravellersAtTheListsEnd() throws Exception {
        // Ten travellers and eleven walks are each more than one first page holds: the first page
        // is asserted at ten posts, and more travellers are expected beyond ten.
        for (int i = 0; i < 10; i++) {
            signUp("Traveller " + i);
        }
        String walk = uniqueName("Walk ");
        for (int i = 1; i <= 11; i++) {
            publishJourney(walk + i, "http://127.0.0.1:9/walk.mp4");
        }
        signUp("Ana Lima");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DiscoverFragment discover = openDiscover(activity);
        // Eleven walks against a page of ten leaves one out of the first load; the wait below
        // expects that to be Walk 1, the first one published.
        assertEquals(10, discover.featuredJourneys.size());

        CarouselViewHolder carousel = (CarouselViewHolder) discover.feedContainer.findViewHolderForAdapterPosition(1);
        // Position 9 is the last item of the first page; reaching it is what requests the next
        // page of featured posts.
        carousel.container.scrollToPosition(9);
        await("older featured videos", () -> discover.featuredJourneys.stream().anyMatch(p -> p.getTitle().equals(walk + 1)));
        // Scrolling the outer feed to its last row asks for more suggested travellers; a size
        // above ten shows a second page arrived.
        discover.feedContainer.scrollToPosition(discover.feedAdapter.getItemCount() - 1);
        await("more travellers", () -> discover.suggestedUsers.size() > 10);
    }

    /** The featured video plays again after the feed paused the carousel. */
    @Test
    public void featuredVideoPlaysAgainAfterAPause() throws Exception {
        signUp("Rita Sousa");
        publishJourney(uniqueName("Sintra hike "), "http://127.0.0.1:9/sintra.mp4");
        signUp("Ana Lima");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.btm_navigation)).setSelectedItemId(R.id.nav_discover);
        DiscoverFragment discover = openDiscover(activity);
        // Advances the main looper's clock by one second so that tasks posted with a delay also
        // run before the carousel is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CarouselViewHolder carousel = (CarouselViewHolder) discover.feedContainer.findViewHolderForAdapterPosition(1);
        await("the featured video playing", carousel::isPlaying);

        // As the feed does when the carousel scrolls out of sight and back.
        carousel.pause();
        await("the pause", () -> !carousel.isPlaying());
        carousel.play();
        await("the featured video playing again", carousel::isPlaying);
    }

    /** A device on API level 23 away from UTC reads a featured journey's creation time (the paging cursor) as the server gives it. */
    @Test
    public void readsTheFeaturedJourneysTimesOnAnOlderDeviceAwayFromUtc() throws Exception {
        signUp("Rita Sousa");
        ParseObject journey = publishJourney(uniqueName("Walk "), "http://127.0.0.1:9/walk.mp4");
        signUp("Ana Lima");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DiscoverFragment discover = openDiscover(activity);

        // Keep the real time zone and SDK level so the finally block can restore them; otherwise
        // they would leak into every later test in the same process.
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        int sdk = Build.VERSION.SDK_INT;
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("GMT+02:00"));
        // SDK_INT is a static final field, so it is written through ReflectionHelpers rather than
        // by assignment.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            // The refresh is detected by a new list instance (reference inequality), not by
            // changed contents, so the list must be read before onRefresh.
            java.util.List<VideoPost> before = discover.featuredJourneys;
            discover.onRefresh();
            await("the refreshed page", () -> discover.featuredJourneys != before);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            java.util.TimeZone.setDefault(zone);
        }
        VideoPost post = discover.featuredJourneys.stream().filter(p -> p.getPostId().equals(journey.getObjectId())).findFirst().get();
        // With the clock two hours off UTC, the parsed Date must still equal the server's
        // createdAt exactly; any zone shift in parsing would break this equality.
        assertEquals(journey.getCreatedAt(), post.getCreatedDate());
    }
}
