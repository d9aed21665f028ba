// Stand-in for com.onesignal.OSNotification (OneSignal SDK 3.x, not served here): a plain holder.
package com.onesignal;

public class OSNotification {
    public boolean isAppInFocus;
    public boolean shown;
    public int androidNotificationId;
    public OSNotificationPayload payload;
}
