/*
 * Drives the search screen in its two modes: journeys near a place picked from the Places
 * predictions, and travellers found by typed username. Each test makes its own users and journeys,
 * builds the screen, types into the search box and reads the result rows back as text. Journeys
 * are placed around a random point chosen for each test instance, so journeys from other tests
 * fall outside the picked place's bounds. Traveller searches wait out a typing pause on both the
 * real clock and the main looper's clock before results are read. The last tests cover answers
 * that arrive late: a like after its row was recycled, a menu pick after the results were cleared,
 * and a search finishing after the mode changed.
 */
package com.galletor.traverous.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galletor.traverous.AppTestCase;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.internal.GeocoderPlacesClient;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.traverous.R;

import app.adapters.SearchResultsAdapter;
import app.model2.Story;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * The qualifier gives a 2000dp tall screen, so more rows are laid out at once. The shadow entry
 * puts the empty DeviceFilter in place of Robolectric's filter shadow; having no implementation
 * methods, it leaves the real Filter code and its threading to run.
 */
@Config(qualifiers = "h2000dp", shadows = SearchActivityTest.DeviceFilter.class)
public class SearchActivityTest extends AppTestCase {

    /** Filters run on their own worker thread, as on a device (Robolectric's ShadowFilter runs them on the caller's). */
    @Implements(Filter.class)
    public static class DeviceFilter {
    }

    /** A place of its own for each test, so that no other journey lies within its bounds. */
    private final double lat = new Random().nextInt(100_000) / 1000.0 - 50, lng = new Random().nextInt(300_000) / 1000.0 - 150;

    /**
     * Publishes the journey, then puts currentLocation and saves again, because the location is
     * set only after publishing; the place search then finds it at this point.
     */
    private static ParseObject journeyAt(String name, double lat, double lng) throws Exception {
        ParseObject journey = publishJourney(name, null);
        journey.put("currentLocation", new ParseGeoPoint(lat, lng));
        journey.save();
        return journey;
    }

    /** Types the place's name and picks the Places prediction for it (a town: bounds 0.1° each way). */
    private SearchActivity searchPlace() {
        // setup() takes the screen through create, start and resume before anything is typed.
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        Address town = new Address(Locale.US);
        town.setFeatureName("Vila Nova");
        town.setLocality("Vila Nova");
        // The town sits exactly on this test's random point. For example, a draw of 73_250 gives
        // 73.25 - 50 = 23.25, so lat always lies in [-50, 50) and lng in [-150, 150).
        town.setLatitude(lat);
        town.setLongitude(lng);
        // The geocoder behind the Places client returns only this town, so the first prediction
        // the test picks is this town.
        shadowOf(GeocoderPlacesClient.geocoder(activity)).setFromLocation(Collections.singletonList(town));
        AutoCompleteTextView input = activity.findViewById(R.id.edttxt_search);
        input.requestFocus();
        input.setText("Vila");
        // Predictions come back from the filter on its own thread (see DeviceFilter), so the test
        // waits until the adapter holds any.
        await("the place predictions", () -> input.getAdapter().getCount() > 0);
        assertEquals("Vila Nova", ((AutocompletePrediction) input.getAdapter().getItem(0)).getPrimaryText(null).toString());
        // The listener is called with position 0 and no parent or view, as when the first
        // prediction is picked.
        input.getOnItemClickListener().onItemClick(null, null, 0, 0);
        return activity;
    }

