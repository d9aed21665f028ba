/*
 * Wraps the remote GpsLoggerService interface that the connection hands over. gpsService, bound
 * and pendingTask change only under lock. Each command is a GpsCommand runnable passed to startup.
 * When bound, it runs at once on the caller's thread. Otherwise startup stores it as pendingTask
 * and binds. Only one command waits, so a later command given before the connection replaces an
 * earlier one. The track id comes from GPSService's preferences rather than the binding.
 */
package com.galletor.traverous.services;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import app.traverous.remote.GpsLoggerService;

/**
 * The client side of GPSService: binds to it (GpsServiceConnection keeps the binder) and forwards
 * the screen's start, pause, resume and stop. A command given before the binding is up waits as
 * pendingTask and runs when it connects; getters answer from the service, or with "unknown" when
 * it is not bound.
 */
public class GpsServiceManager {

    private static final String TAG = "GPSServiceManager";

    /** getLoggingState() when the service is not bound. */
    public static final int UNKNOWN = -1;

    /**
     * Guards gpsService, bound and pendingTask.
     */
    final Object lock = new Object();
    /**
     * null when not bound; every getter and command checks it before calling.
     */
    GpsLoggerService gpsService;
    boolean bound;
    Runnable pendingTask;
    final Context context;

    private final GpsServiceConnection connection;
    /**
     * Set when bindService succeeded, so repeated startup calls bind once and shutdown unbinds
     * only a binding that was made.
     */
    private boolean bindRequested;

    public GpsServiceManager(Context context) {
        this.context = context;
        this.connection = new GpsServiceConnection(this);
    }

    /**
     * Binds to GPSService; onConnected (may be null) runs once the binder is there, at once when it
     * already is.
     */
    public void startup(Runnable onConnected) {
        boolean runNow;
        synchronized (lock) {
            // bound is read under the lock, but the task runs outside it; GpsCommand takes the
            // lock itself only to read gpsService.
            runNow = bound;
            if (!bound) {
                // Replaces any earlier pending task, with null as well.
                pendingTask = onConnected;
                if (!bindRequested) {
                    // If bindService returns false, bindRequested stays false and the next startup
                    // tries again.
                    bindRequested = context.bindService(new Intent(context, GPSService.class), connection,
                            Context.BIND_AUTO_CREATE);
                }
            }
        }
        if (runNow && onConnected != null) {
            onConnected.run();
        }
    }

    /** Unbinds; an open journey goes on in the started service. */
    public void shutdown() {
        synchronized (lock) {
            if (bindRequested) {
                context.unbindService(connection);
                bindRequested = false;
            }
            bound = false;
            gpsService = null;
            // A command still waiting for the connection is discarded.
            pendingTask = null;
        }
    }

    /** GPSService.LOGGING, PAUSED or STOPPED, or UNKNOWN when not bound. */
    public int getLoggingState() {
        synchronized (lock) {
            if (gpsService == null) {
                return UNKNOWN;
            }
            try {
                return gpsService.getState();
            } catch (RemoteException e) {
                Log.e(TAG, "getState", e);
                return UNKNOWN;
            }
        }
    }

    /** The id of the track being (or last) recorded, from GPSService's saved state, or -1. */
    public long getTrackId() {
        // Read from preferences, so it works without a binding; GPSService writes it on every
        // state change.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(GPSService.SERVICESTATE_TRACKID, -1);
    }

    public Location getLastLocation() {
        synchronized (lock) {
            if (gpsService == null) {
                return null;
            }
            try {
                return gpsService.getLastLocation();
            } catch (RemoteException e) {
                Log.e(TAG, "getLastLocation", e);
                return null;
            }
        }
    }

    /** Starts a new journey named journeyName (null for a dated default) for the Parse user userId. */
    public void startGPSLogging(final String journeyName, final String userId) {
        startup(new GpsCommand(this, GpsCommand.START, null, journeyName, userId));
    }

    public void pauseGPSLogging() {
        startup(new GpsCommand(this, GpsCommand.PAUSE, null, null, null));
    }

    /** Resumes the paused journey: logging goes on in a new segment of the same track. */
    public void resumeGPSLogging(final String userId) {
        // Resume is a START with the saved track id, and startLogging continues that track in a
        // new segment. The saved id -1 becomes "-1", which opens a new track when no row has that
        // id.
        startup(new GpsCommand(this, GpsCommand.START, String.valueOf(getTrackId()), null, userId));
    }

    public void stopGPSLogging() {
        startup(new GpsCommand(this, GpsCommand.STOP, null, null, null));
    }

    /** One call on the bound service, run now or as pendingTask once bound. */
    static class GpsCommand implements Runnable {
        /**
         * Command codes; STOP is handled by the default branch.
         */
        static final int START = 1;
        static final int PAUSE = 2;
        static final int STOP = 3;

        final GpsServiceManager manager;
        final int command;
        final String journeyId;
        final String journeyName;
        final String userId;

        GpsCommand(GpsServiceManager manager, int command, String journeyId, String journeyName, String userId) {
            this.manager = manager;
            this.command = command;
            this.journeyId = journeyId;
            this.journeyName = journeyName;
            this.userId = userId;
        }

        @Override
        public void run() {
            GpsLoggerService service;
            synchronized (manager.lock) {
                // gpsService is read under the lock and called outside it. The call then uses the
                // service as it was at that moment, even if it is unbound meanwhile.
                service = manager.gpsService;
            }
            if (service == null) {
                // A command that runs after shutdown or a lost connection is dropped, not retried.
                Log.w(TAG, "GPS service not bound, command " + command + " dropped");
                return;
            }
            try {
                switch (command) {
                    case START:
                        // The group id is always passed as null.
                        service.startJourneyDetailed(journeyId, journeyName, userId, null);
                        break;
                    case PAUSE:
                        service.pauseLogging();
                        break;
                    default:
                        service.stopLogging();
                        break;
                }
            } catch (RemoteException e) {
                Log.e(TAG, "command " + command, e);
            }
        }
    }
}
