/*
 * Connection callback for GpsServiceManager's binding to the GPS logging service. On connect it
 * stores the remote interface and the bound flag under the manager's lock, then runs once any task
 * queued before the connection existed. On Android O and later it also starts GPSService in the
 * foreground while logging or paused. On disconnect only bound is cleared; gpsService keeps the
 * old reference.
 */
package com.galletor.traverous.services;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.traverous.remote.GpsLoggerService;

class GpsServiceConnection implements ServiceConnection {

    final GpsServiceManager gpsServiceManager;


    GpsServiceConnection(GpsServiceManager gpsServiceManager) {
        this.gpsServiceManager = gpsServiceManager;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The manager's lock makes gpsService and bound change together for threads that read them
        // under the same lock.
        synchronized (gpsServiceManager.lock) {
            Log.d("GPSServiceManager", "onServiceConnected() " + Thread.currentThread().getId());
            gpsServiceManager.gpsService = GpsLoggerService.GpsLoggerServiceStub.asInterface(service);
            gpsServiceManager.bound = true;
        }
        // Cleared after running so a later reconnect does not run the task again; this happens
        // outside the lock.
        if (gpsServiceManager.pendingTask != null) {
            gpsServiceManager.pendingTask.run();
            gpsServiceManager.pendingTask = null;
            Log.d("GPSServiceManager", "runnable init");
        } else {
            Log.d("GPSServiceManager", "runnable null");
        }



        // On Android O and later, the LOGGING and PAUSED states also start GPSService as a foreground
        // service. A started service keeps running when no client is bound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && (gpsServiceManager.getLoggingState() == GPSService.LOGGING || gpsServiceManager.getLoggingState() == GPSService.PAUSED)) {
            Intent startGpsService = new Intent(gpsServiceManager.context, GPSService.class);
            // On Android O and later a service started this way must call startForeground soon, or
            // the system stops it with an error.
            ContextCompat.startForegroundService(gpsServiceManager.context, startGpsService);

        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        synchronized (gpsServiceManager.lock) {
            Log.d("GPSServiceManager", "onServiceDisconnected()" + Thread.currentThread().getId());
            // gpsService is left as is, so code must check bound before using it.
            gpsServiceManager.bound = false;
        }
    }
}
