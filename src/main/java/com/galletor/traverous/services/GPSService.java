/*
 * Records a journey into the content provider as a track, its segments and each segment's
 * waypoints. It keeps running figures (elapsedTime, distance, speed) and saves the logging state
 * to default preferences, so that a later instance can take up an open journey. The control
 * methods are synchronized on the service. The fix callbacks and the tick handler take the same
 * lock, so calls from clients, the main looper and the message loop never interleave. Every state
 * change goes through setLoggingState, which saves, refreshes the notification and broadcasts.
 * beginSegment is the only way into LOGGING apart from nothing: each waypoint goes under the
 * trackId and segmentId current when it is inserted.
 */
package com.galletor.traverous.services;

import android.app.Notification;
import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.tracking.GnssStatusLogger;
import app.tracking.GpsStatusListener;
import app.tracking.NotificationHelper;

import com.galletor.traverous.database.TrackContract;
import com.traverous.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Semaphore;

/**
 * The foreground service that records a journey: it takes GPS fixes from LocationManager and
 * stores each one as a waypoint of the current segment of the current track in TracksProvider.
 * Pausing ends the segment, resuming opens a new one, stopping writes the track's summary.
 * Clients bind to it (GpsServiceManager) and talk to it through GpsServiceBinder. It broadcasts
 * every stored fix (ACTION_LOCATION, extra "location") and every change of loggingState
 * (ACTION_LOGGING_STATE, extra "loggingState") to this package, and keeps the tracking
 * notification up to date while a journey is recorded.
 */
public class GPSService extends Service {

    private static final String TAG = "RT.GPSService";

    /** loggingState: fixes are being logged. */
    public static final int LOGGING = 1;
    /** loggingState: a journey is open but its logging is paused. */
    public static final int PAUSED = 2;
    /** loggingState: no journey is being recorded. */
    public static final int STOPPED = 3;

    public static final String ACTION_LOCATION = "com.galletor.traverous.action.LOCATION";
    public static final String ACTION_LOGGING_STATE = "com.galletor.traverous.action.LOGGING_STATE";
    public static final String EXTRA_LOCATION = "location";
    public static final String EXTRA_LOGGING_STATE = "loggingState";
    /** A start intent with this extra set to true toggles between logging and paused. */
    public static final String SERVICEEXTRA_CONTROL = "SERVICEEXTRA_CONTROL";
    /** Default-preferences key of the id of the track being (or last) recorded. */
    public static final String SERVICESTATE_TRACKID = "SERVICESTATE_TRACKID";
    /**
     * Default-preferences key of the last state written by setLoggingState; restoreState reads it
     * back together with SERVICESTATE_TRACKID.
     */
    static final String SERVICESTATE_STATE = "SERVICESTATE_STATE";

    static final int NOTIFICATION_TRACKING = 3000;
    /**
     * A separate id lets the GPS-off warning be shown and cancelled without touching the
     * foreground tracking notification.
     */
    static final int NOTIFICATION_GPS_DISABLED = 3001;

    static final int MSG_TICK = 1;
    /** How often elapsedTime and the notification are refreshed while logging. */
    static final long TICK_INTERVAL = 10000L;
    /** Without a fix for this long, the notification says the GPS signal is lost. */
    static final long NO_FIX_TIMEOUT = 60000L;
    /**
     * Minimum time in milliseconds between GPS updates asked for in startLocationUpdates; the
     * minimum distance there is 0, so movement does not filter fixes.
     */
    static final long MIN_FIX_INTERVAL = 1000L;

    /**
     * Total logging time in milliseconds: elapsedBefore plus the running segment while LOGGING. It
     * is refreshed only by ticks, fixes and the control methods, so between refreshes it lags by
     * up to TICK_INTERVAL.
     */
    public long elapsedTime;
    /**
     * Speed of the latest fix as reported by Location; 0 when the fix has none and after pause,
     * stop or load.
     */
    public float speed;
    /**
     * Changed through setLoggingState, except restoreState, which sets PAUSED directly.
     */
    public int loggingState = STOPPED;
    /** Metres along the track's segments. */
    public long distance;

