/*
 * Checks the collections grid on a user's profile for three kinds of viewer. The owner sees every
 * collection plus a create tile. A stranger sees public ones and a prompt to follow. A pending
 * requester sees public ones, and a follower sees all. It also covers paging at the end of the
 * grid and a view rebuilt after the last page. Assertions compare the grid's whole text, so tile
 * order, each tile's place line and the trailing tile are checked together.
 */
package app.journey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galletor.traverous.AppTestCase;
import com.galletor.traverous.activities.CreateCollectionActivity;
import com.galletor.traverous.activities.ProfileActivity;
import com.galletor.traverous.activities.ViewCollectionActivity;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.traverous.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class ProfileCollectionsFragmentTest extends AppTestCase {

    private static String grid(ActivityController<ProfileActivity> profile) {
        // The text of the grid's views with each ending in a newline; for example, one collection
        // plus the create tile gives "Summer trips\nLisbon\nCreate new collection\n".
        return textOf(profile.get().findViewById(R.id.rec_user_collections));
    }

    @Test
    public void listsOwnCollectionsNewestFirstWithTheCreateTile() throws Exception {
        ParseUser owner = signUp("Ana Lima");
        savedCollection("Secret spots", "Private");
        savedCollection("Summer trips", "Public");

        ActivityController<ProfileActivity> profile = profileCollections(owner.getObjectId(), "Create new collection");
        // The collection saved later comes first, and the create tile always comes last.
        assertEquals("Summer trips\nLisbon\nSecret spots\nLisbon\nCreate new collection\n", grid(profile));

        profile.get().findViewById(R.id.layout_dash).performClick();
        started(profile.get(), CreateCollectionActivity.class);
    }

    @Test
    public void anotherTravellerSeesOnlyPublicCollectionsAndNoOwnerButtons() throws Exception {
        // The name has a line break; the follow prompt below shows it as "Ana Lima", with a space.
        ParseUser owner = signUp("Ana\nLima");
        savedCollection("Secret spots", "Private");
        savedCollection("Summer trips", "Public", publishJourney("Coast ride", null));
        signUp("Rui Costa");

        ActivityController<ProfileActivity> profile = profileCollections(owner.getObjectId(), "Follow");
        // A stranger sees only the public collection and a follow prompt instead of the create
        // tile.
        assertEquals("Summer trips\nLisbon\nFollow Ana Lima to see their travelogues.\n", grid(profile));

        ViewCollectionActivity collection = openCollection(profile, "Summer trips");
        await("the travelogues", () -> textOf(collection.findViewById(R.id.rec_colletion_trips)).contains("Coast ride"));
        // The add-trips and settings buttons are for the owner only and are GONE for anyone else.
        assertEquals(View.GONE, collection.findViewById(R.id.imgbtn_add_trips).getVisibility());
        assertEquals(View.GONE, collection.findViewById(R.id.imgbtn_collection_settings).getVisibility());
    }

    @Test
    public void aPendingRequesterSeesPublicOnesAndAFollowerAllOfThem() throws Exception {
        ParseUser owner = signUp("Ana Lima");
        savedCollection("Secret spots", "Private");
        savedCollection("Summer trips", "Public");
        signUp("Rui Costa");
        // A pending follow request is saved by hand so this viewer is neither a stranger nor a
        // follower.
        ParseObject request = new ParseObject("Request");
        request.put("from", ParseUser.getCurrentUser());
        request.put("to", ParseObject.createWithoutData(ParseUser.class, owner.getObjectId()));
        request.put("state", "pending");
        request.save();

        ActivityController<ProfileActivity> pending = profileCollections(owner.getObjectId(), "request");
        assertEquals("Summer trips\nLisbon\nYou can see more when your request is accepted.\n", grid(pending));

        // The request is removed before following so that a leftover pending request can't decide
        // what the follower sees.
        request.delete();
        becomeFollower(owner);

        ActivityController<ProfileActivity> friend = profileCollections(owner.getObjectId(), "Secret spots");
        // A follower sees both collections, and the grid ends in a tile with no text.
        assertEquals("Summer trips\nLisbon\nSecret spots\nLisbon\n\n", grid(friend));
    }

    @Test
    public void loadsTheNextPageAtTheEndOfTheGrid() throws Exception {
        ParseUser owner = signUp("Ana Lima");
        // Eleven collections are more than one page, so the first load ends without the create
        // tile; 11 tiles plus that tile gives the 12 items asserted below.
        for (int i = 0; i < 11; i++) {
            savedCollection("Trip " + i, "Public");
        }
        ActivityController<ProfileActivity> profile = profileCollections(owner.getObjectId(), "Trip 10");
        assertFalse(grid(profile).contains("Create new collection"));

        RecyclerView list = profile.get().findViewById(R.id.rec_user_collections);
        list.scrollToPosition(9);
        await("the next page", () -> {
            // Each poll scrolls to the current last item, because items appended by the next page
            // move the end further down.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return grid(profile).contains("Create new collection");
        });
        // Trip 0, saved first, is the oldest, so it is the last collection before the create tile.
        assertTrue(grid(profile).contains("Trip 0\nLisbon\nCreate new collection\n"));
        assertEquals(12, list.getAdapter().getItemCount());
    }

    /** The grid's view destroyed and made again after its last page (as a back stack or pager does) keeps one footer. */
    @Test
    public void aRecreatedGridKeepsOneFooter() throws Exception {
        ParseUser owner = signUp("Ana Lima");
        savedCollection("Summer trips", "Public");
        ActivityController<ProfileActivity> profile = profileCollections(owner.getObjectId(), "Create new collection");
        androidx.fragment.app.FragmentManager fragments = profile.get().getSupportFragmentManager();
        ProfileCollectionsFragment collections = (ProfileCollectionsFragment) fragments.getFragments().stream()
                .filter(f -> f instanceof ProfileCollectionsFragment).findFirst().get();
        fragments.beginTransaction().detach(collections).commitNow();
        fragments.beginTransaction().attach(collections).commitNow();

        // The reattached fragment may still be loading, so the wait needs loading to be false as
        // well as the footer to be present; the assertion then expects exactly one create tile.
        await("the grid", () -> !collections.loading && grid(profile).contains("Create new collection"));
        assertEquals("Summer trips\nLisbon\nCreate new collection\n", grid(profile));
    }
}
