// Stand-in for com.onesignal.OSNotificationDisplayedResult (OneSignal SDK 3.x, not served here): a plain holder.
package com.onesignal;

public class OSNotificationDisplayedResult {
    public int androidNotificationId;
}
