// Stand-in for com.onesignal.OneSignal (OneSignal SDK 3.x, not served here): there is no push service here, so the
// user calls are only logged through android.util.Log under the tag "OneSignal".
package com.onesignal;

import android.util.Log;

public class OneSignal {

    private static final String TAG = "OneSignal";

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static void setSubscription(boolean enable) {
        Log.d(TAG, "setSubscription " + enable);
    }

    public static void setEmail(String email) {
        Log.d(TAG, "setEmail " + email);
    }

    public static void sendTags(String keyValues) {
        Log.d(TAG, "sendTags " + keyValues);
    }
}
