// Stand-in for com.crashlytics.android.Crashlytics (Fabric Crashlytics, not served here): reports nothing remote;
// every call is logged through android.util.Log under the tag "Crashlytics".
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * Crashlytics records this as a non-fatal issue for its reports; here it only becomes a
     * warning log line.
     */
    public static void logException(Throwable throwable) {
        Log.w(TAG, "logException", throwable);
    }

    public static void setString(String key, String value) {
        Log.d(TAG, "setString " + key + "=" + value);
    }

    public static void setUserEmail(String email) {
        Log.d(TAG, "setUserEmail " + email);
    }

    public static void setUserName(String name) {
        Log.d(TAG, "setUserName " + name);
    }

    public static void setUserIdentifier(String identifier) {
        Log.d(TAG, "setUserIdentifier " + identifier);
    }
}