    /**
     * -1 until a track is created or loaded; afterwards it keeps the last track even when STOPPED.
     */
    private long trackId = -1;
    /**
     * Segment that new waypoints go into; beginSegment sets it, and loadStoredTrack points it at
     * the track's last stored segment.
     */
    private long segmentId = -1;
    /**
     * Latest stored fix, or the last stored waypoint after loadStoredTrack; null for a new track.
     */
    private Location lastLocation;
    /** Logging time of the closed segments, in milliseconds. */
    private long elapsedBefore;
    /** SystemClock.elapsedRealtime() when the current segment started. */
    private long segmentStart;
    /**
     * elapsedRealtime of the latest fix in this segment, or 0 before the first one. While it is 0
     * the no-signal check measures from segmentStart instead.
     */
    private long lastFixAt;
    /**
     * Whether the notification currently carries the no-signal warning; the tick rebuilds the
     * notification only when this flips.
     */
    private boolean noSignalShown;

    private LocationManager locationManager;
    private GpsLocationListener locationListener;
    private GnssStatusLogger gnssStatusLogger;
    private GpsStatusListener gpsStatusListener;
    private NotificationHelper notificationHelper;
    private SharedPreferences preferences;
    private GpsPreferencesListener preferencesListener;
    private MessageLoop messageLoop;
    private Handler serviceHandler;
    private IBinder binder;

    /**
     * The service's own looper thread: the ticks that refresh elapsedTime and the notification run
     * on it, through GpsServiceHandler.
     */
    static class MessageLoop extends Thread {
        final GPSService service;
        /**
         * Released once handler exists, so that onCreate can block until the loop thread has
         * created it.
         */
        final Semaphore ready = new Semaphore(0);
        /**
         * Written on the loop thread and read by onCreate only after ready has been acquired.
         */
        Handler handler;

        MessageLoop(GPSService service) {
            super("GPSServiceLoop");
            this.service = service;
            // A daemon thread does not keep the JVM from exiting; onDestroy also quits its looper.
            setDaemon(true);
        }

