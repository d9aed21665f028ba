/*
 * Passes the journey id and SyncState carried by each received broadcast to the listener given at
 * construction; SyncState lists the four states reported this way.
 */
package com.galletor.traverous.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SyncStateReceiver extends BroadcastReceiver {
    private SyncStateListener listener;

    public SyncStateReceiver(SyncStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The cast expects the "syncState" extra to be a SyncState; when either extra is missing,
        // null is passed on as is.
        SyncState syncState = (SyncState) intent.getSerializableExtra("syncState");
        String journeyId = intent.getStringExtra("journeyId");
        listener.onSyncStateChanged(journeyId, syncState);
    }

    public interface SyncStateListener {
        void onSyncStateChanged(String journeyId, SyncState newState);
    }

    public enum SyncState {
        UPLOADING,
        UPLOADED,
        QUEUED,
        NO_JOURNEY
    }
}
