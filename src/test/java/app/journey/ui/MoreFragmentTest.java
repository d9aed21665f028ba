/*
 * Checks the More tab of the main screen: the signed-in user's name and handle, the upgrade entry,
 * where each entry leads, the support e-mail, the "new" badges, and log-out. moreTab builds a
 * fresh MainActivity and selects the tab. tap clicks an entry and returns the activity intent it
 * started, so the tests assert on intents rather than on opened screens. Badge state has to
 * outlive the activity, which newBadgesGoOnceTapped checks by building a second one.
 */
package app.journey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galletor.traverous.AppTestCase;
import com.galletor.traverous.activities.FeatureRequestActivity;
import com.galletor.traverous.activities.HelpActivity;
import com.galletor.traverous.activities.LoginActivity;
import com.galletor.traverous.activities.MainActivity;
import com.galletor.traverous.activities.PricingActivity;
import com.galletor.traverous.activities.ProfileActivity;
import com.galletor.traverous.activities.RewardsActivity;
import com.galletor.traverous.activities.WebviewActivity;
import com.parse.ParseUser;
import com.traverous.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MoreFragmentTest extends AppTestCase {

    /** The main screen on its More tab, as the user taps it. */
    private static MainActivity moreTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The click and the following idle let the fragment transaction and view setup run before
        // the caller looks up views.
        main.findViewById(R.id.nav_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The screen that tapping the entry opens. */
    private static Intent tap(MainActivity main, int entry) {
        main.findViewById(entry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so each tap sees only what its own
        // click started; it returns null when the click started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void showsTheProfileAndOpensEachEntry() throws Exception {
        ParseUser user = signUp("Ana Lima");
        MainActivity main = moreTab();
        assertEquals("Ana Lima", text(main, R.id.more_fullname));
        assertEquals("@" + user.getUsername(), text(main, R.id.more_username));
        // Every user is unpaid: upgrade, not the subscription.
        assertEquals(View.VISIBLE, main.findViewById(R.id.more_upgrade).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.more_subscription).getVisibility());

        Intent profile = tap(main, R.id.more_profile);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(user.getObjectId(), profile.getStringExtra("parseUserId"));
        assertEquals(PricingActivity.class.getName(), tap(main, R.id.more_upgrade).getComponent().getClassName());
        assertEquals(RewardsActivity.class.getName(), tap(main, R.id.more_reward).getComponent().getClassName());
        assertEquals(HelpActivity.class.getName(), tap(main, R.id.more_help).getComponent().getClassName());
        Intent privacy = tap(main, R.id.more_privacy);
        assertEquals(WebviewActivity.class.getName(), privacy.getComponent().getClassName());
        // The privacy entry opens the web view without an EXTRA_URL, unlike FAQs, which passes
        // one.
        assertNull(privacy.getStringExtra(WebviewActivity.EXTRA_URL));
        Intent faqs = tap(main, R.id.more_faqs);
        assertEquals("https://app.example/faqs", faqs.getStringExtra(WebviewActivity.EXTRA_URL));

        // Feedback starts no activity; it shows a list dialog, and choosing item 1, "Request a
        // feature", opens FeatureRequestActivity.
        assertNull(tap(main, R.id.more_feedback));
        MaterialDialog feedback = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("Report a bug", "Request a feature"), feedback.getItems());
        chooseItem(1);
        started(main, FeatureRequestActivity.class);
    }

    /** The support e-mail goes through the chooser to a mail app, addressed and titled. */
    @Test
    public void emailsSupport() throws Exception {
        signUp("Ana Lima");
        MainActivity main = moreTab();
        main.findViewById(R.id.more_email).performClick();
        // The mail entry uses startActivityForResult, so the chooser is read from the
        // started-for-result list. The mail intent travels inside the chooser as EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        // For a mailto Uri, the scheme-specific part is the address itself.
        assertEquals("support@mail.example", email.getData().getSchemeSpecificPart());
        assertEquals("Android App Support", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** Rewards, feedback and profile carry a "new" badge until tapped once, also after a restart. */
    @Test
    public void newBadgesGoOnceTapped() throws Exception {
        signUp("Ana Lima");
        MainActivity main = moreTab();
        assertTrue(badged(main, R.id.more_reward) && badged(main, R.id.more_feedback) && badged(main, R.id.more_profile));
        tap(main, R.id.more_reward);
        assertFalse(badged(main, R.id.more_reward));

        // A second activity reads the badge state saved by the first, which shows that the state
        // is stored outside the activity.
        MainActivity again = moreTab();
        assertFalse(badged(again, R.id.more_reward));
        assertTrue(badged(again, R.id.more_feedback) && badged(again, R.id.more_profile));
    }

    private static boolean badged(MainActivity main, int entry) {
        // getCompoundDrawables returns left, top, right and bottom in that order, so index 2 is
        // the right drawable where the badge appears.
        return ((TextView) main.findViewById(entry)).getCompoundDrawables()[2] != null;
    }

    /** Log out: the session ends on the device and the login screen replaces the main screen. */
    @Test
    public void logsOutToTheLoginScreen() throws Exception {
        signIn("Ana Lima");
        MainActivity main = moreTab();
        assertEquals(LoginActivity.class.getName(), tap(main, R.id.more_logout).getComponent().getClassName());
        // Logging out also finishes the main screen, so back does not return to it.
        assertTrue(main.isFinishing());
        // The Parse session ends asynchronously, so the test waits for it.
        await("the session ended", () -> ParseUser.getCurrentUser() == null);
        // The default here is true, so only a stored false passes.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("IS_LOGGED_IN", true));
        // The installation's userId is set to an empty string, not removed.
        assertEquals("", com.parse.ParseInstallation.getCurrentInstallation().getString("userId"));
    }
}
