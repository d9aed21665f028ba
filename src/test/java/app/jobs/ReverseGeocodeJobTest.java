/*
 * DeviceGeocoder, a shadow from AppTestCase, answers every lookup with a static list of addresses
 * that each test sets beforehand. The job first posts a NamedAmount and then a NamedCount holding
 * the place name, and both carry the request id; geocode checks this and returns the name. Other
 * tests cover a geocoder with no answer and two lookups queued before the job manager runs.
 */
package app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Address;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.callback.JobManagerCallbackAdapter;
import com.galletor.traverous.AppTestCase;
import com.google.android.gms.maps.model.LatLng;

import app.model.NamedAmount;
import app.model.NamedCount;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** The journey details tab asks for the place names of the trip's start and end. */
@Config(shadows = AppTestCase.DeviceGeocoder.class)
public class ReverseGeocodeJobTest extends AppTestCase {

    /**
     * Subscribing to Object receives every event posted on the default bus, so both of the job's
     * events land on this one queue.
     */
    private final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<>();

    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    private static Address address(String locality, String adminArea, String country) {
        // The locale only sets the address's locale; the place parts are set below.
        Address address = new Address(Locale.FRANCE);
        address.setLocality(locality);
        address.setAdminArea(adminArea);
        address.setCountryName(country);
        return address;
    }

    /** Runs the job as JourneyDetailsFragment.suggestAddress adds it; returns the name found. */
    private String geocode(int requestId, ReverseGeocodeJob.GeocodeDetail detail, Address... addresses) {
        // The answer is static and read by whichever job runs next, so it is set before the job is
        // queued.
        DeviceGeocoder.answer = Arrays.asList(addresses);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        app().getJobManager().addJobInBackground(new ReverseGeocodeJob(new LatLng(45.92, 6.87), app(), requestId, detail));
        // The test waits for two events, the NamedAmount and then the NamedCount, before taking
        // them off the queue in that order.
        await("the answer", () -> events.size() >= 2);
        assertEquals(requestId, ((NamedAmount) events.poll()).amount);
        NamedCount found = (NamedCount) events.poll();
        assertEquals(requestId, found.count);
        return found.name;
    }

    @Test
    public void namesTheStartOfTheTrip() {
        assertEquals("Chamonix", geocode(0, ReverseGeocodeJob.GeocodeDetail.CITY,
                address("Chamonix", "Auvergne-Rhone-Alpes", "France")));
    }

    /** CITY falls back to the region, then the country; CITY_COUNTRY adds the country; nothing found is "". */
    @Test
    public void fallsBackThroughTheAddressParts() {
        ReverseGeocodeJob.GeocodeDetail city = ReverseGeocodeJob.GeocodeDetail.CITY;
        assertEquals("Auvergne-Rhone-Alpes", geocode(1, city, address(null, "Auvergne-Rhone-Alpes", "France")));
        // An empty locality counts as missing, and with the region null the name falls back to the
        // country.
        assertEquals("France", geocode(1, city, address("", null, "France")));
        assertEquals("Chamonix, France", geocode(1, ReverseGeocodeJob.GeocodeDetail.CITY_COUNTRY,
                address("Chamonix", null, "France")));
        // No addresses at all gives an empty name, not a missing answer.
        assertEquals("", geocode(1, city));
    }

    /** Without a geocoding service the job is dropped (after its retries) without an answer. */
    @Test
    public void anUnreachableGeocoderGivesNoName() {
        // Going by the test's description, a null answer makes the shadow geocoder act as if no
        // service is available.
        DeviceGeocoder.answer = null;
        // A one-element array lets the anonymous callback write a flag that the test thread reads.
        boolean[] dropped = new boolean[1];
        app().getJobManager().addCallback(new JobManagerCallbackAdapter() {
            @Override
            public void onJobCancelled(Job job, boolean byCancelRequest, Throwable throwable) {
                dropped[0] = true;
            }
        });
        EventBus.getDefault().register(this);
        app().getJobManager().addJobInBackground(new ReverseGeocodeJob(new LatLng(0, 0), app(), 0,
                ReverseGeocodeJob.GeocodeDetail.CITY));
        await("the job to be dropped", () -> dropped[0]);
        // Only the NamedAmount arrives; no NamedCount is ever posted for the dropped job.
        assertEquals(1, events.size());
        assertTrue(events.poll() instanceof NamedAmount);
    }

    /** The start and the end lookups, queued while neither has run yet, each get their answer. */
    @Test
    public void answersTheStartAndTheEndLookupsQueuedTogether() {
        DeviceGeocoder.answer = Arrays.asList(address("Chamonix", null, "France"));
        EventBus.getDefault().register(this);
        // While the manager is stopped, no job runs, so the two events awaited next can only come
        // from adding the jobs, one for each.
        app().getJobManager().stop();
        for (int requestId = 0; requestId <= 1; requestId++) {
            app().getJobManager().addJobInBackground(new ReverseGeocodeJob(new LatLng(45.92, 6.87), app(), requestId,
                    ReverseGeocodeJob.GeocodeDetail.CITY));
        }
        await("both lookups queued", () -> events.size() == 2);
        app().getJobManager().start();
        // The filter counts only answers, because the two NamedAmounts from adding are still on
        // the queue.
        await("both answers", () -> events.stream().filter(e -> e instanceof NamedCount).count() == 2);
        // The ids are sorted because the order in which the two jobs run is not fixed.
        assertEquals(Arrays.asList(0, 1), events.stream().filter(e -> e instanceof NamedCount)
                .map(e -> ((NamedCount) e).count).sorted().collect(java.util.stream.Collectors.toList()));
    }
}
