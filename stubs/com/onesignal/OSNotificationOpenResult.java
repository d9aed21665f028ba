// Stand-in for com.onesignal.OSNotificationOpenResult (OneSignal SDK 3.x, not served here): a plain holder.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
    public OSNotificationAction action;
}
