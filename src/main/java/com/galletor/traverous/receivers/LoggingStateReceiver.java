/*
 * Relays the int "loggingState" extra of each received broadcast to the listener passed in at
 * construction.
 */
package com.galletor.traverous.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LoggingStateReceiver extends BroadcastReceiver {
    private LoggingStateListener listener;

    public LoggingStateReceiver(LoggingStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the extra gives -1, which the listener receives unchanged.
        int state = intent.getIntExtra("loggingState", -1);
        listener.onLoggingStateChanged(state);
    }

    public interface LoggingStateListener {
        void onLoggingStateChanged(int state);
    }
}
