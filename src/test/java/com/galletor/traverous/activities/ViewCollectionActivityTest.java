/*
 * Robolectric tests of the collection screen, reached from a profile's list of collections. The
 * tests check that it lists the saved travelogues and opens one, that it deletes the collection
 * through its settings menu and dialog, and that it reloads its list after the travelogue chooser
 * returns. Each test signs up a user, stores journeys and a collection, and then opens the screen
 * through the profile rather than with a bare intent. Assertions read the rendered text of the
 * views, so they depend on each row's text and on the order in which rows are bound.
 */
package com.galletor.traverous.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.galletor.traverous.AppTestCase;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.traverous.R;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class ViewCollectionActivityTest extends AppTestCase {

    @Test
    public void showsTheCollectionsTraveloguesAndOpensOne() throws Exception {
        ParseUser owner = signUp("Ana Lima");
        ParseObject coast = publishJourney("Coast ride", null);
        ParseObject hills = publishJourney("Hill walk", null);
        savedCollection("Summer trips", "Public", coast, hills);

        ViewCollectionActivity activity = openCollection(profileCollections(owner.getObjectId(), "Summer trips"), "Summer trips");
        // The list fills asynchronously, so the test waits for one known title before reading the
        // whole text once.
        await("the travelogues", () -> textOf(activity.findViewById(R.id.rec_colletion_trips)).contains("Coast ride"));
        String trips = textOf(activity.findViewById(R.id.rec_colletion_trips));
        String date = new SimpleDateFormat("MMM d, yyyy").format(coast.getDate("startDate"));
        // Rows come in the reverse of the order the journeys were added to the collection, so
        // "Hill walk" is first. Each row reads title, start date, duration and distance.
        assertEquals("Hill walk\n" + date + "\n1h 2m\n12 Km\nCoast ride\n" + date + "\n1h 2m\n12 Km\n", trips);
        // The name is shown over two lines, so the expected text has a line break where the name
        // has a space.
        assertEquals("Summer\ntrips", text(activity, R.id.txt_vcollection_name));
        assertEquals("Lisbon", text(activity, R.id.txt_vcollection_location));
        // The add button is shown to the signed-up user who saved this collection.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgbtn_add_trips).getVisibility());

        row(activity.findViewById(R.id.rec_colletion_trips), "Coast ride").performClick();
        // Tapping a row starts the journey screen with the tapped journey's object id as its
        // extra.
        assertEquals(coast.getObjectId(), started(activity, ViewJourneyActivity.class).getStringExtra("journeyId"));
    }

    @Test
    public void deletesTheCollectionFromItsSettings() throws Exception {
        ParseUser owner = signUp("Ana Lima");
        ParseObject collection = savedCollection("Old trips", "Private");
        ActivityController<ProfileActivity> profile = profileCollections(owner.getObjectId(), "Old trips");
        ViewCollectionActivity activity = openCollection(profile, "Old trips");

        settings(activity, R.id.action_delete);
        press(DialogAction.POSITIVE);
        // Deletion ends by finishing the screen. The server count then shows the row is gone from
        // storage, not just hidden.
        await("the deletion", activity::isFinishing);
        assertEquals(0, ParseQuery.getQuery("Collection").whereEqualTo("objectId", collection.getObjectId()).count());

        // Restarting and resuming the profile makes it load its collections again. Idling the main
        // looper for a second lets that load finish, after which only the create entry is left.
        profile.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Create new collection\n", textOf(profile.get().findViewById(R.id.rec_user_collections)));
    }

    /** Back from choosing travelogues, the reloaded travelogues are inserted into the emptied list. */
    @Test
    public void theReloadedTraveloguesAreInsertedIntoTheList() throws Exception {
        ParseUser owner = signUp("Ana Lima");
        ParseObject coast = publishJourney("Coast ride", null);
        ParseObject hills = publishJourney("Hill walk", null);
        savedCollection("Summer trips", "Public", coast, hills);
        ViewCollectionActivity activity = openCollection(profileCollections(owner.getObjectId(), "Summer trips"), "Summer trips");
        // Waiting for the listener makes sure the click below reaches the button's handler and
        // does not hit a view that has no listener yet.
        await("the add button", () -> activity.findViewById(R.id.imgbtn_add_trips).hasOnClickListeners());
        activity.findViewById(R.id.imgbtn_add_trips).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();

        RecyclerView list = activity.findViewById(R.id.rec_colletion_trips);
        List<String> inserted = new ArrayList<>();
        // The observer is registered after the chooser started and before its result arrives, so
        // it records only insertions made by the reload.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart + "+" + itemCount);
            }
        });
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        // Waiting on the loading flag as well as on the text keeps the assertion from running
        // while a reload is still under way.
        await("the reloaded travelogues", () -> !activity.loading && textOf(list).contains("Coast ride"));
        // One event of two items at position 0 means the emptied list got both travelogues in a
        // single range insertion, not one by one.
        assertEquals("[0+2]", inserted.toString());
    }
}