        @Override
        public void run() {
            // prepare must come first so that the handler created next binds to this thread's
            // looper.
            Looper.prepare();
            handler = new GpsServiceHandler(this);
            // Released before loop(), which does not return until the looper quits.
            ready.release();
            Looper.loop();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        locationListener = new GpsLocationListener(this);
        notificationHelper = new NotificationHelper(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferencesListener = new GpsPreferencesListener(this);
        preferences.registerOnSharedPreferenceChangeListener(preferencesListener);
        messageLoop = new MessageLoop(this);
        messageLoop.start();
        // Waits for the loop thread to publish its handler; reading messageLoop.handler before
        // that could give null.
        messageLoop.ready.acquireUninterruptibly();
        serviceHandler = messageLoop.handler;
        binder = new GpsServiceBinder(this);
        // Runs last because restoreState may call beginSegment, which needs the handler, the
        // listener, preferences and notificationHelper set above.
        restoreState();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Started (by startLogging, by GpsServiceConnection while a journey is open, or by the tracking
     * notification's PAUSE/RESUME action) the service runs in the foreground while a journey is
     * open, and stops itself otherwise.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only a control intent toggles. A plain start intent only settles the foreground state,
        // and from STOPPED the toggle does nothing.
        if (intent != null && intent.getBooleanExtra(SERVICEEXTRA_CONTROL, false)) {
            if (loggingState == LOGGING) {
                pauseLogging();
            } else if (loggingState == PAUSED) {
                resumeLogging();
            }
        }
        // Every start while a journey is open calls startForeground, because startLogging starts
        // the service with startForegroundService, and the system requires the service to go
        // foreground after that.
        if (loggingState == LOGGING || loggingState == PAUSED) {
            enterForeground();
        } else {
            // The startId form stops the service only if no later start request has arrived.
            stopSelf(startId);
        }
        // If the process is killed, the system recreates the service and calls onStartCommand with
        // a null intent; restoreState in onCreate has by then decided whether a journey is open.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Takes the lock because stopLocationUpdates changes the status-listener fields that
        // startLocationUpdates sets under it.
        synchronized (this) {
            stopLocationUpdates();
        }
        preferences.unregisterOnSharedPreferenceChangeListener(preferencesListener);
        // Drops pending ticks first, then lets the loop thread end; quitSafely still delivers
        // messages that are already due.
        serviceHandler.removeCallbacksAndMessages(null);
        serviceHandler.getLooper().quitSafely();
        super.onDestroy();
    }

    // region logging control

    /**
     * Starts logging. A null (or unknown) journeyId opens a new track named journeyName (a dated
     * default when null) for the Parse user journeyUserId; the local id of a stored track continues
     * that track in a new segment, which is how a paused recording resumes. Journeys have no
     * groups here: groupId is not stored.
     */
    public synchronized void startLogging(String journeyId, String journeyName, String journeyUserId, String groupId) {
        // -1 for null, unparsable or unknown ids, so any of them opens a new track. Example: "42"
        // with a row 42 gives 42; "42" without that row gives -1.
        long continueId = storedTrackId(journeyId);
        // Starting the journey that is already logging does nothing. A paused current journey
        // falls through and resumes in a new segment.
        if (loggingState == LOGGING && continueId == trackId) {
            return;
        }
        // A new journey, or another one, closes the journey that is open.
        if (loggingState != STOPPED && continueId != trackId) {
            // stopLogging writes the summary of the open journey and calls stopSelf. The
            // startForegroundService call below comes after it, so the service is started again.
            stopLogging();
        }
        // New track: inserted with state "recording", then the running figures are reset, since
        // they may still hold the previous journey's values.
        if (continueId == -1) {
            ContentValues values = new ContentValues();
            values.put("name", journeyName != null ? journeyName : defaultJourneyName());
            values.put("state", "recording");
            values.put("parseuserid", journeyUserId);
            values.put("creationtime", System.currentTimeMillis());
            Uri trackUri = getContentResolver().insert(TrackContract.CONTENT_URI, values);
            trackId = ContentUris.parseId(trackUri);
            elapsedBefore = 0;
            elapsedTime = 0;
            distance = 0;
            speed = 0;
            lastLocation = null;
        } else if (loggingState == STOPPED) {
            loadStoredTrack(continueId);
        }
        // The started state keeps recording after clients unbind; beginSegment also enters the
        // foreground at once.
        ContextCompat.startForegroundService(this, new Intent(this, GPSService.class));
        beginSegment();
    }

    public synchronized void pauseLogging() {
        if (loggingState != LOGGING) {
            return;
        }
        stopLocationUpdates();
        // Adds the closing segment's run. Example: segmentStart 1,000,000 and now 1,300,000 add
        // 300,000 ms.
        elapsedBefore += SystemClock.elapsedRealtime() - segmentStart;
        elapsedTime = elapsedBefore;
        speed = 0;
        // Still a foreground service while PAUSED; setLoggingState refreshes the notification to
        // the paused state.
        setLoggingState(PAUSED);
    }

    /** Continues a paused journey in a new segment. */
    public synchronized void resumeLogging() {
        if (loggingState != PAUSED) {
            return;
        }
        beginSegment();
    }

    /**
     * Ends the journey: writes its end time, distance, first and last points and media count to
     * the track row and leaves the foreground. The track stays "recording" until the review screen
     * saves it as a draft; SERVICESTATE_TRACKID keeps its id.
     */
    public synchronized void stopLogging() {
        if (loggingState == STOPPED) {
            return;
        }
        stopLocationUpdates();
        // Only a logging segment has running time to add; pauseLogging has already added a paused
        // one.
        if (loggingState == LOGGING) {
            elapsedBefore += SystemClock.elapsedRealtime() - segmentStart;
        }
        elapsedTime = elapsedBefore;
        speed = 0;

        // Distance is recomputed from the stored waypoints, so the row gets the sum of straight
        // lines between consecutive points of each segment.
        TrackSummary summary = summarizeTrack(trackId);
        // The cast drops the fraction: 1234.9 m becomes 1234.
        distance = (long) summary.distance;
        ContentValues values = new ContentValues();
        values.put("endtime", System.currentTimeMillis());
        values.put("distance", summary.distance);
        values.put("numofmedia", countMedia(trackId));
        // first and last are always set together by summarizeTrack; with no waypoints the start
        // and end columns are left as they are.
        if (summary.first != null) {
            values.put("startlatitude", summary.first.getLatitude());
            values.put("startlongitude", summary.first.getLongitude());
            values.put("endlatitude", summary.last.getLatitude());
            values.put("endlongitude", summary.last.getLongitude());
        }
        getContentResolver().update(ContentUris.withAppendedId(TrackContract.CONTENT_URI, trackId), values, null, null);

        setLoggingState(STOPPED);
        // true removes the tracking notification along with the foreground state.
        stopForeground(true);
        // Cleared here because onGpsEnabled ignores provider changes once STOPPED.
        notificationHelper.getNotificationManager().cancel(NOTIFICATION_GPS_DISABLED);
        // Bound clients keep the instance alive until they unbind; only the started state ends
        // here.
        stopSelf();
    }

    /**
     * Loads a stored track's state (time logged, distance, last point) so that its figures can be
     * read; ignored while another journey is open.
     */
    public synchronized void loadJourney(String journeyId) {
        long id = storedTrackId(journeyId);
        if (id == -1) {
            return;
        }
        if (loggingState != STOPPED) {
            // For an open journey the in-memory figures are current, so only the time is
            // refreshed.
            updateElapsedTime();
            return;
        }
        loadStoredTrack(id);
    }

    public synchronized Location getLastLocation() {
        // Falls back to the system's last GPS fix when nothing has been stored or loaded; without
        // location permission the answer is null.
        if (lastLocation != null) {
            return lastLocation;
        }
        try {
            return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }

    /** Whether a journey is open (logging or paused). */
    public synchronized boolean isRecording() {
        return loggingState == LOGGING || loggingState == PAUSED;
    }

    /** The number of stored waypoints of the current track. */
    public synchronized long countPoints() {
        // Each call queries every segment and waypoint of the track, so its cost grows with the
        // track.
        return trackId == -1 ? 0 : summarizeTrack(trackId).points;
    }

    /** Recomputes distance from the stored waypoints of the current track. */
    public synchronized void updateDistance() {
        if (trackId != -1) {
            distance = (long) summarizeTrack(trackId).distance;
        }
    }

    /**
     * Runs on the message loop thread. A tick that finds the state not LOGGING returns without
     * rescheduling, so the chain ends by itself after pause or stop, and beginSegment starts a new
     * one.
     */
    public void handleServiceMessage(Message msg) {
        switch (msg.what) {
            case MSG_TICK:
                synchronized (this) {
                    if (loggingState != LOGGING) {
                        return;
                    }
                    updateElapsedTime();
                    // Example: segmentStart 100,000, no fix yet, now 170,000 gives 70,000 >
                    // 60,000, so the warning shows.
                    long since = SystemClock.elapsedRealtime() - (lastFixAt != 0 ? lastFixAt : segmentStart);
                    boolean noSignal = since > NO_FIX_TIMEOUT;
                    if (noSignal != noSignalShown) {
                        noSignalShown = noSignal;
                        showTrackingNotification();
                    }
                }
                // Rescheduled outside the lock, giving one tick every TICK_INTERVAL while logging.
                serviceHandler.sendEmptyMessageDelayed(MSG_TICK, TICK_INTERVAL);
                break;
            default:
                Log.w(TAG, "Unknown message " + msg.what);
        }
    }

    // endregion

    // region fixes

    /** Stores a fix from LocationManager as a waypoint of the current segment and broadcasts it. */
    synchronized void onFix(Location location) {
        // A fix delivered when the state is not LOGGING is ignored, including one already queued
        // on the main looper when updates were removed.
        if (loggingState != LOGGING || location == null) {
            return;
        }
        speed = location.hasSpeed() ? location.getSpeed() : 0;

        ContentValues values = new ContentValues();
        values.put("latitude", location.getLatitude());
        values.put("longitude", location.getLongitude());
        values.put("speed", speed);
        // A Location time of 0 falls back to the wall clock, so summarizeTrack's time spans use
        // the stored values.
        values.put("time", location.getTime() != 0 ? location.getTime() : System.currentTimeMillis());
        // Missing accuracy or altitude is put as null rather than 0.
        values.put("accuracy", location.hasAccuracy() ? location.getAccuracy() : null);
        values.put("altitude", location.hasAltitude() ? location.getAltitude() : null);
        // waypointsUri is built from the trackId and segmentId current under the lock.
        getContentResolver().insert(waypointsUri(), values);

        lastLocation = location;
        // elapsedRealtime, so changes to the wall clock do not affect the no-signal check.
        lastFixAt = SystemClock.elapsedRealtime();
        updateElapsedTime();
        // A fix clears the warning; the tick sets it again after NO_FIX_TIMEOUT without one.
        noSignalShown = false;
        // The status (accuracy of the last fix, no-signal warning) follows every fix.
        showTrackingNotification();

        Intent intent = new Intent(ACTION_LOCATION);
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_LOCATION, location);
        sendBroadcast(intent);
    }

    synchronized void onGpsEnabled(boolean enabled) {
        // Provider changes matter only while a journey is open.
        if (loggingState == STOPPED) {
            return;
        }
        if (enabled) {
            notificationHelper.getNotificationManager().cancel(NOTIFICATION_GPS_DISABLED);
        } else {
            // Shown under its own id, so the warning sits beside the tracking notification until
            // GPS comes back or the journey stops.
            notificationHelper.showNotification(NOTIFICATION_GPS_DISABLED,
                    notificationHelper.buildTrackingNotification(trackId, R.string.tracking_gps_disabled_title,
                            R.string.tracking_gps_disabled_text));
        }
        // Refreshes the status line, which reads isProviderEnabled.
        showTrackingNotification();
    }

    // endregion

    // region helpers

    /** Opens a new segment of the current track and logs into it. */
    private void beginSegment() {
        // Inserting an empty row under the track's segments path creates the segment; its id then
        // addresses every waypoint until the next segment.
        Uri segmentUri = getContentResolver().insert(
                Uri.withAppendedPath(ContentUris.withAppendedId(TrackContract.CONTENT_URI, trackId), "segments"),
                new ContentValues());
        segmentId = ContentUris.parseId(segmentUri);
        // Restarts the no-fix clock, so the no-signal warning counts from the start of this
        // segment.
        segmentStart = SystemClock.elapsedRealtime();
        lastFixAt = 0;
        noSignalShown = false;
        startLocationUpdates();
        setLoggingState(LOGGING);
        // Called every time, including from restoreState during onCreate, where no start intent
        // may have arrived yet.
        enterForeground();
        // Removing first keeps a single tick chain. Without it, a resume before the pause's
        // pending tick fired would leave two chains running.
        serviceHandler.removeMessages(MSG_TICK);
        serviceHandler.sendEmptyMessageDelayed(MSG_TICK, TICK_INTERVAL);
    }

    /**
     * Saves trackId and state before broadcasting, so a restarted service and
     * GpsServiceManager.getTrackId see the same journey. STOPPED skips the notification refresh
     * because stopLogging removes the notification.
     */
    private void setLoggingState(int state) {
        loggingState = state;
        preferences.edit()
                .putLong(SERVICESTATE_TRACKID, trackId)
                .putInt(SERVICESTATE_STATE, state)
                .apply();
        if (state != STOPPED) {
            showTrackingNotification();
        }
        Intent intent = new Intent(ACTION_LOGGING_STATE);
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_LOGGING_STATE, state);
        sendBroadcast(intent);
    }

    /**
     * A journey left open by an earlier instance of the service (the process was killed) is taken
     * up again: a logging one continues in a new segment, a paused one stays paused.
     */
    private synchronized void restoreState() {
        int state = preferences.getInt(SERVICESTATE_STATE, STOPPED);
        long id = preferences.getLong(SERVICESTATE_TRACKID, -1);
        // Only an open journey whose track row still exists is taken up; anything else leaves the
        // state STOPPED.
        if ((state != LOGGING && state != PAUSED) || storedTrackId(String.valueOf(id)) == -1) {
            return;
        }
        loadStoredTrack(id);
        if (state == LOGGING) {
            beginSegment();
        } else {
            // No new segment, broadcast or foreground here; onStartCommand enters the foreground
            // when a start intent arrives.
            loggingState = PAUSED;
        }
    }

    private void enterForeground() {
        Notification notification = buildStatusNotification();
        // From Android Q the location foreground-service type is passed explicitly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_TRACKING, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            startForeground(NOTIFICATION_TRACKING, notification);
        }
    }

