// Stand-in for com.onesignal.OSNotification (OneSignal SDK 3.x, not served here): a plain holder.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
