/*
 * Opens the share dialog with the extras a journey's share button gives it and checks each way
 * out: copying the link, sending it to WhatsApp, the Facebook share failing, and the download. The
 * expected links carry the journey id as utm_medium and the channel as utm_source. The download
 * entry is hidden on someone else's journey; on one's own it asks for storage permission before
 * starting DownloadService, and refuses a video whose URL is the string "null".
 */
package com.galletor.traverous.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.galletor.traverous.AppTestCase;
import com.galletor.traverous.services.DownloadService;
import com.traverous.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ShareDialogActivityTest extends AppTestCase {

    /** As a journey's share button opens it (FeedRecyclerAdapter, JourneyFeedAdapter). */
    private static ShareDialogActivity open(String videoUrl, boolean own) {
        return Robolectric.buildActivity(ShareDialogActivity.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ShareDialogActivity.class)
                .putExtra("journeyUrl", videoUrl).putExtra("journeyName", "Sintra hike")
                .putExtra("journeyId", "sintra01").putExtra("ownJourney", own)).setup().get();
    }

    @Test
    public void sharesTheJourneyLink() throws Exception {
        signUp("Ana Lima");
        ShareDialogActivity activity = open("http://127.0.0.1:9/sintra.mp4", false);
        // Not the user's own journey, so the download entry is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.view_share_download).getVisibility());

        // Copy link puts the web link on the clipboard and shows a toast.
        activity.findViewById(R.id.view_share_copylink).performClick();
        assertEquals("https://travelogues.example/travelogues/sintra01?utm_source=web&utm_medium=sintra01",
                ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        assertEquals("Copied!", ShadowToast.getTextOfLatestToast());

        // The WhatsApp intent is bound to its package and carries the journey name before the
        // link.
        activity.findViewById(R.id.view_share_whatsapp).performClick();
        Intent whatsapp = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals("Sintra hike: https://travelogues.example/travelogues/sintra01?utm_source=whatsapp&utm_medium=sintra01",
                whatsapp.getStringExtra(Intent.EXTRA_TEXT));

        // Not linked to Facebook: the link is asked for, and Facebook cannot be reached here.
        activity.findViewById(R.id.view_share_facebook).performClick();
        // Idling the main looper lets the failure reach the screen and show its toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.share_facebook_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadAsksForStorageFirstAndNeedsARenderedVideo() throws Exception {
        signUp("Ana Lima");
        ShareDialogActivity activity = open("http://127.0.0.1:9/sintra.mp4", true);
        activity.findViewById(R.id.view_share_download).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // This request code must come back unchanged in onRequestPermissionsResult below.
        assertEquals(1000, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // Nothing is downloaded until the user answers.
        assertNull(shadowOf(activity).getNextStartedService());

        // Granted in the shadow app and in the result array alike, so a check of either passes.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(1000, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent download = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/sintra.mp4", download.getStringExtra("journeyUrl"));
        assertEquals("Sintra hike", download.getStringExtra("journeyName"));

        // A journey URL of "null" counts as a video not yet rendered: a toast and no service.
        ShareDialogActivity notRendered = open("null", true);
        notRendered.findViewById(R.id.view_share_download).performClick();
        assertEquals("Video is not ready yet!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(notRendered).getNextStartedService());
    }
}