    private void showTrackingNotification() {
        notificationHelper.showNotification(NOTIFICATION_TRACKING, buildStatusNotification());
    }

    private Notification buildStatusNotification() {
        // Priority: GPS off, then the accuracy of the latest fix rounded to metres (4.6 shows 5),
        // then searching.
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        String gpsStatus;
        if (!gpsEnabled) {
            gpsStatus = getString(R.string.tracking_gps_status_off);
        } else if (lastLocation != null && lastLocation.hasAccuracy()) {
            gpsStatus = getString(R.string.tracking_gps_status_accuracy, Math.round(lastLocation.getAccuracy()));
        } else {
            gpsStatus = getString(R.string.tracking_gps_status_searching);
        }
        // The warning flag is only true while LOGGING, so a paused journey never shows no-signal.
        return notificationHelper.buildTrackingStatusNotification(this, trackId, 1, loggingState,
                "", gpsStatus, noSignalShown && loggingState == LOGGING, R.string.tracking_gps_no_signal);
    }

    private void startLocationUpdates() {
        try {
            // Fixes and provider changes arrive on the main looper and reach onFix and
            // onGpsEnabled, which then take the service lock.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_FIX_INTERVAL, 0f,
                    locationListener, Looper.getMainLooper());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The null checks register the status callback once, so a resume does not add a
                // second one; below N the older GpsStatus listener is used.
                if (gnssStatusLogger == null) {
                    gnssStatusLogger = new GnssStatusLogger();
                    locationManager.registerGnssStatusCallback(gnssStatusLogger, new Handler(Looper.getMainLooper()));
                }
            } else if (gpsStatusListener == null) {
                gpsStatusListener = new GpsStatusListener(this, locationManager);
                locationManager.addGpsStatusListener(gpsStatusListener);
            }
        } catch (SecurityException e) {
            // Without permission the state still becomes LOGGING, but no fixes arrive, and the
            // tick soon shows no-signal.
            Log.e(TAG, "No location permission", e);
        }
    }

    private void stopLocationUpdates() {
        // It may be called with nothing registered. The fields are cleared so that the next
        // startLocationUpdates registers afresh.
        locationManager.removeUpdates(locationListener);
        if (gnssStatusLogger != null) {
            locationManager.unregisterGnssStatusCallback(gnssStatusLogger);
            gnssStatusLogger = null;
        }
        if (gpsStatusListener != null) {
            locationManager.removeGpsStatusListener(gpsStatusListener);
            gpsStatusListener = null;
        }
    }

    private void updateElapsedTime() {
        // Example: elapsedBefore 300,000 and a segment running for 60,000 give 360,000 ms; when
        // not LOGGING it is elapsedBefore alone.
        elapsedTime = elapsedBefore + (loggingState == LOGGING ? SystemClock.elapsedRealtime() - segmentStart : 0);
    }

    private Uri waypointsUri() {
        // Example: track 7, segment 3 gives the track URI followed by 7/segments/3/waypoints.
        return Uri.withAppendedPath(TrackContract.CONTENT_URI, trackId + "/segments/" + segmentId + "/waypoints");
    }

    /** The id of a stored track named by its local id as a string, or -1. */
    private long storedTrackId(String journeyId) {
        if (journeyId == null) {
            return -1;
        }
        long id;
        try {
            id = Long.parseLong(journeyId);
        } catch (NumberFormatException e) {
            return -1;
        }
        Cursor cursor = getContentResolver().query(ContentUris.withAppendedId(TrackContract.CONTENT_URI, id),
                new String[]{"_id"}, null, null, null);
        if (cursor == null) {
            return -1;
        }
        try {
            // The row exists only if the cursor has a first row; the cursor is closed either way.
            return cursor.moveToFirst() ? id : -1;
        } finally {
            cursor.close();
        }
    }

    /** Makes a stored track the current one: its last segment, time logged, distance, last point. */
    private void loadStoredTrack(long id) {
        trackId = id;
        TrackSummary summary = summarizeTrack(id);
        // Resuming never writes into this segment: startLogging follows the load with
        // beginSegment, which opens another.
        segmentId = summary.lastSegmentId;
        // Logged time is rebuilt from waypoint times, first to last fix of each segment, so the
        // time before a segment's first fix is not counted.
        elapsedBefore = summary.loggedTime;
        elapsedTime = elapsedBefore;
        distance = (long) summary.distance;
        lastLocation = summary.last;
        speed = 0;
    }

    /**
     * Filled by summarizeTrack. lastSegmentId stays -1, and first and last stay null, for a track
     * without segments or waypoints.
     */
    static class TrackSummary {
        double distance;
        long loggedTime;
        long lastSegmentId = -1;
        long points;
        Location first;
        Location last;
    }

    /**
     * Walks the track's segments and their waypoints in order: distance within segments, time from
     * each segment's first to its last fix, first and last points, and their number.
     */
    private TrackSummary summarizeTrack(long id) {
        TrackSummary summary = new TrackSummary();
        Uri trackUri = ContentUris.withAppendedId(TrackContract.CONTENT_URI, id);
        // Ordered by _id, so segments and points come in insertion order.
        Cursor segments = getContentResolver().query(Uri.withAppendedPath(trackUri, "segments"),
                new String[]{"_id"}, null, null, "_id ASC");
        if (segments == null) {
            return summary;
        }
        try {
            while (segments.moveToNext()) {
                long segment = segments.getLong(0);
                summary.lastSegmentId = segment;
                Cursor waypoints = getContentResolver().query(
                        Uri.withAppendedPath(trackUri, "segments/" + segment + "/waypoints"),
                        new String[]{"latitude", "longitude", "time"}, null, null, "_id ASC");
                if (waypoints == null) {
                    continue;
                }
                try {
                    Location previous = null;
                    long firstTime = 0;
                    // previous starts as null in each segment, so each segment's first point
                    // starts its own time span and adds no distance.
                    while (waypoints.moveToNext()) {
                        Location point = new Location(LocationManager.GPS_PROVIDER);
                        point.setLatitude(waypoints.getDouble(0));
                        point.setLongitude(waypoints.getDouble(1));
                        point.setTime(waypoints.getLong(2));
                        if (previous == null) {
                            firstTime = point.getTime();
                        } else {
                            // Only consecutive points within a segment add distance, so the gap
                            // across a pause is left out. Example: A to B is 100 m, then a pause,
                            // then C to D is 50 m, giving 150 m.
                            summary.distance += previous.distanceTo(point);
                        }
                        if (summary.first == null) {
                            summary.first = point;
                        }
                        summary.last = point;
                        summary.points++;
                        previous = point;
                    }
                    if (previous != null) {
                        // Example: fixes at 10,000 and 70,000 add 60,000 ms; a segment with one
                        // point adds 0.
                        summary.loggedTime += previous.getTime() - firstTime;
                    }
                } finally {
                    waypoints.close();
                }
            }
        } finally {
            segments.close();
        }
        return summary;
    }

    private int countMedia(long id) {
        Cursor cursor = getContentResolver().query(
                Uri.withAppendedPath(ContentUris.withAppendedId(TrackContract.CONTENT_URI, id), "media"),
                new String[]{"_id"}, null, null, null);
        if (cursor == null) {
            return 0;
        }
        try {
            // The number of media rows under the track; 0 when the query gives no cursor.
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    private static String defaultJourneyName() {
        // The month uses the device locale's abbreviation.
        return "Journey " + new SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(new Date());
    }

    // endregion
}