    /**
     * Reaches the search screen as a user does: the main screen's search item starts it, and the
     * started intent builds it. It then switches to traveller mode, types the text and waits out
     * the pause.
     */
    private SearchActivity searchTravellers(String typed) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_search);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        activity.findViewById(R.id.btn_search_users).performClick();
        ((AutoCompleteTextView) activity.findViewById(R.id.edttxt_search)).setText(typed);
        pause();
        return activity;
    }

    /** The pause after typing that the traveller search waits for (it reads the real clock). */
    private static void pause() {
        try {
            // The real sleep comes first, since the traveller search reads the real clock; the
            // looper's clock is then moved on a second so main-thread tasks delayed for the pause
            // also run.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of letting it go on before the pause has passed.
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String results(SearchActivity activity, String shown) {
        // Waits until the result list shows the given text, then returns the rows as text; the
        // asserts below expect each field to end with a line break.
        return textOf(listShowing(activity, R.id.recycler_search_results, shown));
    }

    @Test
    public void findsJourneysByPlaceAndOpensOne() throws Exception {
        signUp("Rita Sousa");
        // 0.05° north and 0.05° west of the town, inside its 0.1° bounds.
        ParseObject journey = journeyAt(uniqueName("Coast walk "), lat + 0.05, lng - 0.05);

        SearchActivity activity = searchPlace();
        String shown = results(activity, journey.getString("name"));
        assertTrue(shown, shown.contains("Rita Sousa\n") && shown.contains("1h 2m\n") && shown.contains("12.35 km\n"));
        // Once results are shown the info line is empty.
        assertEquals("", text(activity, R.id.txt_search_info));
        RecyclerView list = activity.findViewById(R.id.recycler_search_results);
        // Tapping the first row must open that journey by its object id.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(journey.getObjectId(), started(activity, ViewJourneyActivity.class).getStringExtra("journeyId"));
    }

    @Test
    public void listsOnlyPublishedJourneysWithinThePlace() throws Exception {
        signUp("Rita Sousa");
        ParseObject inside = journeyAt(uniqueName("Inside "), lat, lng);
        // 0.2° north is twice the town's 0.1° bound, so this journey must be left out.
        ParseObject outside = journeyAt(uniqueName("Outside "), lat + 0.2, lng);
        // Saved straight to the Journeys class with state "syncing" rather than through
        // publishJourney, at the town's own point: only its state can keep it out.
        ParseObject draft = new ParseObject("Journeys");
        draft.put("name", uniqueName("Unpublished "));
        draft.put("state", "syncing");
        draft.put("currentLocation", new ParseGeoPoint(lat, lng));
        draft.put("createdBy", ParseUser.getCurrentUser());
        draft.save();

        // Waiting for the inside journey first shows that the results have arrived, so the two
        // absence checks below mean something.
        String shown = results(searchPlace(), inside.getString("name"));
        assertFalse(shown, shown.contains(outside.getString("name")));
        assertFalse(shown, shown.contains(draft.getString("name")));
    }

    @Test
    public void findsTravellersByUsernameAndOpensTheProfile() throws Exception {
        ParseUser traveller = signUp("Rita Sousa");
        // A second user, so the exact one-row match below shows the search does not simply list
        // every user.
        signUp("Ana Lima");

        SearchActivity activity = searchTravellers(traveller.getUsername());
        // The list is one row only: the username, then the display name.
        assertEquals(traveller.getUsername() + "\nRita Sousa\n", results(activity, "Rita Sousa"));
        ((RecyclerView) activity.findViewById(R.id.recycler_search_results)).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(traveller.getObjectId(), started(activity, ProfileActivity.class).getStringExtra("parseUserId"));
    }

    @Test
    public void travellerSearchDropsForeignCharactersAndNamelessUsers() throws Exception {
        // Both usernames share a unique prefix, so only these two users can match it.
        String prefix = uniqueName("t");
        // This user signs up with no name field.
        ParseUser nameless = new ParseUser();
        nameless.setUsername(prefix + "b");
        nameless.setPassword("secret");
        nameless.signUp();
        ParseUser named = new ParseUser();
        named.setUsername(prefix + "a");
        named.setPassword("secret");
        named.put("name", "Rita Sousa");
        named.signUp();

        // A leading space and a "!" are typed around the prefix; the box keeps the prefix alone,
        // and of the two matching users only the named one is listed.
        SearchActivity activity = searchTravellers(" " + prefix + "!");
        assertEquals(prefix, text(activity, R.id.edttxt_search));
        assertEquals(prefix + "a\nRita Sousa\n", results(activity, "Rita Sousa"));

        // Clearing the box and waiting out the pause must empty the list and hide the spinner.
        activity.findViewById(R.id.img_btn_clear).performClick();
        pause();
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recycler_search_results)).getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_search).getVisibility());
    }

    /** The list laid out again on the real screen size, as after a scroll. */
    private static void layOut(RecyclerView list) {
        // Measures at the list's present size exactly, then lays it out in place, so the rows now
        // visible are bound at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /** A like counts on the liked journey even when its row scrolled away, and its card shows another journey, before the answer. */
    @Test
    public void aLikeCountsOnTheLikedJourneyAfterItsRowScrolledAway() throws Exception {
        signUp("Rita Sousa");
        // Nine journeys on the town's point give a list long enough to scroll the first card away.
        for (int i = 0; i < 9; i++) {
            journeyAt(uniqueName("Walk " + i + " "), lat, lng);
        }
        SearchActivity activity = searchPlace();
        RecyclerView list = listShowing(activity, R.id.recycler_search_results, "Walk 8 ");
        await("all results", () -> list.getAdapter().getItemCount() == 9);
        // The first result's Story is kept: the like must land on this journey, whatever row shows
        // it later.
        Story liked = (Story) ((SearchResultsAdapter) list.getAdapter()).items.get(0).getPayload();
        RecyclerView.ViewHolder card = list.findViewHolderForAdapterPosition(0);

        // The like is sent, then before its answer the list scrolls 100px at a time, at most 100
        // times, until the card is rebound to a later position.
        card.itemView.findViewById(R.id.img_like).performClick();
        for (int i = 0; i < 100 && card.getAdapterPosition() <= 0; i++) {
            list.scrollBy(0, 100);
        }
        assertTrue("the card shows another journey", card.getAdapterPosition() > 0);
        // The answer is awaited on the kept Story, not on the card, which now shows another
        // journey.
        await("the like answered", liked::isFeatured);
        // Back to the top and laid out again, so position 0 is bound afresh and must show the like
        // count of 1.
        list.scrollToPosition(0);
        layOut(list);

        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.like_count_layout).getVisibility());
        assertEquals("1", ((TextView) row.findViewById(R.id.txt_journey_likes)).getText().toString());
    }

    /** A pick from a result's menu after the results were cleared (another search mode) while it was open does nothing. */
    @Test
    public void aMenuPickAfterTheResultsWereClearedDoesNothing() throws Exception {
        signUp("Rita Sousa");
        ParseObject journey = journeyAt(uniqueName("Coast walk "), lat, lng);
        SearchActivity activity = searchPlace();
        RecyclerView list = listShowing(activity, R.id.recycler_search_results, journey.getString("name"));
        // Opens the first row's menu; ShadowPopupMenu hands back the latest menu shown.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();

        // Switching to traveller mode clears the journey results while the menu is still open.
        activity.findViewById(R.id.btn_search_users).performClick();
        // The pick must report itself unhandled and start no screen.
        assertFalse(shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_view)));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** A traveller search still running when the user turns to journeys leaves the journey list empty. */
    @Test
    public void aSearchStillRunningIsDroppedWhenTheModeChanges() throws Exception {
        ParseUser traveller = signUp("Rita Sousa");
        signUp("Ana Lima");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        activity.findViewById(R.id.btn_search_users).performClick();
        ((AutoCompleteTextView) activity.findViewById(R.id.edttxt_search)).setText(traveller.getUsername());
        // The real sleep covers the typing pause; the looper then runs one task at a time, at most
        // 100, until loading turns true, so the search is caught while running.
        Thread.sleep(1000);
        for (int task = 0; task < 100 && !activity.loading; task++) {
            shadowOf(Looper.getMainLooper()).runToNextTask();
        }

        // The mode changes while the traveller search is loading; the pause lets its answer
        // arrive, and it must be dropped.
        activity.findViewById(R.id.btn_search_journeys).performClick();
        pause();
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recycler_search_results)).getAdapter().getItemCount());
        assertEquals(app().getString(R.string.info_search_travelogues), text(activity, R.id.txt_search_info));
        assertEquals(View.GONE, activity.findViewById(R.id.progress_search).getVisibility());
    }
}
