/*
 * Exercises pinning media to a journey while it is being recorded. Camera photos and videos,
 * gallery images and a check-in at a searched place each become a row in the track's media table
 * and a marker on the map, and a pin can be deleted from its marker. record starts a recording,
 * feeds GPS fixes and keeps the map once its route shows them. pin opens the pin menu, started
 * pops the intent launched for a result, and receiveResult plays back the reply. The refusals
 * covered are a missing permission, no fix yet, a failed place search, unwritable storage and a
 * picked video with no path.
 */
package app.tracking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galletor.traverous.AppTestCase;
import com.galletor.traverous.activities.TrackingActivity;
import com.galletor.traverous.database.TrackContract;
import com.galletor.traverous.services.GPSService;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.material.chip.Chip;
import com.traverous.R;

import app.model2.Moment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PinMediaHandlerTest extends AppTestCase {

    /**
     * Set by record and used by every helper, so each test must call record first.
     */
    private TrackingActivity activity;
    /**
     * Filled by the map fragment's getMapAsync callback inside record, which waits until it is
     * non-null.
     */
    private GoogleMap map;

    /** The tracking screen recording a journey that has had this many GPS fixes. */
    private void record(int fixes) throws Exception {
        // Camera and storage are granted before the activity is built, so the pin options work
        // unless a test denies one again.
        GPSService service = gpsService();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(TrackingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.start_button).performClick();
        await("recording", () -> service.loggingState == GPSService.LOGGING);
        for (int i = 0; i < fixes; i++) {
            simulateFix(41.39 + i * 0.001, 2.17, i);
        }
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
        // With zero fixes there is no route, so only the map is awaited. Otherwise the first
        // polyline must hold one point per fix, which proves the fixes reached the screen.
        await("the route so far", () -> map != null && (fixes == 0
                || !map.getPolylines().isEmpty() && map.getPolylines().get(0).getPoints().size() == fixes));
    }

    private void pin(int option) {
        activity.findViewById(R.id.pin_media_button).performClick();
        // option is the view id of an entry in the menu opened by the first click.
        activity.findViewById(option).performClick();
    }

    private IntentForResult started() {
        // Each call consumes one recorded intent and returns null once nothing more was started
        // for a result.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private List<Marker> pinMarkers() {
        List<Marker> pins = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            // Only markers tagged with a Moment count as pins, which leaves out any other marker
            // the map shows.
            if (marker.getTag() instanceof Moment) pins.add(marker);
        }
        return pins;
    }

    /** "mime uri status activity" of each media row of the recorded track. */
    private List<String> mediaRows() {
        // The track id comes from the service's saved state, so this reads the current recording's
        // media. With no saved id it queries track -1.
        long trackId = PreferenceManager.getDefaultSharedPreferences(app()).getLong(GPSService.SERVICESTATE_TRACKID, -1);
        List<String> rows = new ArrayList<>();
        // Rows are sorted by _id so they come in the order the pins were made. A null column
        // prints as null in the joined string.
        try (Cursor c = app().getContentResolver().query(Uri.withAppendedPath(TrackContract.CONTENT_URI, trackId + "/media"),
                new String[]{"mime", "uri", "status", "activity"}, null, null, "_id ASC")) {
            while (c.moveToNext()) rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3));
        }
        return rows;
    }

    @Test
    public void pinsAPhotoAVideoGalleryImagesAndACheckinThenDeletesOne() throws Exception {
        record(2);
        // A camera activity is registered for ACTION_IMAGE_CAPTURE so the photo intent resolves to
        // a handler.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter captures = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        captures.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(camera, captures);

        pin(R.id.pin_photo);
        // The OK result carries no data, so the row's path has to come from the file the activity
        // chose before launching the camera.
        shadowOf(activity).receiveResult(started().intent, Activity.RESULT_OK, null);
        pin(R.id.pin_video);
        IntentForResult video = started();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.intent.getAction());
        shadowOf(activity).receiveResult(video.intent, Activity.RESULT_OK, null);

        pin(R.id.pin_gallery);
        chooseItem(0);
        // Two uris in one ClipData stand for a multiple selection, and both end up in a single
        // row.
        ClipData picked = ClipData.newRawUri("", Uri.parse("file:///sdcard/DCIM/beach.jpg"));
        picked.addItem(new ClipData.Item(Uri.parse("file:///sdcard/DCIM/dunes.jpg")));
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(activity).receiveResult(started().intent, Activity.RESULT_OK, result);

        pin(R.id.pin_checkin);
        MaterialDialog checkin = (MaterialDialog) ShadowDialog.getLatestDialog();
        View form = checkin.getCustomView();
        form.findViewById(R.id.btn_add_location).performClick();
        // The place search is answered with a place that holds only an id and a name.
        shadowOf(activity).receiveResult(started().intent, Activity.RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE,
                Place.builder().setId("pl7").setName("Cafe Central").build()));
        ((EditText) form.findViewById(R.id.txt_status)).setText("Coffee stop");
        ((Chip) form.findViewById(R.string.cuisine)).setChecked(true);
        // The positive button saves the check-in with the typed status and the checked chip.
        checkin.getActionButton(DialogAction.POSITIVE).performClick();

        await("four pins on the map", () -> pinMarkers().size() == 4);
        List<String> rows = mediaRows();
        // In these expected rows, the double space is an empty status and the trailing null is a
        // missing activity. Camera files are named with eight digits, an underscore and six more.
        assertTrue(rows.get(0), rows.get(0).matches("IMAGE .*/Pictures/Traverous/IMG_\\d{8}_\\d{6}\\.jpg  null"));
        assertTrue(rows.get(1), rows.get(1).matches("VIDEO .*/Pictures/Traverous/VID_\\d{8}_\\d{6}\\.mp4  null"));
        // Both gallery paths share one uri column, joined by __,__. The check-in row stores its
        // place id and name the same way, followed by its status text and the chip's label.
        assertEquals("IMAGE /sdcard/DCIM/beach.jpg__,__/sdcard/DCIM/dunes.jpg  null", rows.get(2));
        assertEquals("CHECKIN pl7__,__Cafe Central Coffee stop Cuisine", rows.get(3));

        // The fourth pin is the check-in, and its marker is titled with the place's name.
        Marker cafe = pinMarkers().get(3);
        assertEquals("Cafe Central", cafe.getTitle());
        map.clickMarker(cafe);
        activity.findViewById(R.id.action_delete_marker).performClick();
        // Deleting asks for confirmation. The row and the marker go only after the positive
        // answer.
        press(DialogAction.POSITIVE);
        await("the check-in deleted", () -> mediaRows().size() == 3);
        assertEquals(3, pinMarkers().size());
    }

    @Test
    public void aCheckinWithoutAPlaceIsRefused() throws Exception {
        record(1);
        pin(R.id.pin_checkin);
        MaterialDialog checkin = (MaterialDialog) ShadowDialog.getLatestDialog();
        View form = checkin.getCustomView();
        form.findViewById(R.id.btn_add_location).performClick();
        // Result code 2 is neither RESULT_OK (-1) nor RESULT_CANCELED (0), and the status reports
        // a network error, so no place is set.
        shadowOf(activity).receiveResult(started().intent, 2, new Intent().putExtra(Autocomplete.EXTRA_STATUS,
                new Status(CommonStatusCodes.NETWORK_ERROR)));
        checkin.getActionButton(DialogAction.POSITIVE).performClick();

        // Without a place the form shows its location error and stays open. After the looper runs,
        // still no row exists.
        assertEquals(View.VISIBLE, form.findViewById(R.id.textlocationerror).getVisibility());
        assertTrue(checkin.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, mediaRows().size());
    }

    @Test
    public void noPinWithoutCameraPermissionOrBeforeTheFirstFix() throws Exception {
        // No fixes are fed, so the later video pin has no position to attach to.
        record(0);
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        pin(R.id.pin_photo);
        // With the camera denied, the photo pin asks for storage and camera together under code
        // 4000.
        assertEquals(4000, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Robolectric records the permission prompt as an intent started for a result. Nothing is
        // started after it, so the camera never opened.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started().intent.getAction());
        assertNull(started());

        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        pin(R.id.pin_video);
        // The video result arrives with the camera granted, but with no fix the pin is refused
        // with a toast and no row is written.
        shadowOf(activity).receiveResult(started().intent, Activity.RESULT_OK, null);
        await("the no-fix message", () -> app().getString(R.string.tracking_pin_no_fix).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, mediaRows().size());
    }

    @Test
    public void closingThePinBarWithDoneDeletesNothing() throws Exception {
        record(1);
        long trackId = PreferenceManager.getDefaultSharedPreferences(app()).getLong(GPSService.SERVICESTATE_TRACKID, -1);
        // pinMedia stores an image pin for the recording directly, without going through the
        // camera flow.
        pinMedia(trackId, 0, "IMAGE", "/sdcard/Pictures/Traverous/IMG_1.jpg");
        await("the pin", () -> pinMarkers().size() == 1);
        // Kept to prove that closing the action bar opens no new dialog.
        Dialog before = ShadowDialog.getLatestDialog();

        map.clickMarker(pinMarkers().get(0));
        // Done closes the marker's action mode without the delete question, so the row and the
        // marker stay.
        activity.findViewById(R.id.action_mode_close_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame("no delete question", before, ShadowDialog.getLatestDialog());
        assertEquals(1, mediaRows().size());
        assertEquals(1, pinMarkers().size());
    }

    @Test
    public void noPinFromAPhotoWithoutStorageNorFromAPickedVideoWithoutAPath() throws Exception {
        record(1);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter captures = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        captures.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(camera, captures);
        // The media folder's name is taken by a link to storage that is gone, so the folder cannot be made.
        Files.createSymbolicLink(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Traverous").toPath(), new File(app().getCacheDir(), "unmounted").toPath());

        pin(R.id.pin_photo);
        assertEquals("Not Enough Space", ShadowToast.getTextOfLatestToast());
        // The photo pin stops before any intent is started, because it has no file to write to.
        assertNull("no camera without a file to write", started());

        // A video picked from a provider that answers no row for it.
        pin(R.id.pin_gallery);
        // Item 1 of the gallery choice is taken for a video here. The idle below lets any pending
        // save run before the table is checked.
        chooseItem(1);
        shadowOf(activity).receiveResult(started().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.example.cloud/video/7")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, mediaRows().size());
    }
}
