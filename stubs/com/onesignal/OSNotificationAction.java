// Stand-in for com.onesignal.OSNotificationAction (OneSignal SDK 3.x, not served here): a plain holder.
package com.onesignal;

public class OSNotificationAction {

    public enum ActionType {
        /**
         * Only Opened here; OneSignal's enum also has ActionTaken.
         */
        Opened
    }

    public ActionType type;
}
