/*
 * Robolectric tests of ProfileActivity as seen by a stranger, a requester, a follower and the
 * owner. Each test signs up users in turn, and the last sign-up is the one viewing. It then opens
 * the profile with the viewed user's object id and waits for the travelogue list to show some
 * text. Next it acts through the follow or edit button, the popup menu on each journey and the
 * MaterialDialogs. Finally it checks toasts, the list text and the server rows. The shared journey
 * field is set only by ownJourney and is read by the owner tests that call it.
 */
package com.galletor.traverous.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.InputType;
import android.widget.PopupMenu;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galletor.traverous.AppTestCase;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.traverous.R;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * A 2000dp tall screen lets the list lay out the header and several journey rows at once, so
 * findViewHolderForAdapterPosition and textOf reach rows that a shorter screen could leave
 * unbound.
 */
@Config(qualifiers = "h2000dp")
public class ProfileActivityTest extends AppTestCase {

    /** The profile as its callers open it (MoreFragment, the feed, search, likers: extra parseUserId). */
    private ProfileActivity open(ParseUser user) {
        Intent intent = new Intent(app(), ProfileActivity.class).putExtra("parseUserId", user.getObjectId());
        return Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
    }

    /** The travelogue tab, once it shows the text. */
    private static RecyclerView travelogues(Activity activity, String shown) {
        // The list lives in a tab that fills asynchronously, so the wait covers both the view
        // appearing and the expected text arriving.
        await(shown, () -> activity.findViewById(R.id.rec_user_journeys) != null
                && textOf(activity.findViewById(R.id.rec_user_journeys)).contains(shown));
        return activity.findViewById(R.id.rec_user_journeys);
    }

    private static ParseObject publishPrivate(String name) throws ParseException {
        ParseObject journey = publishJourney(name, null);
        // The journey is published first and only then switched to Private through the
        // setJourneyPrivacy cloud function, by its object id.
        ParseCloud.callFunction("setJourneyPrivacy", Map.of("journeyid", journey.getObjectId(), "privacyMode", "Private"));
        return journey;
    }

