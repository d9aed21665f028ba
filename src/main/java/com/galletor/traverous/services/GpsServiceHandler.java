package com.galletor.traverous.services;

import android.os.Handler;
import android.os.Message;

/**
 * Handler built with the default constructor, so it runs on the creating thread's Looper. Every
 * message goes to the service held by the MessageLoop callback.
 */
class GpsServiceHandler extends Handler {

    final GPSService.MessageLoop callback;

    GpsServiceHandler(GPSService.MessageLoop callback) {
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        // forward the message to the owning service
        callback.service.handleServiceMessage(msg);
    }
}
