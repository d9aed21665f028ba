/*
 * Checks where LaunchingActivity sends each kind of user. Each check starts it from the package's
 * launch intent and reads the class of the next activity it started. The route depends on both the
 * current Parse user and the IS_LOGGED_IN default preference. So the second test changes them one
 * step at a time and relaunches after each change.
 */
package com.galletor.traverous.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.galletor.traverous.AppTestCase;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchingActivityTest extends AppTestCase {

    @Test
    public void takesASignedInUserToTheMainScreen() throws Exception {
        signIn("Ana Lima");
        assertEquals(MainActivity.class.getName(), launch());
    }

    /** No user, a user logged out by AppUtils.logOut (IS_LOGGED_IN false), an anonymous user. */
    @Test
    public void takesAnyoneElseToLogin() throws Exception {
        assertEquals(LoginActivity.class.getName(), launch());

        signUp("Ana Lima");
        // A real account with the flag set to false must still go to login, so the account alone
        // is not enough.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("IS_LOGGED_IN", false).apply();
        assertEquals(LoginActivity.class.getName(), launch());

        ParseUser.logOut();
        // waitForCompletion blocks until the anonymous login ends, so the anonymous user is
        // current before the flag is set to true. Login is expected even with the flag true.
        ParseAnonymousUtils.logInInBackground().waitForCompletion();
        assertTrue(ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser()));
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("IS_LOGGED_IN", true).apply();
        assertEquals(LoginActivity.class.getName(), launch());
    }

    /** Starts the launcher as Android does and returns the screen it opens; it shows nothing itself. */
    private String launch() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity activity = Robolectric.buildActivity(LaunchingActivity.class, launcher).setup().get();
        // Finishing is asserted so the launcher does not stay behind the screen it opens.
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
