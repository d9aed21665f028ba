/*
 * Each test signs up a user, builds a push with the inherited helpers and taps it, then checks the
 * intent that opens. showAndTap also checks that every opened screen is started as a new task that
 * reorders to the front. The last test logs out and signs in anonymously to show that the same
 * push then lands on the launcher.
 */
package app.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Intent;

import com.galletor.traverous.AppTestCase;
import com.galletor.traverous.activities.FollowRequestsActivity;
import com.galletor.traverous.activities.LaunchingActivity;
import com.galletor.traverous.activities.RewardsActivity;
import com.galletor.traverous.activities.ViewJourneyActivity;
import com.galletor.traverous.authentication.AuthenticatorService;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * A tap on a OneSignal notification goes through OneSignal to NotificationOpenHandler, which
 * TraverousApplication registers, and opens the screen its action names.
 */
public class NotificationOpenHandlerTest extends AppTestCase {

    /** OneSignal shows the push, the user taps it; returns the screen that opens. */
    private Intent showAndTap(String additionalData, String launchUrl) throws Exception {
        // The title is fixed at "News"; launchUrl stays null except for the launch_url action.
        Intent opened = tap(oneSignalPush(additionalData, "News", launchUrl));
        // Masking the flags down to just these two bits lets any other flags on the intent pass
        // the check, while both bits must still be present.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT,
                opened.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        return opened;
    }

    @Test
    public void tappedJourneyNotificationOpensTheJourney() throws Exception {
        signUp("Eva Nunes");
        Intent opened = showAndTap("{\"action\":\"journey_rendered\",\"journeyId\":\"J7\"}", null);
        assertEquals(ViewJourneyActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("J7", opened.getStringExtra("journeyId"));
        // The default passed is true, so the check passes only if the extra is present and
        // explicitly false.
        assertEquals(false, opened.getBooleanExtra("contentAttached", true));
        // The default passed is false, so the extra must be present and true.
        assertTrue(opened.getBooleanExtra("shouldGoUp", false));
    }

    private String opens(String additionalData) throws Exception {
        return showAndTap(additionalData, null).getComponent().getClassName();
    }

    @Test
    public void eachActionOpensItsScreen() throws Exception {
        signUp("Flo Dias");
        assertEquals(FollowRequestsActivity.class.getName(), opens("{\"action\":\"follow_request\"}"));
        assertEquals(RewardsActivity.class.getName(), opens("{\"action\":\"show_rewards\"}"));
        // For launch_url the address comes from the push's launch URL, not from its data, and
        // opens as a VIEW intent.
        Intent web = showAndTap("{\"action\":\"launch_url\"}", "https://example.org/news");
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.org/news", web.getDataString());

        // The sync action lands on the launcher and also asks for a sync, which is checked next.
        assertEquals(LaunchingActivity.class.getName(), opens("{\"action\":\"sync\"}"));
        // The status is kept per account and authority. Exactly one request, flagged as manual,
        // shows that a single user-initiated sync was asked for.
        ShadowContentResolver.Status sync = ShadowContentResolver.getStatus(
                AuthenticatorService.getJourneySyncAccount(), "com.galletor.traverous.traverous");
        assertEquals(1, sync.syncRequests);
        assertTrue(sync.syncExtras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL));
    }

    /** A push without data, or an anonymous user, lands on the launcher. */
    @Test
    public void missingDataOrAnonymousUserOpensTheLauncher() throws Exception {
        signUp("Gil Mota");
        assertEquals(LaunchingActivity.class.getName(), opens(null));
        ParseUser.logOut();
        // waitForCompletion blocks until the anonymous login finishes, so the next tap sees the
        // anonymous user.
        ParseAnonymousUtils.logInInBackground().waitForCompletion();
        // The same journey data that opened the journey screen earlier now goes to the launcher,
        // because the user is anonymous.
        assertEquals(LaunchingActivity.class.getName(), opens("{\"action\":\"journey_rendered\",\"journeyId\":\"J7\"}"));
    }
}