    private static PopupMenu journeyMenu(RecyclerView list, int position) {
        // Position 0 is the profile header, so journeys start at position 1. A view holder exists
        // only for a row that has been laid out.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image_menu).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static void choose(PopupMenu menu, int item) {
        // Calls the popup's listener with the menu item directly, as a tap on that item would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    /** Taps the edit button of one's own header and picks an entry of profile_edit_options. */
    private static void chooseEdit(Activity activity, int option) {
        activity.findViewById(R.id.fabFollow).performClick();
        MaterialDialog options = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The options dialog is taken before idling, and the looper then runs so its list has
        // children to click by index. The tests use 0 for bio, 1 for picture, 3 for name and 4 for
        // username.
        shadowOf(Looper.getMainLooper()).idle();
        options.getRecyclerView().getChildAt(option).performClick();
    }

    private static MaterialDialog typeInto(String text) {
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        input.getInputEditText().setText(text);
        return input;
    }

    /**
     * Set by ownJourney and read afterwards to find the row by name and to refetch or query the
     * server copy.
     */
    private ParseObject journey;

    /** The owner's own profile, listing the journey just published. */
    private RecyclerView ownJourney() throws ParseException {
        ParseUser me = signUp("Olga Ruiz");
        journey = publishJourney(uniqueName("Lakes "), null);
        return travelogues(open(me), journey.getString("name"));
    }

    private static ParseObject connection(ParseUser from, ParseUser to) throws ParseException {
        // getFirst throws a ParseException instead of returning null when nothing matches, which
        // is why the unfollow test treats OBJECT_NOT_FOUND as deleted.
        return ParseQuery.getQuery("Connection").whereEqualTo("from", from).whereEqualTo("to", to).getFirst();
    }

    @Test
    public void strangerSeesPublicJourneysAndAFollowPrompt() throws Exception {
        ParseUser owner = signUp("Olga Ruiz");
        String open = uniqueName("Lakes "), hidden = uniqueName("Diary ");
        publishJourney(open, null);
        publishPrivate(hidden);
        // The owner has published one public and one private journey; this second sign-up makes a
        // stranger the viewer.
        signUp("Sam Viewer");

        ProfileActivity activity = open(owner);
        RecyclerView list = travelogues(activity, "Follow Olga Ruiz to see their travelogues.");
        String shown = textOf(list);
        // Header lines are the name, the username, then the counts. The owner published two
        // journeys but the stranger's count reads 1, so the private one is left out of the count
        // as well as the list.
        assertTrue(shown, shown.startsWith("Olga Ruiz\n" + owner.getUsername() + "\n1\nJourneys\n0\nFollowers\n0\nFollowing\n"));
        assertTrue(shown, shown.contains(open));
        assertFalse(shown, shown.contains(hidden));
        // On the stranger's menu for the first journey, the owner-only privacy and delete actions
        // are hidden.
        PopupMenu menu = journeyMenu(list, 1);
        assertFalse(menu.getMenu().findItem(R.id.action_privacy).isVisible());
        assertFalse(menu.getMenu().findItem(R.id.action_delete).isVisible());
    }

    @Test
    public void followRequestWaitsForTheTraveller() throws Exception {
        ParseUser owner = signUp("Olga Ruiz");
        ParseUser me = signUp("Sam Viewer");
        ProfileActivity activity = open(owner);
        // Waiting for the follow prompt first makes sure the fab acts as the follow button for
        // this viewer.
        travelogues(activity, "Follow Olga Ruiz");
        activity.findViewById(R.id.fabFollow).performClick();
        ParseQuery<ParseObject> sent = ParseQuery.getQuery("Request").whereEqualTo("from", me).whereEqualTo("to", owner);
        // The request is written asynchronously, so the query is polled until exactly one row
        // exists.
        await("the request on the server", () -> count(sent) == 1);
        ParseObject request = sent.getFirst();
        assertEquals("pending", request.getString("state"));
        assertEquals("Sam Viewer", request.getJSONObject("meta").getString("fullname"));

        // A freshly opened profile reads the pending request and shows the waiting text in place
        // of the follow prompt.
        travelogues(open(owner), "You can see more when your request is accepted.");
    }

    @Test
    public void followerSeesPrivateJourneysUntilUnfollowing() throws Exception {
        ParseUser owner = signUp("Olga Ruiz");
        String hidden = uniqueName("Diary ");
        publishPrivate(hidden);
        ParseUser me = signUp("Sam Viewer");
        becomeFollower(owner);

        ProfileActivity activity = open(owner);
        // The counts read 1 journey (the private one, now visible), 1 follower and 0 following.
        assertTrue(textOf(travelogues(activity, hidden)).contains("\n1\nJourneys\n1\nFollowers\n0\nFollowing\n"));
        // For a follower the same fab unfollows, which removes the Connection row from the viewer
        // to the owner.
        activity.findViewById(R.id.fabFollow).performClick();
        await("the connection deleted", () -> {
            try {
                return connection(me, owner) == null;
            } catch (ParseException e) {
                // Either outcome means no Connection from the viewer to the owner is left.
                return e.getCode() == ParseException.OBJECT_NOT_FOUND;
            }
        });
    }

    @Test
    public void ownerMakesAJourneyPrivate() throws Exception {
        RecyclerView list = ownJourney();

        choose(journeyMenu(list, 1), R.id.action_privacy);
        // Spinner position 1 selects Private, as the server check below confirms.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.getCustomView().findViewById(R.id.spinner_privacy)).setSelection(1);
        press(DialogAction.POSITIVE);
        await("the change", () -> "Privacy Changed!".equals(ShadowToast.getTextOfLatestToast()));
        // fetch() reloads the row, since the local journey object still holds the values it was
        // published with.
        assertEquals("Private", journey.fetch().getString("privacyMode"));
    }

    @Test
    public void ownerDeletesAJourney() throws Exception {
        RecyclerView list = ownJourney();

        choose(journeyMenu(list, 1), R.id.action_delete);
        press(DialogAction.POSITIVE);
        await("the deletion", () -> "Deleted!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(textOf(list).contains(journey.getString("name")));
        // Counting by objectId proves the row is gone from the server, not only from the list.
        assertEquals(0, ParseQuery.getQuery("Journeys").whereEqualTo("objectId", journey.getObjectId()).count());
    }

    @Test
    public void aChangeToAJourneyDeletedElsewhereFails() throws Exception {
        RecyclerView list = ownJourney();
        // The journey is deleted on the server behind the list's back, so its row is still shown
        // when the privacy change is tried.
        ParseCloud.callFunction("deleteJourney", Map.of("journeyid", journey.getObjectId()));

        choose(journeyMenu(list, 1), R.id.action_privacy);
        // The dialog is confirmed with its spinner unchanged. The change ends in the error toast,
        // and the list keeps its stale row.
        press(DialogAction.POSITIVE);
        await("the refusal", () -> "Error Occurred!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(textOf(list).contains(journey.getString("name")));
    }

    @Test
    public void ownerEditsBio() throws Exception {
        ParseUser me = signUp("Olga Ruiz");
        // Without this permission the edit button requests it instead of opening the options, as
        // the storage test shows.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProfileActivity activity = open(me);
        RecyclerView list = travelogues(activity, "No journeys yet!");

        chooseEdit(activity, 0);
        // Leading and trailing spaces are trimmed: the saved bio is the text without them.
        typeInto("  Walking #lisbon ");
        press(DialogAction.POSITIVE);
        await("the bio", () -> textOf(list).contains("Walking #lisbon\n"));
        assertEquals("Walking #lisbon", ParseQuery.getQuery(ParseUser.class).get(me.getObjectId()).getString("bio"));
    }

    @Test
    public void ownerChangesProfilePicture() throws Exception {
        ParseUser me = signUp("Olga Ruiz");
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProfileActivity activity = open(me);
        travelogues(activity, "No journeys yet!");
        File picture = photo("portrait.jpg");

        chooseEdit(activity, 1);
        // Choosing a picture starts an ACTION_PICK for a result, which the test answers with a
        // file URI.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        await("the upload", () -> activity.getString(R.string.profile_upload_done).equals(ShadowToast.getTextOfLatestToast()));
        // The stored ParseFile has a server URL once the upload has finished.
        assertTrue(ParseQuery.getQuery(ParseUser.class).get(me.getObjectId()).getParseFile("profilePic").getUrl().startsWith("http"));
    }

    @Test
    public void usernameOfAnotherTravellerIsRefused() throws Exception {
        ParseUser other = signUp("Taken Name");
        ParseUser me = signUp("Olga Ruiz");
        String mine = me.getUsername();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProfileActivity activity = open(me);
        RecyclerView list = travelogues(activity, "No journeys yet!");

        chooseEdit(activity, 4);
        typeInto(other.getUsername());
        press(DialogAction.POSITIVE);
        await("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Either username already exists or an unknown error occurred!", ShadowToast.getTextOfLatestToast());
        // After the refusal, the header, the cached current user and the server row all still
        // carry the old username.
        assertTrue(textOf(list).contains("Olga Ruiz\n" + mine + "\n"));
        assertEquals(mine, ParseUser.getCurrentUser().getUsername());
        assertEquals(mine, ParseQuery.getQuery(ParseUser.class).get(me.getObjectId()).getUsername());
    }

    @Test
    public void editingNeedsStoragePermissionAndANonEmptyName() throws Exception {
        ParseUser me = signUp("Olga Ruiz");
        ProfileActivity activity = open(me);
        travelogues(activity, "No journeys yet!");
        // Without storage permission the tap opens no dialog and requests WRITE_EXTERNAL_STORAGE
        // instead.
        activity.findViewById(R.id.fabFollow).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chooseEdit(activity, 3);
        MaterialDialog input = typeInto("");
        // An empty name keeps the positive button disabled, so nothing can be saved.
        assertFalse(input.getActionButton(DialogAction.POSITIVE).isEnabled());
        // The edit can be declined.
        assertEquals("CANCEL", input.getActionButton(DialogAction.NEGATIVE).getText().toString());
        press(DialogAction.NEGATIVE);
        assertFalse(input.isShowing());
    }

    /** The travelogue tab's view destroyed and made again after its last page (as a back stack or pager does) keeps one follow prompt. */
    @Test
    public void aRecreatedTravelogueTabKeepsOneFollowPrompt() throws Exception {
        ParseUser owner = signUp("Olga Ruiz");
        publishJourney(uniqueName("Lakes "), null);
        signUp("Sam Viewer");
        ProfileActivity activity = open(owner);
        travelogues(activity, "Follow Olga Ruiz");
        androidx.fragment.app.FragmentManager fragments = activity.getSupportFragmentManager();
        androidx.fragment.app.Fragment tab = fragments.getFragments().stream()
                .filter(f -> f instanceof app.journey.ui.ProfileJourneysFragment).findFirst().get();
        // Detaching and then attaching the fragment destroys and recreates its view while keeping
        // the same fragment instance.
        fragments.beginTransaction().detach(tab).commitNow();
        fragments.beginTransaction().attach(tab).commitNow();

        // The private loading field is read by reflection; the tab is settled once it turns false
        // after reloading.
        await("the tab", () -> !org.robolectric.util.ReflectionHelpers.<Boolean>getField(tab, "loading"));
        String shown = textOf(travelogues(activity, "Follow Olga Ruiz"));
        // indexOf equals lastIndexOf only when the prompt text appears once; the wait above has
        // already proved it appears at all.
        assertEquals(shown, shown.indexOf("Follow Olga Ruiz"), shown.lastIndexOf("Follow Olga Ruiz"));
    }

    /** The name field takes text (with capital words) and the new name is saved. */
    @Test
    public void ownerChangesName() throws Exception {
        ParseUser me = signUp("Olga Ruiz");
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProfileActivity activity = open(me);
        RecyclerView list = travelogues(activity, "No journeys yet!");

        chooseEdit(activity, 3);
        MaterialDialog input = typeInto("Olga Ruiz Santos");
        // The input accepts plain text with each word capitalised.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS, input.getInputEditText().getInputType());
        press(DialogAction.POSITIVE);
        await("the name", () -> "Name Changed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(textOf(list).contains("Olga Ruiz Santos\n"));
        assertEquals("Olga Ruiz Santos", ParseQuery.getQuery(ParseUser.class).get(me.getObjectId()).getString("name"));
    }
}
