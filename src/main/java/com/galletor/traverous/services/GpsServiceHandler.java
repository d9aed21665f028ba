package com.galletor.traverous.services;

import android.os.Handler;
import android.os.Message;

/**
 * Handler built with the default constructor, so it runs on the creating thread's Looper. Every
 * message goes to the service held by the MessageLoop.
 */
class GpsServiceHandler extends Handler {

    final GPSService.MessageLoop messageLoop;

    GpsServiceHandler(GPSService.MessageLoop messageLoop) {
        this.messageLoop = messageLoop;
    }

    @Override
    public void handleMessage(Message msg) {
        // forward the message to the owning service
        messageLoop.service.handleServiceMessage(msg);
    }
}
