/*
 * Exercises the screen that chooses which of the user's published journeys belong to a collection.
 * The collection screen's add button starts it for a result. It lists the owner's journeys with
 * those already in the collection ticked, and on send it rewrites the collection's journeys
 * relation; the collection screen then reloads on RESULT_OK. Other cases start it directly with
 * the collectionId and collectionTrips extras, to check a collection deleted in the meantime and
 * paging that recovers after a failed page.
 */
package com.galletor.traverous.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;


import com.galletor.traverous.AppTestCase;
import com.parse.ParseObject;
import com.parse.ParseSession;
import com.parse.ParseUser;
import com.traverous.R;

import app.model2.Announcement;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ChooseTravelogueActivityTest extends AppTestCase {

    /**
     * Finds the checkbox inside the list row that row() picks for this journey name.
     */
    private static CheckBox checkBox(ChooseTravelogueActivity activity, String journey) {
        return row(activity.findViewById(R.id.recycler_choose_trlg), journey).findViewById(R.id.check_choose_trip);
    }

    @Test
    public void addsAndRemovesTraveloguesOfTheCollection() throws Exception {
        ParseUser owner = signUp("Ana Lima");
        ParseObject coast = publishJourney("Coast ride", null);
        ParseObject hills = publishJourney("Hill walk", null);
        // A journey still marked syncing, saved straight to the server, must not be offered in the
        // list.
        ParseObject draft = new ParseObject("Journeys");
        draft.put("name", "Draft walk");
        draft.put("createdBy", owner);
        draft.put("state", "syncing");
        draft.save();
        // The collection starts with only the coast journey, so that one is ticked and the hill
        // journey is not.
        ParseObject collection = savedCollection("Summer trips", "Public", coast);
        ViewCollectionActivity view = openCollection(profileCollections(owner.getObjectId(), "Summer trips"), "Summer trips");
        // The add button gets its listener only once the collection has loaded, so clicking
        // earlier would do nothing.
        await("the add button", () -> view.findViewById(R.id.imgbtn_add_trips).hasOnClickListeners());

        view.findViewById(R.id.imgbtn_add_trips).performClick();
        ShadowActivity.IntentForResult started = shadowOf(view).getNextStartedActivityForResult();
        // The collection screen matches this request code when the result comes back.
        assertEquals(1000, started.requestCode);
        ChooseTravelogueActivity activity = Robolectric.buildActivity(ChooseTravelogueActivity.class, started.intent).setup().get();
        assertEquals("Choose Travelogues", text(activity, R.id.toolbar_title));
        await("the travelogues", () -> textOf(activity.findViewById(R.id.recycler_choose_trlg)).contains("Coast ride"));
        String list = textOf(activity.findViewById(R.id.recycler_choose_trlg));
        // The hill journey was published later but is listed first, so the list runs newest first.
        assertTrue(list.indexOf("Hill walk") < list.indexOf("Coast ride"));
        assertFalse(list.contains("Draft walk"));
        assertTrue(checkBox(activity, "Coast ride").isChecked());
        assertFalse(checkBox(activity, "Hill walk").isChecked());

        // Unticks the coast journey and ticks the hill journey, so after sending the relation must
        // hold only the hill journey.
        checkBox(activity, "Coast ride").performClick();
        checkBox(activity, "Hill walk").performClick();
        shadowOf(activity).clickMenuItem(R.id.action_send);
        await("the saved collection", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<ParseObject> kept = collection.getRelation("journeys").getQuery().find();
        assertEquals(1, kept.size());
        assertEquals(hills.getObjectId(), kept.get(0).getObjectId());

        // The result data is null; RESULT_OK alone makes the collection screen reload its
        // journeys.
        shadowOf(view).receiveResult(started.intent, Activity.RESULT_OK, null);
        await("the new travelogues", () -> textOf(view.findViewById(R.id.rec_colletion_trips)).contains("Hill walk"));
        assertFalse(textOf(view.findViewById(R.id.rec_colletion_trips)).contains("Coast ride"));
    }

    @Test
    public void aCollectionDeletedMeanwhileIsNotSaved() throws Exception {
        signUp("Ana Lima");
        publishJourney("Coast ride", null);
        ParseObject collection = savedCollection("Summer trips", "Public");
        // Starting the screen directly needs both extras; an empty list means no journey starts
        // ticked.
        Intent intent = new Intent(app(), ChooseTravelogueActivity.class)
                .putExtra("collectionId", collection.getObjectId()).putExtra("collectionTrips", new ArrayList<Announcement>());
        ChooseTravelogueActivity activity = Robolectric.buildActivity(ChooseTravelogueActivity.class, intent).setup().get();
        await("the travelogues", () -> textOf(activity.findViewById(R.id.recycler_choose_trlg)).contains("Coast ride"));
        // Deleted after the list has loaded, so the later send targets a collection that no longer
        // exists and must show the error while the screen stays open.
        collection.delete();

        checkBox(activity, "Coast ride").performClick();
        shadowOf(activity).clickMenuItem(R.id.action_send);
        await("the error", () -> "Error Occurred!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    /**
     * A page that fails (the session was revoked on the server, e.g. by a password change elsewhere) is asked for
     * again on the next scroll to the end, once the user is signed in again; its journeys are inserted at the end.
     */
    @Test
    public void aFailedPageIsAskedForAgainAndItsJourneysAreInserted() throws Exception {
        ParseUser owner = signUp("Ana Lima");
        // Eleven journeys give a first page of ten and a second page of one.
        for (int i = 1; i <= 11; i++) {
            publishJourney("Walk " + i, null);
        }
        ParseObject collection = savedCollection("Summer trips", "Public");
        Intent intent = new Intent(app(), ChooseTravelogueActivity.class)
                .putExtra("collectionId", collection.getObjectId()).putExtra("collectionTrips", new ArrayList<Announcement>());
        ChooseTravelogueActivity activity = Robolectric.buildActivity(ChooseTravelogueActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_choose_trlg);
        // The loading flag must be clear as well, or the next scroll could be ignored while the
        // first page is still in flight.
        await("the first page", () -> list.getAdapter().getItemCount() == 10 && !activity.loading);

        // Deleting the current session on the server makes the next page request fail, as a
        // revoked session would.
        bolts.Task<ParseSession> session = ParseSession.getCurrentSessionInBackground();
        session.waitForCompletion();
        session.getResult().delete();
        // Reaching the last of the ten rows asks for the next page.
        list.scrollToPosition(9);
        await("the failed page", () -> "Oops! Failed to load journeys.".equals(ShadowToast.getTextOfLatestToast()));

        // A new session lets the retried request succeed.
        ParseUser.logIn(owner.getUsername(), "secret");
        List<String> inserted = new ArrayList<>();
        // Records each insert as start+count, to prove the page arrives as an insert at the end
        // and not as a full refresh.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart + "+" + itemCount);
            }
        });
        // Scrolling away and back gives the scroll listener a new arrival at the end, and that
        // arrival triggers the retry.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.scrollToPosition(9);
        await("the next page", () -> list.getAdapter().getItemCount() == 11);
        // Exactly one insert, of one item, at position 10.
        assertEquals("[10+1]", inserted.toString());
        // The trailing newline keeps Walk 10 and Walk 11 from matching; Walk 1, the oldest, comes
        // last.
        assertTrue(textOf(item(list, 10)).contains("Walk 1\n"));
    }
}
