/*
 * Exercises LoginActivity's sign-up, login, validation and error paths against the Parse server. A
 * success is judged by three effects together: the activity finishes after starting MainActivity,
 * ParseUser.getCurrentUser changes, and the IS_LOGGED_IN preference flips. Replies from the server
 * arrive off the main thread, so every step that depends on them uses await rather than asserting
 * at once. The failure cases check the reverse: an error on a field or a toast, no current user,
 * and no started activity.
 */
package com.galletor.traverous.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.galletor.traverous.AppTestCase;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseSession;
import com.parse.ParseUser;
import com.traverous.R;

import app.tracking.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestCase {

    @Test
    public void signsUpAndOpensTheMainScreen() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.txt_goto_register).performClick();
        String username = uniqueName("new");
        type(activity, R.id.edt_register_name, "Ana Lima");
        type(activity, R.id.edt_register_username, username);
        type(activity, R.id.edt_register_email, username + "@mail.example");
        type(activity, R.id.edt_register_password, "secret");
        activity.findViewById(R.id.btn_register).performClick();

        // Finishing is the first sign that sign-up succeeded. The started intent is checked only
        // after it.
        await("the main screen", () -> activity.isFinishing());
        started(activity, MainActivity.class);
        assertEquals(username, ParseUser.getCurrentUser().getUsername());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("IS_LOGGED_IN", false));
        // The installation on the server learns who uses it.
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // The installation is saved in the background after sign-up, so its objectId is awaited
        // before its userId and userEmail fields are read.
        await("the installation saved", () -> installation.getObjectId() != null);
        assertEquals(ParseUser.getCurrentUser().getObjectId(), installation.getString("userId"));
        assertEquals(username + "@mail.example", installation.getString("userEmail"));
    }

    /**
     * A session revoked on the server (e.g. a password change elsewhere) makes a sync call fail with
     * error 209; the notification it raises opens this screen, which logs the old session out, and
     * the user logs in again.
     */
    @Test
    public void logsInAgainAfterTheSessionWasRevoked() throws Exception {
        ParseUser user = signIn("Rui Costa");
        user.setEmail(user.getUsername() + "@mail.example");
        user.save();
        // The current session is fetched and then deleted on the server. That revokes the token
        // the client still holds, so the fetch below must fail.
        bolts.Task<ParseSession> session = ParseSession.getCurrentSessionInBackground();
        session.waitForCompletion();
        session.getResult().delete();
        try {
            // If this fetch succeeds, the AssertionError ends the test. The expected path is the
            // catch block.
            user.fetch();
            throw new AssertionError("the revoked session still works");
        } catch (ParseException e) {
            // The caught exception goes to handleSyncError just as a sync call would pass it. That
            // raises the notification read below.
            AppUtils.handleSyncError(app(), e, "from setTrackStateComplete");
        }

        Notification notification = notification(7000);
        // The pending intent's saved intent is replayed, so the activity is built exactly as a tap
        // on the notification would start it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, tap).setup().get();
        await("the old session logged out", () -> ParseUser.getCurrentUser() == null);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("IS_LOGGED_IN", true));

        type(activity, R.id.edt_login_username, user.getUsername());
        // Login succeeds only if signIn gave the account this password. The same user's objectId
        // must then be current again.
        type(activity, R.id.edt_login_password, "secret");
        activity.findViewById(R.id.btn_login).performClick();
        await("the main screen", () -> activity.isFinishing());
        started(activity, MainActivity.class);
        assertEquals(user.getObjectId(), ParseUser.getCurrentUser().getObjectId());
    }

    @Test
    public void refusesEmptyFields() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.btn_login).performClick();
        // An empty username sets an error on its field instead of signing in.
        assertNotNull(((EditText) activity.findViewById(R.id.edt_login_username)).getError());

        // Sign-up without an email: the installation could not take the user's email.
        activity.findViewById(R.id.txt_goto_register).performClick();
        type(activity, R.id.edt_register_name, "Ana Lima");
        type(activity, R.id.edt_register_username, uniqueName("new"));
        type(activity, R.id.edt_register_password, "secret");
        // Every register field but the email is filled. The email field must get the error, and no
        // user or screen may follow.
        activity.findViewById(R.id.btn_register).performClick();
        assertNotNull(((EditText) activity.findViewById(R.id.edt_register_email)).getError());
        assertNull(ParseUser.getCurrentUser());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void tellsWhySigningInFailed() throws Exception {
        String username = signUp("Ana Lima").getUsername();
        ParseUser.logOut();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.edt_login_username, username);
        type(activity, R.id.edt_login_password, "wrong");
        activity.findViewById(R.id.btn_login).performClick();
        // The toast comes only after the server replies, so it is awaited before its text is
        // compared.
        await("the refusal", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Invalid username/password.", ShadowToast.getTextOfLatestToast());

        // The Facebook button must also fail here, with a toast naming Facebook. It must leave no
        // user signed in and start no screen.
        activity.findViewById(R.id.btn_login_facebook).performClick();
        await("the refusal", () -> ShadowToast.getTextOfLatestToast().contains("Facebook"));
        assertNull(ParseUser.getCurrentUser());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
