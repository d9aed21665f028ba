/*
 * Exercises the details step of posting a recorded journey. A local track is recorded and opened
 * for review, a title and a description are typed, and start and end addresses are filled from the
 * suggestion buttons. A feature image is picked through a pick intent, and the track's
 * content-provider row is then read to see what was stored. The DeviceGeocoder shadow answers from
 * a static list, so geocodesTo must run before each suggestion click. The second test detaches and
 * reattaches the fragment to make sure a rebuilt view still wires the suggestion buttons.
 */
package app.journey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.location.Address;
import android.net.Uri;
import android.widget.EditText;

import com.galletor.traverous.AppTestCase;
import com.galletor.traverous.activities.ScrollingActivity;
import com.galletor.traverous.database.TrackContract;
import com.traverous.R;

import java.util.Collections;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

public class JourneyDetailsFragmentTest extends AppTestCase {

    /** The device's geocoder answers with this district of Lisbon. */
    private static void geocodesTo(String district) {
        // Only the locality and the country are set; the tests expect the address field to receive
        // the locality alone, for example "Alfama".
        Address address = new Address(Locale.US);
        address.setLocality(district);
        address.setCountryName("Portugal");
        // This static answer stays in place until it is replaced, so each suggestion click gets
        // whatever geocodesTo set last.
        DeviceGeocoder.answer = Collections.singletonList(address);
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void editsTheJourneyDetails() throws Exception {
        signUp("Rui Costa");
        long trackId = recordTrack("Walk", 5);
        ScrollingActivity activity = review(trackId);
        type(activity, R.id.edt_title, "Tram 28");
        type(activity, R.id.edt_desc, "Up the hill #tram #lisbon");
        geocodesTo("Alfama");
        activity.findViewById(R.id.edt_startaddress).requestFocus();
        activity.findViewById(R.id.btn_suggest_start_address).performClick();
        EditText start = activity.findViewById(R.id.edt_startaddress);
        // The suggestion arrives asynchronously, so the test waits for a non-empty field instead
        // of reading it straight after the click.
        await("the start suggestion", () -> start.getText().length() > 0);
        geocodesTo("Belém");
        activity.findViewById(R.id.edt_endaddress).requestFocus();
        activity.findViewById(R.id.btn_suggest_end_address).performClick();
        EditText end = activity.findViewById(R.id.edt_endaddress);
        await("the end suggestion", () -> end.getText().length() > 0);

        activity.findViewById(R.id.txt_add_feature).performClick();
        // Adding a feature image starts an ACTION_PICK intent, and receiveResult hands the gallery
        // Uri back to the activity as if the picker had returned it.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = addToGallery(photo("feature.jpg"), 1, System.currentTimeMillis(), 0);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Uri row = ContentUris.withAppendedId(TrackContract.CONTENT_URI, trackId);
        // The image upload finishes later than the pick, so the test waits until the featureImage
        // column is set.
        await("the feature image upload", () -> column(row, "featureImage") != null);
        // The name and address columns are checked only after switching to the media tab; the test
        // relies on that step to leave the typed details in the row.
        tapTab(activity, R.id.navigation_media);

        assertEquals("Tram 28", column(row, "name"));
        assertEquals("Alfama", column(row, "startlocation"));
        assertEquals("Belém", column(row, "endlocation"));
        // The two hashtags typed as "#tram #lisbon" are stored without their '#' and joined by
        // "__,__".
        assertEquals("tram__,__lisbon", column(row, "hashtags"));
        // The featureImage column holds JSON, and its pfUrl field must point at the local server.
        assertTrue(new JSONObject(column(row, "featureImage")).getString("pfUrl").startsWith("http://localhost"));
    }

    /** The details view destroyed and made again while the fragment lives (as a back stack or pager does) still suggests addresses. */
    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void aRecreatedViewStillSuggestsAddresses() throws Exception {
        signUp("Rui Costa");
        ScrollingActivity activity = review(recordTrack("Walk", 5));
        androidx.fragment.app.FragmentManager fragments = activity.getSupportFragmentManager();
        androidx.fragment.app.Fragment details = fragments.findFragmentById(R.id.post_journey_fragment_container);
        // Detaching and then attaching destroys the fragment's view and creates a new one while
        // keeping the same fragment instance; commitNow applies each step at once.
        fragments.beginTransaction().detach(details).commitNow();
        fragments.beginTransaction().attach(details).commitNow();

        geocodesTo("Alfama");
        activity.findViewById(R.id.edt_startaddress).requestFocus();
        activity.findViewById(R.id.btn_suggest_start_address).performClick();
        EditText start = activity.findViewById(R.id.edt_startaddress);
        await("the start suggestion", () -> start.getText().length() > 0);
        assertEquals("Alfama", start.getText().toString());
    }
}
