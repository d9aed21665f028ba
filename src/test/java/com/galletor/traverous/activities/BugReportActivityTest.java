/*
 * Covers the bug report screen: picking a screenshot from the gallery, describing the problem and
 * sending it from the menu. The gallery pick is answered with a MediaStore row the test inserts,
 * with or without a PNG written to that row's file. The outcome is checked on the Parse server as
 * a BugReport whose creator is the signed-up user, along with the last toast. A third case leaves
 * storage permission ungranted and the problem empty.
 */
package com.galletor.traverous.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.galletor.traverous.AppTestCase;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.traverous.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class BugReportActivityTest extends AppTestCase {

    /**
     * Built with an explicit intent and taken to the resumed state by setup().
     */
    private BugReportActivity open() {
        return Robolectric.buildActivity(BugReportActivity.class, new Intent(app(), BugReportActivity.class)).setup().get();
    }

    /** A picture in the device's gallery (MediaStore), as the picker returns it; without a picture: a row whose file is gone. */
    private static Uri galleryImage(Activity activity, boolean withPicture) throws Exception {
        // Inserting only creates the MediaStore row; no bytes exist on disk until a file is
        // written at the path the row reports.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, uniqueName("shot") + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (!withPicture) {
            return uri;
        }
        // The DATA column holds the file path assigned to the new row; the PNG is written there so
        // the returned uri can be opened and read.
        try (Cursor row = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            File file = new File(row.getString(0));
            // The folders of that path may not exist yet, and FileOutputStream fails when the
            // parent directory is missing.
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                // A small blank 64 by 48 image is enough, because the test only checks that the
                // upload produced a file URL.
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return uri;
    }

    private void attachAndSend(BugReportActivity activity, boolean withPicture, String problem) throws Exception {
        // Granted before the tap, so the screen opens the picker at once instead of asking for
        // permission.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.txt_add_feature).performClick();
        // The picker is started for a result. The test checks that it is a gallery pick and then
        // answers it with RESULT_OK and the image uri.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(galleryImage(activity, withPicture)));
        type(activity, R.id.edt_problem, problem);
        // Sending goes through the options menu item, not a view click.
        shadowOf(activity).clickMenuItem(R.id.action_send);
    }

    /** From the feedback list, a problem with a screenshot from the gallery is sent as a BugReport. */
    @Test
    public void sendsAReportWithAScreenshot() throws Exception {
        ParseUser me = signUp("Bea Bug");
        BugReportActivity activity = open();
        attachAndSend(activity, true, "The map freezes");

        // Saving runs in the background and the screen finishes only after the report is stored,
        // so finishing is the signal to query the server.
        await("the report", activity::isFinishing);
        ParseObject report = ParseQuery.getQuery("BugReport").whereEqualTo("creator", me).getFirst();
        assertEquals("The map freezes", report.getString("problem"));
        assertEquals("1.0", report.getString("appVersion"));
        // A non-null URL shows the screenshot was uploaded as a ParseFile and linked to the
        // report.
        assertNotNull(report.getParseFile("screenshot").getUrl());
        assertEquals("Report Sent!", ShadowToast.getTextOfLatestToast());
    }

    /** A screenshot that cannot be read fails its upload: the user is told and nothing is sent. */
    @Test
    public void unreadableScreenshotSendsNothing() throws Exception {
        ParseUser me = signUp("Ugo Upload");
        BugReportActivity activity = open();
        attachAndSend(activity, false, "Crash on start");

        // With no file behind the row, reading the image fails; the error toast is the only sign
        // that the attempt ended.
        await("the failed upload", () -> "Error Occurred!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // A count of zero for this user's reports proves nothing was saved without its screenshot.
        assertEquals(0, ParseQuery.getQuery("BugReport").whereEqualTo("creator", me).count());
    }

    /** Without storage permission the picker waits for it; an empty problem is not sent. */
    @Test
    public void asksForStorageFirstAndRefusesAnEmptyProblem() throws Exception {
        signUp("Eva Empty");
        BugReportActivity activity = open();
        // Without the permission, this tap requests it instead of starting the picker.
        activity.findViewById(R.id.txt_add_feature).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_send);

        // Robolectric records a permission request as a started activity with this action. No
        // second started activity follows, so no picker was opened.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The empty problem is refused before any upload, and the screen stays open.
        assertEquals("Please describe the problem.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
