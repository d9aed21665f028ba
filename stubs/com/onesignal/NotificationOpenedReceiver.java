// Stand-in for com.onesignal.NotificationOpenedReceiver (OneSignal SDK 3.x, not served here; its manifest entry is
// what OneSignal's AAR would merge in): the content intent of a notification that NotificationExtenderService shows
// comes here with the push JSON in "onesignal_data", and is handed to OneSignal's open handling.
package com.onesignal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationOpenedReceiver extends BroadcastReceiver {

    static final String EXTRA_DATA = "onesignal_data";

    @Override
    public void onReceive(Context context, Intent intent) {
        String data = intent.getStringExtra(EXTRA_DATA);
        if (data == null) {
            return;
        }
        try {
            OneSignal.handleNotificationOpen(context, NotificationExtenderService.payloadFrom(new JSONObject(data)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
