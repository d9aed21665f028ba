/*
 * Checks the sync account the app creates for journey sync and the sync requests made through it.
 * Opening the main screen with a signed-in user adds one account and marks it syncable, with
 * automatic and periodic sync on the app's authority. It also stores setup_complete. SyncHelper's
 * own calls are checked so that they neither repeat that setup nor stack sync requests.
 */
package app.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.preference.PreferenceManager;

import com.galletor.traverous.AppTestCase;
import com.galletor.traverous.activities.MainActivity;
import com.galletor.traverous.authentication.AuthenticatorService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

/** The sync account that the main screen sets up, and the syncs asked of it. */
public class SyncHelperTest extends AppTestCase {

    private static final String AUTHORITY = "com.galletor.traverous.traverous";

    @Test
    public void mainScreenSetsUpThePeriodicSyncAccount() throws Exception {
        signIn("Hal Pena");
        // Only create runs, so creating the activity is enough to set up the account.
        Robolectric.buildActivity(MainActivity.class).create();

        Account[] accounts = AccountManager.get(app()).getAccountsByType("com.galletor.traverous.journeysync");
        assertEquals(1, accounts.length);
        assertEquals("Traverous", accounts[0].name);
        assertEquals(1, ContentResolver.getIsSyncable(accounts[0], AUTHORITY));
        assertTrue(ContentResolver.getSyncAutomatically(accounts[0], AUTHORITY));
        // The period is in seconds, so 900 is fifteen minutes.
        assertEquals(900L, ContentResolver.getPeriodicSyncs(accounts[0], AUTHORITY).get(0).period);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("setup_complete", false));
    }

    /** A second start keeps one account and one periodic sync; a sync is asked for only when none runs. */
    @Test
    public void setupAndRequestsAreNotRepeated() {
        SyncHelper.setupSyncAccount(app());
        // The second setup must find the account and the periodic sync already there rather than
        // add copies.
        SyncHelper.setupSyncAccount(app());
        Account account = AuthenticatorService.getJourneySyncAccount();
        assertEquals(1, AccountManager.get(app()).getAccountsByType(account.type).length);
        assertEquals(1, ContentResolver.getPeriodicSyncs(account, AUTHORITY).size());

        SyncHelper.requestSync();
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, AUTHORITY);
        assertEquals(1, status.syncRequests);
        // The single request asks to run expedited, ahead of scheduled syncs.
        assertTrue(status.syncExtras.getBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED));
        SyncHelper.requestSync();
        // The second requestSync adds no request while the first one is still recorded.
        assertEquals(1, status.syncRequests);
    }
}
