// Stand-in for com.onesignal.OSNotificationReceivedResult (OneSignal SDK 3.x, not served here): a plain holder.
package com.onesignal;

/**
 * OneSignal's class also has isAppInFocus and androidNotificationId, which are missing here.
 */
public class OSNotificationReceivedResult {
    public OSNotificationPayload payload;
    public boolean restoring;
}
