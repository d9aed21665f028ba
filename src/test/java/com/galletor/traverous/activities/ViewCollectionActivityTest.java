package com.galletor.traverous.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.galletor.traverous.AppTestCase;
import com.google.android.material.tabs.TabLayout;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.traverous.R;

import java.text.SimpleDateFormat;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

public class ViewCollectionActivityTest extends AppTestCase {

    /** A collection of the current user saved with the fields CreateCollectionActivity writes, holding the journeys. */
    public static ParseObject savedCollection(String title, String privacyMode, ParseObject... journeys) throws ParseException {
        ParseFile image = new ParseFile("feature.jpg", new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        image.save();
        ParseObject collection = new ParseObject("Collection");
        collection.put("title", title);
        collection.put("belongsTo", ParseUser.getCurrentUser());
        collection.put("privacyMode", privacyMode);
        collection.put("location", new ParseGeoPoint(38.72, -9.14));
        collection.put("locationName", "Lisbon");
        collection.put("googlePlaceId", "geocoder:38.72,-9.14");
        collection.put("featureImage", image);
        for (ParseObject journey : journeys) {
            collection.getRelation("journeys").add(journey);
        }
        collection.save();
        return collection;
    }

    /** The shown list row whose text holds the given text. */
    public static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (textOf(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text + " in " + textOf(list));
    }

    /** The user's profile opened as MoreFragment or a user link opens it, on its COLLECTIONS tab once that shows the text. */
    public static ActivityController<ProfileActivity> profileCollections(String userId, String shown) {
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent().putExtra("parseUserId", userId)).setup();
        await("the profile", () -> profile.get().findViewById(R.id.rec_user_collections) != null);
        ((TabLayout) profile.get().findViewById(R.id.tabs_profile)).getTabAt(1).select();
        await("the collections", () -> textOf(profile.get().findViewById(R.id.rec_user_collections)).contains(shown));
        return profile;
    }

    /**
     * Taps the collection's card and opens the screen it starts, stopping the profile behind it as Android does.
     * Robolectric runs no activity scene transition, so the window's shared-element enter transition is played as
     * the platform's EnterTransitionCoordinator plays it.
     */
    public static ViewCollectionActivity openCollection(ActivityController<ProfileActivity> profile, String title) {
        row(profile.get().findViewById(R.id.rec_user_collections), title).performClick();
        ShadowActivity.IntentForResult started = shadowOf(profile.get()).getNextStartedActivityForResult();
        profile.pause();
        ViewCollectionActivity activity = Robolectric.buildActivity(ViewCollectionActivity.class, started.intent).setup().get();
        profile.stop();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        TransitionManager.beginDelayedTransition(decor, activity.getWindow().getSharedElementEnterTransition());
        decor.requestLayout();
        await("the travelogue list", () -> ((RecyclerView) activity.findViewById(R.id.rec_colletion_trips)).getAdapter() != null);
        return activity;
    }

    /** Taps an entry of the collection's settings menu (owner only). */
    public static void settings(ViewCollectionActivity activity, int itemId) {
        await("the owner's buttons", () -> activity.findViewById(R.id.imgbtn_collection_settings).hasOnClickListeners());
        activity.findViewById(R.id.imgbtn_collection_settings).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0);
    }

    @Test
    public void showsTheCollectionsTraveloguesAndOpensOne() throws Exception {
        ParseUser owner = signUp("Ana Lima");
        ParseObject coast = publishJourney("Coast ride", null);
        ParseObject hills = publishJourney("Hill walk", null);
        savedCollection("Summer trips", "Public", coast, hills);

        ViewCollectionActivity activity = openCollection(profileCollections(owner.getObjectId(), "Summer trips"), "Summer trips");
        await("the travelogues", () -> textOf(activity.findViewById(R.id.rec_colletion_trips)).contains("Coast ride"));
        String trips = textOf(activity.findViewById(R.id.rec_colletion_trips));
        String date = new SimpleDateFormat("MMM d, yyyy").format(coast.getDate("startDate"));
        assertEquals("Hill walk\n" + date + "\n1h 2m\n12 Km\nCoast ride\n" + date + "\n1h 2m\n12 Km\n", trips);
        assertEquals("Summer\ntrips", text(activity, R.id.txt_vcollection_name));
        assertEquals("Lisbon", text(activity, R.id.txt_vcollection_location));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgbtn_add_trips).getVisibility());

        row(activity.findViewById(R.id.rec_colletion_trips), "Coast ride").performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewJourneyActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(coast.getObjectId(), open.getStringExtra("journeyId"));
    }

    @Test
    public void deletesTheCollectionFromItsSettings() throws Exception {
        ParseUser owner = signUp("Ana Lima");
        ParseObject collection = savedCollection("Old trips", "Private");
        ActivityController<ProfileActivity> profile = profileCollections(owner.getObjectId(), "Old trips");
        ViewCollectionActivity activity = openCollection(profile, "Old trips");

        settings(activity, R.id.action_delete);
        press(DialogAction.POSITIVE);
        await("the deletion", activity::isFinishing);
        assertEquals(0, ParseQuery.getQuery("Collection").whereEqualTo("objectId", collection.getObjectId()).count());

        profile.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Create new collection\n", textOf(profile.get().findViewById(R.id.rec_user_collections)));
    }
}
