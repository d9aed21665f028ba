/*
 * Sets each Robolectric test up as a freshly installed, online device, clears the Parse and
 * EventBus singletons afterwards, and supplies helpers that drive the app the way its own screens,
 * services and backend calls do. Data helpers write through the app's track provider, the Parse
 * server, or a fake MediaStore. View helpers tap, type and read text on activities. Most helpers
 * act as ParseUser.getCurrentUser(), so a test calls signUp, signIn or request first, and some of
 * them switch the current user. Asynchronous results are waited for with await, which keeps
 * draining the main looper until a condition holds.
 */
package com.galletor.traverous;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.content.Intent;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galletor.traverous.activities.ProfileActivity;
import com.galletor.traverous.activities.TraverousApplication;
import com.galletor.traverous.activities.ViewCollectionActivity;
import com.google.android.material.tabs.TabLayout;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseTestReset;
import com.parse.ParseUser;
import com.traverous.R;

import java.lang.reflect.Field;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * Base of the job tests: the app under Robolectric against the local Parse Server that
 * stubs/parse-server/start.sh runs, with the library statics (Parse, EventBus) reset after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Robolectric returns the application object built for the test, so this cast throws
     * ClassCastException whenever that object is not a TraverousApplication.
     */
    protected TraverousApplication app() {
        return (TraverousApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * The device as an installed app finds it. A device grants normal permissions (ACCESS_NETWORK_STATE) at install
     * and is online, so Parse's saveEventually queue (built at start, before Robolectric granted anything) is built
     * again; a device keeps its public folders on the external storage that FileProvider names, and FileProvider
     * must not keep the storage roots of an earlier test.
     */
    @Before
    public void deviceAsInstalled() throws Exception {
        // The permission and the connected Wi-Fi network are set first because the queue rebuilt
        // just below reads both when it is constructed.
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_NETWORK_STATE);
        shadowOf(app().getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, true));
        // If this call moved above the two lines before it, the rebuilt queue would still see a
        // device that lacks the permission and is offline.
        ParseTestReset.rebuildEventuallyQueue();
        // Public-directory lookups now resolve under the external storage root, which is where the
        // test's FileProvider paths point.
        ShadowEnvironment.setExternalStoragePublicDirectory(android.os.Environment.getExternalStorageDirectory().toPath());
        // FileProvider keeps its resolved path strategies in a private static map, reached here by
        // reflection. If that field is ever renamed, getDeclaredField throws NoSuchFieldException
        // and every test fails during setup.
        Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * The platform's sync manager for every test (robolectric.properties): Robolectric lacks the isSyncPending that
     * SyncHelper.requestSync asks; a requested sync counts as running, none waits.
     */
    @Implements(android.content.ContentResolver.class)
    public static class SyncManager extends ShadowContentResolver {
        /**
         * Always reports that no sync is pending, so every requestSync call goes ahead.
         */
        @Implementation
        protected static boolean isSyncPending(android.accounts.Account account, String authority) {
            return false;
        }
    }

    /** The device's geocoding service (for tests that name it in their shadows): answers with these addresses; null: unreachable. */
    @Implements(android.location.Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * This field is static and public, and resetLibraryStatics does not clear it. A value one
         * test sets therefore carries over into later tests in the same JVM.
         */
        public static java.util.List<android.location.Address> answer;

        /**
         * Reporting the geocoder as present lets code that checks Geocoder.isPresent() go on to
         * call getFromLocation.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Ignores latitude, longitude and max, and returns the whole answer list even when it
         * holds more than max entries.
         */
        @Implementation
        protected java.util.List<android.location.Address> getFromLocation(double latitude, double longitude, int max)
                throws java.io.IOException {
            // A null answer becomes the IOException that a real geocoder throws when the service
            // is down.
            if (answer == null) {
                throw new java.io.IOException("Service not available");
            }
            return answer;
        }
    }

    /**
     * Runs after every test. Parse state is reset first, then EventBus's defaultInstance is
     * nulled, so the next EventBus.getDefault() builds a new bus that holds no subscribers left
     * over from this test's activities.
     */
    @After
    public void resetLibraryStatics() throws Exception {
        ParseTestReset.reset();
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /**
     * Runs the main looper (and so the callbacks of background work) until the condition holds;
     * fails after 30 s.
     */
    protected static void await(String what, BooleanSupplier condition) {
        // The deadline is fixed once at entry. The condition is tested before the timeout, so a
        // condition that is already true returns after a single idle and never fails.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Idling runs every task queued on the main looper, including callbacks posted by
            // Parse or provider work that finished on other threads.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives background threads time to progress between polls. An
                // interrupt is turned into an AssertionError because a BooleanSupplier-based wait
                // has no way to declare InterruptedException.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // This last idle also runs tasks that were posted by the same work that made the condition
        // true, before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A fresh username that no other test run has used. */
    protected static String uniqueName(String prefix) {
        // A UUID without its dashes is 32 hex digits, of which the first 10 are kept, so
        // uniqueName("u") gives "u" followed by 10 hex digits (11 characters).
        return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    }

    /** Signs up a new user on the server and leaves it signed in, as the current user. */
    protected static ParseUser signUp(String fullName) throws ParseException {
        // signUp is a blocking server call that throws ParseException on failure. On success Parse
        // makes this user the current user.
        ParseUser user = new ParseUser();
        user.setUsername(uniqueName("u"));
        // The email is built from the random username, so it is as unique as the username.
        user.setEmail(user.getUsername() + "@mail.example");
        // becomeFollower and request log back in with this same fixed password, so the three
        // helpers have to stay in step.
        user.setPassword("secret");
        user.put("name", fullName);
        user.signUp();
        return user;
    }

    /**
     * Records a track for the current user through the app's provider, as GPSService does: a track
     * row, one segment, waypoints one minute apart ending now (north-east from Lisbon), then the
     * summary written on stop. Returns the track id.
     */
    protected static long recordTrack(String name, int points) {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        android.content.ContentValues track = new android.content.ContentValues();
        // start is backdated by one minute per point. For points = 3, start = now − 180 000 ms,
        // and the waypoints fall at now − 180 000, − 120 000 and − 60 000 ms.
        long start = System.currentTimeMillis() - points * 60_000L;
        track.put("name", name);
        track.put("state", "recording");
        // This needs a current user. Without one, getCurrentUser() returns null and getObjectId()
        // throws NullPointerException.
        track.put("parseuserid", ParseUser.getCurrentUser().getObjectId());
        track.put("creationtime", start);
        // The returned Uri is the new track row. The id parsed from its last path segment at the
        // end is this method's result.
        android.net.Uri trackUri = resolver.insert(com.galletor.traverous.database.TrackContract.CONTENT_URI, track);
        // The segment row is inserted empty under the track's Uri, and the waypoints Uri is then
        // built from this segment's Uri.
        android.net.Uri segmentUri = resolver.insert(android.net.Uri.withAppendedPath(trackUri, "segments"),
                new android.content.ContentValues());
        android.content.ContentValues[] waypoints = new android.content.ContentValues[points];
        for (int i = 0; i < points; i++) {
            waypoints[i] = new android.content.ContentValues();
            // Each step adds 0.001° to both latitude and longitude, so the route runs diagonally
            // from 38.70, −9.14.
            waypoints[i].put("latitude", 38.70 + i * 0.001);
            waypoints[i].put("longitude", -9.14 + i * 0.001);
            waypoints[i].put("time", start + i * 60_000L);
            waypoints[i].put("speed", 1.5);
        }
        // All waypoints go into the segment in one bulkInsert call, in index order.
        resolver.bulkInsert(android.net.Uri.withAppendedPath(segmentUri, "waypoints"), waypoints);
        android.content.ContentValues summary = new android.content.ContentValues();
        // endtime equals the last waypoint's time, and distance counts 140 m per step between
        // points. For points = 5 that is 560.0. For points = 1 the distance is 0 and endtime
        // equals start.
        summary.put("endtime", start + (points - 1) * 60_000L);
        summary.put("distance", (points - 1) * 140.0);
        summary.put("startlatitude", 38.70);
        summary.put("startlongitude", -9.14);
        summary.put("endlatitude", 38.70 + (points - 1) * 0.001);
        summary.put("endlongitude", -9.14 + (points - 1) * 0.001);
        // The summary is written as an update after the waypoints exist, in the same order
        // GPSService writes it on stop.
        resolver.update(trackUri, summary, null, null);
        return Long.parseLong(trackUri.getLastPathSegment());
    }

    /** Pins a media row (mime IMAGE, VIDEO or CHECKIN) to the track's waypoint at index, as PinMediaManager does; returns its id. */
    protected static long pinMedia(long trackId, int index, String mime, String uri) {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        android.net.Uri segments = android.net.Uri.withAppendedPath(
                com.galletor.traverous.database.TrackContract.CONTENT_URI, trackId + "/segments");
        // Only the segment with the lowest id is used, so media can be pinned only to waypoints of
        // a track's first segment.
        android.database.Cursor c = resolver.query(segments, new String[]{"_id"}, null, null, "_id ASC");
        c.moveToFirst();
        android.net.Uri waypointsUri = android.net.Uri.withAppendedPath(segments, c.getLong(0) + "/waypoints");
        c.close();
        c = resolver.query(waypointsUri, null, null, null, "_id ASC");
        // index counts waypoints in ascending id order, which is the order recordTrack inserted
        // them. It must be below the number of waypoints, or the reads that follow throw because
        // the cursor is not on a row.
        c.moveToPosition(index);
        android.content.ContentValues media = new android.content.ContentValues();
        media.put("latitude", c.getDouble(c.getColumnIndex("latitude")));
        media.put("longitude", c.getDouble(c.getColumnIndex("longitude")));
        // createdat is the waypoint's own time formatted by AppUtils.formatDate, not the current
        // time.
        media.put("createdat", app.tracking.AppUtils.formatDate(c.getLong(c.getColumnIndex("time"))));
        // The media Uri nests under the chosen waypoint's id. It is built before the cursor is
        // closed because it reads from that cursor.
        android.net.Uri mediaUri = android.net.Uri.withAppendedPath(waypointsUri, c.getLong(c.getColumnIndex("_id")) + "/media");
        media.put("locationindex", index);
        c.close();
        media.put("uri", uri);
        media.put("mime", mime);
        media.put("status", "");
        media.put("shouldbroadcast", 0);
        // The inserted row's Uri ends in the new media id, which is parsed and returned.
        return Long.parseLong(resolver.insert(mediaUri, media).getLastPathSegment());
    }

    /**
     * Publishes a public journey of the current user as the app's upload does: a Journeys object with the fields
     * ScrollingActivity writes (a 1 h 2 min, 12.35 km hike from Lisbon), then publishJourney as JourneySyncAdapter
     * calls it. videoPath (null for none) stands for the animated video that the hosted backend renders.
     */
    protected static com.parse.ParseObject publishJourney(String name, String videoPath) throws ParseException {
        com.parse.ParseObject journey = new com.parse.ParseObject("Journeys");
        // startDate lies 3 725 000 ms before endDate, which is 62 min 5 s, shown as 1 h 2 min. The
        // distance of 12 345 m rounds to 12.35 km.
        long end = System.currentTimeMillis();
        // A single encoded polyline joins just the start and end points. The same immutable list
        // is stored both as polylines and as simplifiedPolyline.
        java.util.List<String> route = java.util.Collections.singletonList(com.google.maps.android.PolyUtil.encode(
                java.util.Arrays.asList(new com.google.android.gms.maps.model.LatLng(38.70, -9.14),
                        new com.google.android.gms.maps.model.LatLng(38.80, -9.38))));
        journey.put("name", name);
        journey.put("description", "");
        journey.put("startAddress", "Lisbon");
        journey.put("finishAddress", "Sintra");
        journey.put("startDate", new java.util.Date(end - 3_725_000L));
        journey.put("endDate", new java.util.Date(end));
        journey.put("distance", 12345.0);
        journey.put("numOfMedia", 0);
        journey.put("currentLocation", new com.parse.ParseGeoPoint(38.70, -9.14));
        // startLocation and endLocation are "lat,lon" strings that match the coordinates of the
        // encoded route.
        journey.put("startLocation", "38.7,-9.14");
        journey.put("endLocation", "38.8,-9.38");
        journey.put("createdBy", ParseUser.getCurrentUser());
        journey.put("polylines", route);
        journey.put("simplifiedPolyline", route);
        // createWithoutData only builds a pointer to the Music object by its id; nothing is
        // fetched from the server.
        journey.put("music", com.parse.ParseObject.createWithoutData("Music", "QUbkp9Dn2n"));
        journey.put("likesCounter", 0);
        journey.put("viewCounter", 1);
        journey.put("state", "syncing");
        journey.put("privacyMode", "Public");
        journey.put("activityTypes", java.util.Arrays.asList("hiking"));
        if (videoPath != null) {
            journey.put("videoPath", videoPath);
        }
        // The journey has to be saved first, because the cloud call below needs its objectId.
        journey.save();
        // The call is synchronous and throws ParseException if the function fails. Its return
        // value is ignored, and the journey returned is the local object as saved, without
        // anything the function changed on the server.
        com.parse.ParseCloud.callFunction("publishJourney", java.util.Collections.singletonMap("journeyid", journey.getObjectId()));
        return journey;
    }

    /** Pins images to the journey as MediaUploader saves them: one IMAGE Media at index 1, placed near Sintra. */
    protected static void pinImages(com.parse.ParseObject journey, String place, String... urls) throws ParseException {
        // Only one Media object is saved, however many URLs are passed. All of them go into its
        // content list, which is empty when no URLs are given.
        com.parse.ParseObject media = new com.parse.ParseObject("Media");
        media.put("location", new com.parse.ParseGeoPoint(38.79, -9.39));
        media.put("type", "IMAGE");
        media.put("indexNumber", 1);
        media.put("text", "");
        media.put("content", java.util.Arrays.asList(urls));
        media.put("belongsTo", journey);
        media.put("createdBy", ParseUser.getCurrentUser());
        media.put("place", place);
        media.put("vicinity", "Sintra");
        media.put("createTime", new java.util.Date());
        media.save();
    }

    /** The text that the TextView (or button) with this id shows in the activity. */
    protected static String text(android.app.Activity activity, int id) {
        // Throws NullPointerException when no view has this id, and ClassCastException when the
        // view is not a TextView. Buttons and EditTexts are TextViews, so they work.
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /** The current user follows the traveller: a follow request (as ProfileAdapter sends it) that the traveller accepts. */
    protected static void becomeFollower(ParseUser traveller) throws ParseException {
        // The current username is kept so the method can log back in after acting as the
        // traveller.
        String me = ParseUser.getCurrentUser().getUsername();
        com.parse.ParseObject request = new com.parse.ParseObject("Request");
        request.put("from", ParseUser.getCurrentUser());
        request.put("to", traveller);
        request.put("state", "pending");
        request.save();
        // The accept is saved while the traveller is logged in, so the request object is edited by
        // its recipient. Both logins are blocking server calls.
        ParseUser.logIn(traveller.getUsername(), "secret");
        request.put("state", "accepted");
        request.save();
        // The method ends with the original user current again, but by a fresh logIn rather than
        // the same session.
        ParseUser.logIn(me, "secret");
    }

    /** Signs up a new user and marks the app signed in (IS_LOGGED_IN), as LoginActivity leaves it after a sign-in. */
    protected static ParseUser signIn(String fullName) throws ParseException {
        ParseUser user = signUp(fullName);
        // commit() writes synchronously, so activities started right after this call already read
        // IS_LOGGED_IN as true.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("IS_LOGGED_IN", true).commit();
        return user;
    }

    /** The fan asks to follow the traveller, as ProfileAdapter sends it; the traveller is signed in afterwards. */
    protected static ParseObject request(ParseUser traveller, String fanName) throws ParseException {
        // signUp makes the fan the current user, so the request is saved by the fan.
        ParseUser fan = signUp(fanName);
        ParseObject request = new ParseObject("Request");
        request.put("from", fan);
        request.put("to", traveller);
        request.put("state", "pending");
        // Map.of rejects null values, so a null fanName throws NullPointerException here.
        request.put("meta", new org.json.JSONObject(java.util.Map.of("userId", fan.getObjectId(), "fullname", fanName)));
        request.save();
        // When this returns, the traveller is the current user, not the fan.
        ParseUser.logIn(traveller.getUsername(), "secret");
        return request;
    }

    /** The current user likes the journey as the feed's like button does (FeedRecyclerAdapter.toggleLike: likeJourney). */
    protected static void like(ParseObject journey) throws ParseException {
        // The journey must carry a createdBy user, or getObjectId() is called on null.
        String creatorId = journey.getParseUser("createdBy").getObjectId();
        // isCreator is 1 only when the current user made the journey, and 0 otherwise.
        com.parse.ParseCloud.callFunction("likeJourney", java.util.Map.of("journeyid", journey.getObjectId(),
                "journeyName", journey.getString("name"), "affectedUserId", creatorId,
                "isCreator", creatorId.equals(ParseUser.getCurrentUser().getObjectId()) ? 1 : 0));
    }

    /** A comment of the current user on the journey, saved as CommentsActivity saves one. */
    protected static void comment(ParseObject journey, String text) throws ParseException {
        ParseObject comment = new ParseObject("CommentJourney");
        comment.put("text", text);
        comment.put("user", ParseUser.getCurrentUser());
        comment.put("type", "plain_comment");
        comment.put("journey", journey);
        comment.save();
    }

    /** The notification the app shows under this id (null when none). */
    protected static android.app.Notification notification(int id) {
        // Reads the shadow NotificationManager's record of what the app posted under this id.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class)).getNotification(id);
    }

    /** What the view shows: the text of each visible TextView under it, one a line. */
    protected static String textOf(android.view.View view) {
        // Both INVISIBLE and GONE views contribute nothing, and neither do any of their children.
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return "";
        }
        // A TextView ends the walk at its own text plus a newline. For a layout holding "A" and a
        // hidden "B", the result is "A\n".
        if (view instanceof android.widget.TextView) {
            return ((android.widget.TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        // Children are walked depth-first in index order. A view that is neither a TextView nor a
        // ViewGroup gives "", because the loop condition fails on its first test.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            text.append(textOf(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    /**
     * GPSService, ready for the screens that bind it (Robolectric creates no bound service): created here, its
     * binder handed to bindService. Location permission is granted.
     */
    protected static com.galletor.traverous.services.GPSService gpsService() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Fine location is granted before the service is created, so whatever the service checks
        // in onCreate already sees the permission.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // Only onCreate runs here; the service receives no start command.
        com.galletor.traverous.services.GPSService service =
                org.robolectric.Robolectric.buildService(com.galletor.traverous.services.GPSService.class).create().get();
        // onBind is called directly, and its binder is registered for the service's component. Any
        // later bindService from a screen then connects to this exact instance, so this must run
        // before that screen binds.
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app,
                com.galletor.traverous.services.GPSService.class), service.onBind(null));
        return service;
    }

    /** The i-th GPS fix (5 s apart) at this point, as LocationManager delivers it. */
    protected static void simulateFix(double latitude, double longitude, int i) {
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Times are a fixed base plus 5 s per index, so i = 2 gives base + 10 000 ms.
        // elapsedRealtimeNanos is (i + 1) × 5 s, which is never zero, even for i = 0.
        fix.setTime(1_600_000_000_000L + i * 5000L);
        fix.setAccuracy(6f);
        fix.setSpeed(2.5f);
        fix.setElapsedRealtimeNanos((i + 1) * 5_000_000_000L);
        // The location goes to the listeners registered on the shadow LocationManager.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.location.LocationManager.class))
                .simulateLocation(fix);
    }

    /**
     * Puts a file into the device's gallery (a MediaStore of the test: media_type 1 image, 3 video),
     * taken at takenAt, and returns its content Uri, as a gallery pick returns it.
     */
    protected static android.net.Uri addToGallery(java.io.File file, int mediaType, long takenAt, long durationMs) {
        // A new test gets a new Application. That difference clears the rows left from earlier
        // tests and registers the provider again under the "media" authority. Within one test,
        // rows accumulate.
        if (Gallery.app != RuntimeEnvironment.getApplication()) {
            Gallery.app = RuntimeEnvironment.getApplication();
            Gallery.rows.clear();
            org.robolectric.Robolectric.setupContentProvider(Gallery.class, "media");
        }
        // Ids are 1-based and consecutive in insertion order: the third file added gets id 3.
        long id = Gallery.rows.size() + 1;
        // Values follow the order of COLUMNS. parent is 0, title and _display_name are both the
        // file name, and duration is set only for videos (type 3).
        Gallery.rows.add(new Object[]{id, file.getPath(), takenAt, mediaType, 0, file.getName(),
                mediaType == 3 ? durationMs : null, file.getName()});
        // The Uri ends in the row id, so query() can find this row again by its last path segment.
        android.net.Uri uri = android.net.Uri.parse("content://media/external/" + (mediaType == 3 ? "video" : "images") + "/media/" + id);
        // Opening this Uri as an input stream reads the real file. If the file is gone by then,
        // the read throws IllegalStateException.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new java.io.FileInputStream(file);
            } catch (java.io.FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return uri;
    }

    /** The gallery's MediaStore: its files table, and one row by its Uri. */
    public static class Gallery extends android.content.ContentProvider {
        /**
         * Holds the application that the rows belong to, compared by identity only.
         */
        static Object app;
        /**
         * The table lives in a static list shared by every provider instance and by addToGallery.
         */
        static final java.util.List<Object[]> rows = new java.util.ArrayList<>();
        static final String[] COLUMNS = {"_id", "_data", "datetaken", "media_type", "parent", "title", "duration", "_display_name"};

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection and sort order are ignored: every matching row is returned with all
            // COLUMNS, in insertion order.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(COLUMNS);
            for (Object[] row : rows) {
                // A row matches when the Uri's last segment equals its id; for example, …/media/2
                // returns row 2.
                boolean one = uri.getLastPathSegment().equals(String.valueOf(row[0]));
                // A row also matches when the selection text contains "media_type=" followed by
                // that row's type. Selection arguments are ignored, so "media_type=1 OR
                // media_type=3" returns both images and videos.
                boolean wanted = selection != null && (selection.contains("media_type=" + row[3]));
                if (one || wanted) cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * Apart from query, the provider is read-only: inserts return null and updates and deletes
         * change nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Opens the review screen on a track as TrackingActivity's stop does, and waits for its details tab. */
    protected com.galletor.traverous.activities.ScrollingActivity review(long trackId) {
        // Location permission is granted before the screen is built, so its startup code sees it.
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.content.Intent intent = new android.content.Intent(app(), com.galletor.traverous.activities.ScrollingActivity.class)
                .putExtra("trackId", trackId);
        // setup() runs the activity through create, start, resume and visible before the wait
        // begins.
        com.galletor.traverous.activities.ScrollingActivity activity = org.robolectric.Robolectric
                .buildActivity(com.galletor.traverous.activities.ScrollingActivity.class, intent).setup().get();
        // The title field exists only once the details tab has been inflated, which may happen
        // after setup returns.
        await("the details tab", () -> activity.findViewById(com.traverous.R.id.edt_title) != null);
        return activity;
    }

    /** Types the text into the field with this id. */
    protected static void type(android.app.Activity activity, int id, String text) {
        ((android.widget.EditText) activity.findViewById(id)).setText(text);
    }

    /** Types the start and end addresses of the details tab, which the review screen requires. */
    protected static void typeAddresses(android.app.Activity activity, String start, String end) {
        type(activity, com.traverous.R.id.edt_startaddress, start);
        type(activity, com.traverous.R.id.edt_endaddress, end);
    }

    /** Taps a tab of the review screen's bottom navigation. */
    protected static void tapTab(android.app.Activity activity, int itemId) {
        ((com.google.android.material.bottomnavigation.BottomNavigationView) activity
                .findViewById(com.traverous.R.id.btm_navigation)).setSelectedItemId(itemId);
        // Idling runs the work that the navigation's selection listener posted, so the new tab is
        // showing when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One column of the first row a provider Uri gives, as a string (null when there is no row). */
    protected static String column(android.net.Uri uri, String name) {
        // try-with-resources closes the cursor even when the read throws.
        try (android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[]{name}, null, null, null)) {
            // Index 0 is the only column, because the projection asks for just the named one.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The latest dialog, pressing one of its buttons. */
    protected static void press(com.afollestad.materialdialogs.DialogAction action) {
        ((com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getActionButton(action).performClick();
        // Idling lets the button's click handling run before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A small JPEG photo file, as the camera leaves one. */
    protected static java.io.File photo(String name) throws java.io.IOException {
        // Files go into the cache directory. A second call with the same name overwrites the
        // earlier file.
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            // The 64×48 bitmap is left blank and is compressed as JPEG at quality 90.
            android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Creates the sync service and answers binds to it with its binder, as the platform does. */
    protected org.robolectric.android.controller.ServiceController<com.galletor.traverous.services.JourneySyncService> syncService() {
        // Only onCreate runs here; start commands are fed in by the caller, as uploadNow does.
        org.robolectric.android.controller.ServiceController<com.galletor.traverous.services.JourneySyncService> sync =
                org.robolectric.Robolectric.buildService(com.galletor.traverous.services.JourneySyncService.class).create();
        shadowOf(app()).setComponentNameAndServiceForBindService(new android.content.ComponentName(app(),
                com.galletor.traverous.services.JourneySyncService.class), sync.get().onBind(new android.content.Intent("com.traverous.SYNCINFO")));
        return sync;
    }

    /** The view of a list's row at position, once the list is laid out. */
    protected static android.view.View item(androidx.recyclerview.widget.RecyclerView list, int position) {
        // Idling 100 ms before the scroll lets the list lay out, and 100 ms after it lets the row
        // at this position bind. An unbound position makes findViewHolderForAdapterPosition return
        // null and the call throw.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Picks an entry of the latest list dialog, as a tap on it does. */
    protected static void chooseItem(int position) {
        com.afollestad.materialdialogs.MaterialDialog dialog =
                (com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The selection is handed straight to the dialog's listener, with a new empty View as the
        // clicked view and the entry's own text.
        dialog.onItemSelected(dialog, new android.view.View(dialog.getContext()), position, dialog.getItems().get(position), false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The review screen of a recorded track, on its media tab (after typing the required addresses). */
    protected com.galletor.traverous.activities.ScrollingActivity mediaTab(long trackId) {
        // The addresses are typed before the media tab is tapped, because the review screen
        // requires them first.
        com.galletor.traverous.activities.ScrollingActivity activity = review(trackId);
        typeAddresses(activity, "Alfama", "Belém");
        tapTab(activity, com.traverous.R.id.navigation_media);
        return activity;
    }

    /** The screen that the activity started last, checked to be of this class. */
    protected static android.content.Intent started(android.app.Activity activity, Class<? extends android.app.Activity> screen) {
        // getNextStartedActivity removes the intent it returns, so a second call sees the next
        // one. It returns null, and this then throws, when nothing was started.
        android.content.Intent intent = shadowOf(activity).getNextStartedActivity();
        org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The list with this id, once it shows the text. */
    protected static androidx.recyclerview.widget.RecyclerView listShowing(android.app.Activity activity, int id, String shown) {
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(id);
        // The list is returned only once its visible text, as textOf reads it, contains the given
        // text.
        await(shown, () -> textOf(list).contains(shown));
        return list;
    }

    /** How many objects the query finds on the server (for await). */
    protected static int count(com.parse.ParseQuery<?> query) {
        try {
            // The blocking count's ParseException becomes an AssertionError, which lets this run
            // inside an await lambda that cannot throw checked exceptions.
            return query.count();
        } catch (ParseException e) {
            throw new AssertionError(e);
        }
    }

    /** How many rows a provider Uri gives. */
    protected static int count(android.net.Uri uri) {
        // The query passes a null projection and no selection, so every row the Uri gives is
        // counted.
        try (android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    /**
     * A OneSignal push (additionalData: JSON text or null) as OneSignal's service receives it; returns the
     * notification that it shows.
     */
    protected android.app.Notification oneSignalPush(String additionalData, String alert, String launchUrl) throws Exception {
        // The custom part is stored under "custom" as JSON text, not as a nested object.
        // additionalData goes inside it only when it is given.
        org.json.JSONObject custom = new org.json.JSONObject().put("i", "n1").put("u", launchUrl);
        if (additionalData != null) {
            custom.put("a", new org.json.JSONObject(additionalData));
        }
        org.json.JSONObject raw = new org.json.JSONObject().put("title", "Traverous").put("alert", alert).put("custom", custom.toString());
        android.app.NotificationManager manager = app().getSystemService(android.app.NotificationManager.class);
        // Notifications already posted are captured first, so that subtracting them later leaves
        // only those this push added.
        java.util.List<android.app.Notification> before = shadowOf(manager).getAllNotifications();
        // The service is built with the raw payload in json_payload, then created and sent one
        // start command synchronously.
        org.robolectric.Robolectric.buildService(com.galletor.traverous.services.OnesignalNotificationService.class,
                new android.content.Intent().putExtra("json_payload", raw.toString())).create().startCommand(0, 1);
        java.util.List<android.app.Notification> all = shadowOf(manager).getAllNotifications();
        all.removeAll(before);
        // Throws IndexOutOfBoundsException when the push posted no notification.
        return all.get(0);
    }

    /** Taps the notification and returns the screen it opens. */
    protected android.content.Intent tap(android.app.Notification notification) throws Exception {
        // send() fires the PendingIntent, and the started activity is recorded on the
        // application's shadow.
        notification.contentIntent.send();
        await("a screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
        // The peek inside the wait leaves the intent in place, and this call then takes it.
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Sets a recorded track's state and journey id (with the route that the review screen simplified), as its upload does. */
    protected static void setTrackState(long trackId, String state, String journeyId) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("state", state);
        values.put("parseobjectid", journeyId);
        // The fixed encoded route is written together with the state and journey id, as a track
        // that has passed review carries one.
        values.put("simplifiedPolyline", "_rekF~cxv@_X_X");
        RuntimeEnvironment.getApplication().getContentResolver().update(android.content.ContentUris.withAppendedId(
                com.galletor.traverous.database.TrackContract.CONTENT_URI, trackId), values, null, null);
    }

    /** Opens the pending uploads of the recordings screen and taps Upload Now; the sync service starts. */
    protected com.galletor.traverous.activities.DraftJourneysActivity uploadNow() {
        // The sync service is created and bound before the screen starts, so the screen's bind
        // connects to it.
        org.robolectric.android.controller.ServiceController<com.galletor.traverous.services.JourneySyncService> sync = syncService();
        com.galletor.traverous.activities.DraftJourneysActivity recordings = org.robolectric.Robolectric
                .buildActivity(com.galletor.traverous.activities.DraftJourneysActivity.class).setup().get();
        ((androidx.viewpager.widget.ViewPager) recordings.findViewById(com.traverous.R.id.viewpager)).setCurrentItem(1);
        await("the pending list", () -> recordings.findViewById(com.traverous.R.id.btn_sync_now) != null);
        android.widget.Button uploadNow = recordings.findViewById(com.traverous.R.id.btn_sync_now);
        await("Upload Now", uploadNow::isEnabled);
        // Clearing the started services means the next one read is the service started by this
        // click.
        shadowOf(recordings).clearStartedServices();
        uploadNow.performClick();
        // Robolectric does not deliver the start itself, so the click's intent is passed to the
        // created service as one start command.
        sync.withIntent(shadowOf(recordings).getNextStartedService()).startCommand(0, 1);
        return recordings;
    }

    /** Taps "add media" on the review screen's media tab and picks images (0) or videos (1); returns the picker it starts. */
    protected static android.content.Intent addMediaPicker(android.app.Activity activity, int kind) {
        // The menu item opens a list dialog, and chooseItem picks the entry at index kind from it.
        shadowOf(activity).clickMenuItem(com.traverous.R.id.action_add_media);
        chooseItem(kind);
        // The picker may start asynchronously, so the method waits for it before taking the
        // intent.
        await("the picker", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A collection of the current user saved with the fields CreateCollectionActivity writes, holding the journeys. */
    protected static ParseObject savedCollection(String title, String privacyMode, ParseObject... journeys) throws ParseException {
        // The small file is uploaded before the collection, so the collection can point to a saved
        // file.
        ParseFile image = new ParseFile("feature.jpg", new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        image.save();
        ParseObject collection = new ParseObject("Collection");
        collection.put("title", title);
        collection.put("belongsTo", ParseUser.getCurrentUser());
        collection.put("privacyMode", privacyMode);
        collection.put("location", new ParseGeoPoint(38.72, -9.14));
        collection.put("locationName", "Lisbon");
        collection.put("googlePlaceId", "geocoder:38.72,-9.14");
        collection.put("featureImage", image);
        for (ParseObject journey : journeys) {
            // Each journey is added to the journeys relation, and the single save persists them.
            // With no journeys, the relation stays empty.
            collection.getRelation("journeys").add(journey);
        }
        collection.save();
        return collection;
    }

    /** The shown list row whose text holds the given text. */
    protected static View row(RecyclerView list, String text) {
        // Only the rows currently attached to the list are searched, not every adapter position.
        // The first match in child order is returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (textOf(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // The failure message includes the list's whole visible text, to show what it did contain.
        throw new AssertionError("no row with " + text + " in " + textOf(list));
    }

    /** The user's profile opened as MoreFragment or a user link opens it, on its COLLECTIONS tab once that shows the text. */
    protected static ActivityController<ProfileActivity> profileCollections(String userId, String shown) {
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent().putExtra("parseUserId", userId)).setup();
        // The profile loads asynchronously, so the collections list is awaited before its tab is
        // selected.
        await("the profile", () -> profile.get().findViewById(R.id.rec_user_collections) != null);
        ((TabLayout) profile.get().findViewById(R.id.tabs_profile)).getTabAt(1).select();
        await("the collections", () -> textOf(profile.get().findViewById(R.id.rec_user_collections)).contains(shown));
        return profile;
    }

    /**
     * Taps the collection's card and opens the screen it starts, stopping the profile behind it as Android does.
     * Robolectric runs no activity scene transition, so the window's shared-element enter transition is played as
     * the platform's EnterTransitionCoordinator plays it.
     */
    protected static ViewCollectionActivity openCollection(ActivityController<ProfileActivity> profile, String title) {
        // The card's click starts the collection screen for a result, and that started intent is
        // then read back.
        row(profile.get().findViewById(R.id.rec_user_collections), title).performClick();
        ShadowActivity.IntentForResult started = shadowOf(profile.get()).getNextStartedActivityForResult();
        // The order is pause, set up the new screen, then stop, which is the lifecycle order
        // Android follows when one activity covers another.
        profile.pause();
        ViewCollectionActivity activity = Robolectric.buildActivity(ViewCollectionActivity.class, started.intent).setup().get();
        profile.stop();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The delayed transition captures the current state of the decor view, and the layout
        // request makes its next layout pass the end state that the transition plays towards.
        TransitionManager.beginDelayedTransition(decor, activity.getWindow().getSharedElementEnterTransition());
        decor.requestLayout();
        // The screen is returned only once its travelogue list has an adapter.
        await("the travelogue list", () -> ((RecyclerView) activity.findViewById(R.id.rec_colletion_trips)).getAdapter() != null);
        return activity;
    }

    /** Taps an entry of the collection's settings menu (owner only). */
    protected static void settings(ViewCollectionActivity activity, int itemId) {
        // The settings button is waited on until it has a click listener, because the wait treats
        // that listener as the sign that the owner's controls are ready.
        await("the owner's buttons", () -> activity.findViewById(R.id.imgbtn_collection_settings).hasOnClickListeners());
        activity.findViewById(R.id.imgbtn_collection_settings).performClick();
        // The item's action is performed straight through the latest popup menu, and the looper is
        // not idled afterwards.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0);
    }
}
