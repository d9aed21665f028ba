/*
 * Tests creating and editing a collection. New collections are started from the profile's
 * collections list, and edits from a collection's settings menu. The screen is built from the
 * intent its caller started, and its place and image pickers are answered as activity results. The
 * stored Collection row, owned through belongsTo, is checked on the server along with what the
 * calling screen then shows. Further cases cover the storage permission, a missing title or image,
 * and an image that cannot be uploaded.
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
import android.widget.Switch;

import com.galletor.traverous.AppTestCase;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.traverous.R;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class CreateCollectionActivityTest extends AppTestCase {

    /** Opens the screen with the intent that the caller sent. */
    private static CreateCollectionActivity open(Activity caller) {
        // Consumes the caller's next started intent, so the caller must have started this screen
        // just before the call.
        return Robolectric.buildActivity(CreateCollectionActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    /** Answers the picker that the screen started, as the user's pick does. */
    private static void pick(Activity activity, Intent data) {
        // Consumes the screen's latest request for a result; answering it with RESULT_OK delivers
        // the chosen place or image.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, data);
    }

    private static ParseObject collectionOf(ParseUser owner) throws Exception {
        // getFirst throws when the owner has no collection, which fails the test.
        return ParseQuery.getQuery("Collection").whereEqualTo("belongsTo", owner).getFirst();
    }

    @Test
    public void createsAPrivateCollectionWithAPlaceAndAFeatureImage() throws Exception {
        ParseUser owner = signUp("Ana Lima");
        // Granted up front, so the feature-image tap opens the picker instead of asking for
        // permission.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<ProfileActivity> profile = profileCollections(owner.getObjectId(), "Create new collection");
        // This tap on the profile screen starts the create screen, which open() then builds from
        // the started intent.
        profile.get().findViewById(R.id.layout_dash).performClick();
        CreateCollectionActivity activity = open(profile.get());

        type(activity, R.id.edt_collection_name, "Alps 2024");
        // The switch starts unchecked, which is public, so one tap makes the collection private.
        activity.findViewById(R.id.swt_privacy).performClick();
        activity.findViewById(R.id.btn_add_location).performClick();
        // The place result carries an id, a name and coordinates; the saved row stores them as
        // googlePlaceId, locationName and a geo point.
        pick(activity, new Intent().putExtra(Autocomplete.EXTRA_PLACE, Place.builder().setId("geocoder:45.92,6.87")
                .setName("Chamonix").setLatLng(new LatLng(45.92, 6.87)).build()));
        activity.findViewById(R.id.txt_add_feature).performClick();
        // The image goes through the gallery, so the pick returns a MediaStore uri like a device
        // would.
        pick(activity, new Intent().setData(addToGallery(photo("alps.jpg"), 1, System.currentTimeMillis(), 0)));
        activity.findViewById(R.id.btn_create_collection).performClick();

        await("the saved collection", activity::isFinishing);
        ParseObject saved = collectionOf(owner);
        assertEquals("Alps 2024", saved.getString("title"));
        assertEquals("Private", saved.getString("privacyMode"));
        assertEquals("Chamonix", saved.getString("locationName"));
        assertEquals("geocoder:45.92,6.87", saved.getString("googlePlaceId"));
        // Compared with a tolerance, because the geo point holds doubles.
        assertEquals(45.92, saved.getParseGeoPoint("location").getLatitude(), 1e-9);
        assertTrue(saved.getParseFile("featureImage").getData().length > 0);

        // Lets the profile's list refresh after the create screen has finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The new collection is listed before the create tile, which stays last.
        assertEquals("Alps 2024\nChamonix\nCreate new collection\n", textOf(profile.get().findViewById(R.id.rec_user_collections)));
    }

    @Test
    public void updatesTheCollectionFromItsSettingsKeepingItsImage() throws Exception {
        ParseUser owner = signUp("Ana Lima");
        // The stored image's file name, used to show that an edit without a new image keeps the
        // same file.
        String image = savedCollection("Summer trips", "Public").getParseFile("featureImage").getName();
        ViewCollectionActivity collection = openCollection(profileCollections(owner.getObjectId(), "Summer trips"), "Summer trips");
        // The settings menu's edit item starts the screen filled in from the collection.
        settings(collection, R.id.action_edit);
        CreateCollectionActivity activity = open(collection);
        assertEquals("Summer trips", text(activity, R.id.edt_collection_name));
        assertEquals("Lisbon", text(activity, R.id.btn_add_location));
        // An unchecked switch is the public state the collection was saved with.
        assertFalse(((Switch) activity.findViewById(R.id.swt_privacy)).isChecked());

        type(activity, R.id.edt_collection_name, "Winter trips");
        activity.findViewById(R.id.swt_privacy).performClick();
        activity.findViewById(R.id.btn_create_collection).performClick();

        await("the update", activity::isFinishing);
        ParseObject saved = collectionOf(owner);
        assertEquals("Winter trips", saved.getString("title"));
        assertEquals("Private", saved.getString("privacyMode"));
        assertEquals("Lisbon", saved.getString("locationName"));
        assertEquals(image, saved.getParseFile("featureImage").getName());
        // The collection screen shows the new title at once, split across lines.
        assertEquals("Winter\ntrips", text(collection, R.id.txt_vcollection_name));
    }

    @Test
    public void asksForStorageAndRefusesAMissingTitleOrImage() throws Exception {
        ParseUser owner = signUp("Ana Lima");
        // Built without an intent, so the screen is in create mode with nothing filled in.
        CreateCollectionActivity activity = Robolectric.buildActivity(CreateCollectionActivity.class).setup().get();
        activity.findViewById(R.id.txt_add_feature).performClick();
        // Without the permission, the tap only requests it, with code 1000, and no picker follows.
        assertEquals(1000, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.btn_create_collection).performClick();
        // With neither a title nor an image, the create tap is refused before any save.
        assertEquals("Please add title and feature image.", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.edt_collection_name, "Alps 2024");
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.txt_add_feature).performClick();
        // A plain file uri from disk is also accepted as a pick.
        pick(activity, new Intent().setData(Uri.fromFile(photo("alps.jpg"))));
        // Removing the picked image leaves only the title, which is still refused.
        activity.findViewById(R.id.layout_remove_feature).performClick();
        activity.findViewById(R.id.btn_create_collection).performClick();
        assertEquals("Please add title and feature image.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ParseQuery.getQuery("Collection").whereEqualTo("belongsTo", owner).count());
    }

    @Test
    public void aFailedImageUploadSavesNothing() throws Exception {
        ParseUser owner = signUp("Ana Lima");
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CreateCollectionActivity activity = Robolectric.buildActivity(CreateCollectionActivity.class).setup().get();
        type(activity, R.id.edt_collection_name, "Alps 2024");
        activity.findViewById(R.id.txt_add_feature).performClick();
        // The file does not exist, so reading it for upload fails.
        pick(activity, new Intent().setData(Uri.fromFile(new File(app().getFilesDir(), "gone.jpg"))));
        activity.findViewById(R.id.btn_create_collection).performClick();

        await("the failure", () -> "Error Occurred!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // Nothing is saved when the image upload fails.
        assertEquals(0, ParseQuery.getQuery("Collection").whereEqualTo("belongsTo", owner).count());
    }
}
