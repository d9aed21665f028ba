// Stand-in for com.onesignal.OneSignal (OneSignal SDK 3.x, not served here): there is no push service here, so the
// user calls are only logged through android.util.Log under the tag "OneSignal". startInit(...).init() keeps the app's
// NotificationOpenedHandler, which NotificationOpenedReceiver calls when a shown notification is tapped.
package com.onesignal;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class OneSignal {

    private static final String TAG = "OneSignal";

    private static NotificationOpenedHandler openedHandler;

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static class Builder {
        private NotificationOpenedHandler handler;

        Builder() {
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        public void init() {
            openedHandler = handler;
            Log.d(TAG, "init");
        }
    }

    /**
     * The context is not used here; OneSignal's builder keeps it for init.
     */
    public static Builder startInit(Context context) {
        return new Builder();
    }

    /**
     * A tapped notification: the app's handler gets it; without one, the app's launcher opens, as OneSignal does by
     * default.
     */
    static void handleNotificationOpen(Context context, OSNotificationPayload payload) {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = payload;
        result.action = new OSNotificationAction();
        result.action.type = OSNotificationAction.ActionType.Opened;
        // With a handler set, the launcher is not opened here; OneSignal 3.x opens it as well
        // unless the app turns that off in its manifest.
        if (openedHandler != null) {
            openedHandler.notificationOpened(result);
            return;
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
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
