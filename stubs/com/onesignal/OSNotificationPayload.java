// Stand-in for com.onesignal.OSNotificationPayload (OneSignal SDK 3.x, not served here): a plain holder.
package com.onesignal;

import org.json.JSONObject;

/**
 * Only these fields here; OneSignal's payload also has more, such as notificationID.
 */
public class OSNotificationPayload {
    public String title;
    public String body;
    public JSONObject additionalData;
    public String launchURL;
    public String rawPayload;
}
