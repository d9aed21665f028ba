// Stand-in for com.parse.facebook.ParseFacebookUtils (Parse Facebook utils with the Facebook SDK, not served here):
// Facebook sign-in cannot be had, so log-in and linking always fail with a ParseException; isLinked reads the user's auth data.
package com.parse.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.Collection;

import bolts.Task;

public final class ParseFacebookUtils {

    private static final String AUTH_TYPE = "facebook";

    private ParseFacebookUtils() {
    }

    public static boolean isLinked(ParseUser user) {
        return user.isLinked(AUTH_TYPE);
    }

    /** Fails: the callback gets no user and ParseException.OTHER_CAUSE on the main looper. */
    public static Task<ParseUser> logInWithReadPermissionsInBackground(Activity activity, Collection<String> permissions,
                                                                      LogInCallback callback) {
        ParseException error = unavailable();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.done(null, error));
        }
        return Task.forError(error);
    }

    /** Fails: the callback gets ParseException.OTHER_CAUSE ("Facebook sign-in is not available") on the main looper. */
    public static Task<Void> linkWithReadPermissionsInBackground(ParseUser user, Activity activity,
                                                                 Collection<String> permissions, SaveCallback callback) {
        ParseException error = unavailable();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.done(error));
        }
        return Task.forError(error);
    }

    private static ParseException unavailable() {
        return new ParseException(ParseException.OTHER_CAUSE, "Facebook sign-in is not available");
    }

    /** No Facebook activity is ever started, so no result is ours. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
