/*
 * Robolectric tests of ScrollingActivity, the screen that reviews a recorded track before it is
 * published, saved as a draft or discarded. Each test records a track, opens the review for its id
 * and steers the chain of MaterialDialogs with press. On Upload a profile-picture prompt comes
 * first, then the privacy dialog, then a published dialog. Results are read back from the local
 * track content provider by row URI and from the server's Journeys rows.
 */
package com.galletor.traverous.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galletor.traverous.AppTestCase;
import com.galletor.traverous.database.TrackContract;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.traverous.R;

import java.time.Duration;

import org.junit.Test;
import java.util.TimeZone;

import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class ScrollingActivityTest extends AppTestCase {

    private static GoogleMap map(ScrollingActivity activity) {
        // A one-element array lets the asynchronous callback store the map from inside the lambda.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapOverview))
                .getMapAsync(m -> map[0] = m);
        // The callback may arrive later, so the map is awaited.
        await("the map", () -> map[0] != null);
        return map[0];
    }

    private static Uri row(long trackId) {
        // Content URI of one track row, used with column to read its fields.
        return ContentUris.withAppendedId(TrackContract.CONTENT_URI, trackId);
    }

    /** Fills the details as a user does and taps Upload; the first dialog (profile prompt) is then showing. */
    private ScrollingActivity submit(long trackId) {
        ScrollingActivity activity = review(trackId);
        type(activity, R.id.edt_title, "Alfama walk");
        typeAddresses(activity, "Alfama", "Belém");
        // The title and both addresses are filled first, since submitting without addresses is
        // refused.
        tapTab(activity, R.id.navigation_submit);
        return activity;
    }

    @Test
    public void reviewsTheRecordedJourney() throws Exception {
        signUp("Rui Costa");
        long trackId = recordTrack("Alfama walk", 5);
        pinMedia(trackId, 2, "IMAGE", "/sdcard/Pictures/Traverous/IMG_1.jpg");
        ScrollingActivity activity = review(trackId);

        GoogleMap map = map(activity);
        assertEquals(2, map.getPolylines().size());
        assertEquals(3, map.getMarkers().size());
        assertEquals("Alfama walk", text(activity, R.id.edt_title));
        // Opening the review keeps the track a draft and stores a simplified polyline on its row.
        assertEquals("draft", column(row(trackId), "state"));
        assertNotNull(column(row(trackId), "simplifiedPolyline"));
    }

    @Test
    public void publishesTheJourney() throws Exception {
        ParseUser me = signUp("Rui Costa");
        long trackId = recordTrack("Walk", 6);
        ScrollingActivity activity = submit(trackId);
        // NEGATIVE declines the profile-picture prompt, and the privacy dialog follows.
        press(DialogAction.NEGATIVE);
        // Spinner position 1 selects Private, as the privacy assert below confirms.
        MaterialDialog privacy = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((Spinner) privacy.getCustomView().findViewById(R.id.spinner_privacy)).setSelection(1);
        press(DialogAction.POSITIVE);
        // The row turns to syncing once the journey is on the server, so that state marks the
        // published dialog being up.
        await("the published dialog", () -> "syncing".equals(column(row(trackId), "state")));

        // parseobjectid links the local row to the server journey.
        ParseObject journey = ParseQuery.getQuery("Journeys").get(column(row(trackId), "parseobjectid"));
        assertEquals("Alfama walk", journey.getString("name"));
        assertEquals("Private", journey.getString("privacyMode"));
        assertEquals("Belém", journey.getString("finishAddress"));
        assertEquals(me.getObjectId(), journey.getParseUser("createdBy").getObjectId());
        // Exactly one sync was requested for the Traverous account and the track authority.
        assertEquals(1, ShadowContentResolver.getStatus(new Account("Traverous", "com.galletor.traverous.journeysync"),
                TrackContract.AUTHORITY).syncRequests);
        // Confirming the published dialog closes the screen.
        press(DialogAction.POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void asksForAProfilePictureBeforeTheFirstPublish() throws Exception {
        signUp("Rui Costa");
        ScrollingActivity activity = submit(recordTrack("Walk", 4));
        // Accepting the prompt starts a picker, and the gallery answer then uploads the picture.
        press(DialogAction.POSITIVE);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        Uri photo = addToGallery(photo("me.jpg"), 1, 0, 0);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        await("the profile picture", () -> "Successfully Uploaded!".equals(ShadowToast.getTextOfLatestToast()));

        ParseUser.getCurrentUser().fetch();
        assertNotNull(ParseUser.getCurrentUser().getParseFile("profilePic").getUrl());
        // With a picture set, Upload now skips the prompt and goes straight to the privacy dialog.
        tapTab(activity, R.id.navigation_submit);
        assertNotNull(((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.spinner_privacy));
    }

    @Test
    public void savesADraft() throws Exception {
        signUp("Rui Costa");
        long draft = recordTrack("Walk", 4);
        ScrollingActivity activity = review(draft);
        shadowOf(activity).clickMenuItem(R.id.action_save_draft);
        // Confirming the save dialog finishes the screen and leaves the row a draft.
        press(DialogAction.POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals("draft", column(row(draft), "state"));
        assertEquals("QUbkp9Dn2n", PreferenceManager.getDefaultSharedPreferences(app()).getString("TRACK_MUSIC_ID", null));
    }

    @Test
    public void discardsARecording() throws Exception {
        signUp("Rui Costa");
        long discarded = recordTrack("Oops", 4);
        long media = pinMedia(discarded, 1, "IMAGE", "/sdcard/a.jpg");
        ScrollingActivity activity = review(discarded);
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        press(DialogAction.POSITIVE);
        assertTrue(activity.isFinishing());
        // Null columns show that the track row, its segments and its pinned media row are all
        // deleted.
        assertNull(column(row(discarded), "state"));
        assertNull(column(Uri.withAppendedPath(row(discarded), "segments"), "_id"));
        assertNull(column(ContentUris.withAppendedId(com.galletor.traverous.database.MediaContract.CONTENT_URI, media), "_id"));
    }

    @Test
    public void refusesToSubmitWithoutAddressesOrOffline() throws Exception {
        signUp("Rui Costa");
        long trackId = recordTrack("Walk", 4);
        ScrollingActivity activity = review(trackId);
        tapTab(activity, R.id.navigation_submit);
        // Submitting with no addresses only shows a toast and leaves the details open.
        assertEquals("Please fill are necessary* fields", ShadowToast.getTextOfLatestToast());
        assertNotNull(activity.findViewById(R.id.edt_title));

        // With no active network, the next submit shows a retry dialog and uploads nothing.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        typeAddresses(activity, "Alfama", "Belém");
        tapTab(activity, R.id.navigation_submit);
        MaterialDialog retry = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(retry.getContentView().getText().toString().contains(app().getString(R.string.no_internet)));
        assertNull(column(row(trackId), "parseobjectid"));
    }

    @Test
    public void publishesFromAPhoneOnMobileDataWithoutWifiWithTodaysZoneOffset() throws Exception {
        // The default zone is saved and restored in finally, so later tests keep the original
        // zone.
        TimeZone zone = TimeZone.getDefault();
        // Singapore is 8 hours ahead of UTC today; in 1970 it was 7.5.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Singapore"));
        try {
            ShadowConnectivityManager network = shadowOf(app().getSystemService(ConnectivityManager.class));
            // A connected mobile network, with the wifi network removed.
            network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_MOBILE, 0, true, true));
            network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
            signUp("Rui Costa");
            long trackId = recordTrack("Walk", 4);
            ScrollingActivity activity = submit(trackId);
            // Declines the profile prompt, then publishes with the privacy spinner as it opens.
            press(DialogAction.NEGATIVE);
            press(DialogAction.POSITIVE);
            await("the published dialog", () -> "syncing".equals(column(row(trackId), "state")));
            press(DialogAction.POSITIVE);
            assertTrue(activity.isFinishing());
            ParseObject journey = ParseQuery.getQuery("Journeys").get(column(row(trackId), "parseobjectid"));
            // The zero tolerance requires exactly 8.0, the offset at the time of publishing.
            assertEquals(8.0, journey.getDouble("timeZoneOffset"), 0);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** After a refused upload the details stay on screen, and the activity types chosen there are shown. */
    @Test
    public void choosesActivityTypesAfterARefusedUpload() throws Exception {
        signUp("Rui Costa");
        ScrollingActivity activity = submit(recordTrack("Walk", 4));
        // The first NEGATIVE declines the profile prompt and the second cancels the privacy
        // dialog, so nothing is uploaded.
        press(DialogAction.NEGATIVE);
        press(DialogAction.NEGATIVE);

        activity.findViewById(R.id.btn_choose_activities).performClick();
        // The intent that launched ActivitiesDialogActivity is run as a separate activity, and its
        // result is passed back by hand.
        Intent intent = started(activity, ActivitiesDialogActivity.class);
        ActivitiesDialogActivity dialog = Robolectric.buildActivity(ActivitiesDialogActivity.class, intent).setup().get();
        // The choice views use string resource ids as their view ids.
        dialog.findViewById(R.string.hiking).performClick();
        dialog.findViewById(R.id.btn_done).performClick();
        // Lets delayed work after Done run for 500 ms before the result is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        shadowOf(activity).receiveResult(intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        ViewGroup chips = activity.findViewById(R.id.chip_group_activities);
        // The chosen type appears as the first chip.
        assertEquals("Hiking", ((TextView) chips.getChildAt(0)).getText().toString());
    }
}
