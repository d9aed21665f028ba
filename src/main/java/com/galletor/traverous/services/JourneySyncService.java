/*
 * Hosts the JourneySyncAdapter for system sync binds and for manual syncs. The static syncing flag
 * is a process-wide guard: sync binds get null while it is set, manual start requests are ignored
 * while it is set, and onDestroy clears it. Binding with action "com.traverous.SYNCINFO" returns
 * the adapter's other binder and skips the guard.
 */
package com.galletor.traverous.services;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.traverous.R;

import app.adapters.JourneySyncAdapter;
import app.tracking.NotificationHelper;

public class JourneySyncService extends Service {

    /**
     * Public and static so other classes can read it; set by sync binds and manual starts, cleared
     * after a manual sync and in onDestroy.
     */
    public static boolean syncing = false;
    /**
     * The lock is static but syncAdapter belongs to each instance, so it only serializes this null
     * check.
     */
    private static final Object syncLock = new Object();
    private final int notificationId = 10000;
    private Notification syncNotification;
    private JourneySyncAdapter syncAdapter = null;
    private NotificationHelper notificationHelper;


    @Override
    public IBinder onBind(Intent intent) {
        if ("com.traverous.SYNCINFO".equals(intent.getAction())) {
            return syncAdapter.getBinder();
        } else {
            // A second sync bind while a sync is running receives no binder.
            if (syncing) {
                return null;
            }
            syncing = true;
            return syncAdapter.getSyncAdapterBinder();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("JourneySyncService", "Service created");

        notificationHelper = new NotificationHelper(this);

        synchronized (syncLock) {
            if (syncAdapter == null) {
                syncAdapter = new JourneySyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        syncing = false;
        Log.i("JourneySyncService", "Service destroyed");
    }

    /**
     * Show the ongoing sync notification.
     */
    private void showSyncNotification() {
        syncNotification = notificationHelper.buildNotification(R.string.service_sync_notification_title, R.string.service_sync_notification_info, R.color.yellow_600, R.drawable.ic_notification_syncing, "channel_sync", false);
        startForeground(notificationId, syncNotification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A manual sync ("extra_is_manual") sets syncing, runs on its own thread in the foreground
        // with id 10000, then clears syncing and stops the service.
        if (!syncing && intent != null && intent.hasExtra("extra_is_manual")) {
            // Set before the thread starts so a second manual request arriving meanwhile is
            // ignored.
            syncing = true;
            new Thread(() -> {
                showSyncNotification();
                syncAdapter.performSync(null);
                stopForeground(true);
                syncing = false;
                stopSelf();
            }).start();
        }
        // The superclass default result is returned whether or not a sync was started.
        return super.onStartCommand(intent, flags, startId);
    }
}
