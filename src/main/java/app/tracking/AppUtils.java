/*
 * Static helpers used across the app for formatting, device and location lookups, backend
 * installation and login upkeep, dialogs and crash logging. Most methods stand alone and need only
 * a Context. The state they share is the suffix table behind abbreviateCount and the rating field,
 * which showFeedbackDialog resets and its submit handler saves. syncInstallation and logOut write
 * the same installation fields, one filling them and one blanking them, and syncInstallation takes
 * its location from getLastKnownLocation and its country from getCountryCode. describeFormat
 * chains the private Format helpers through joinNonEmpty, and showBatteryOptimizeDialog uses
 * isIntentResolvable to choose a settings screen.
 */
package app.tracking;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.crashlytics.android.Crashlytics;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;
import com.onesignal.OneSignal;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.galletor.traverous.activities.WhitelistActivity;
import com.galletor.traverous.ui.DialogUtils;
import com.traverous.R;

import app.model2.KeyValue;
import app.model2.Track;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.codemybrainsout.ratingdialog.RatingDialog;

import io.branch.referral.Branch;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TimeZone;
import java.util.TreeMap;

public class AppUtils {
    /**
     * Kept sorted by threshold so that abbreviateCount can use floorEntry to find the largest
     * power of 1000 that does not exceed a count.
     */
    private static final NavigableMap<Long, String> unitSuffixes;
    private static String configKey;
    public static InputFilter inputFilter;
    /**
     * A value of -1 means no rating was recorded. showFeedbackDialog resets it before each dialog,
     * and the feedback submit handler stores whatever value it holds at that moment.
     */
    static float rating;

    static {
        unitSuffixes = new TreeMap<>();
        AppUtils.unitSuffixes.put(1_000L, "k");
        AppUtils.unitSuffixes.put(1_000_000L, "M");
        AppUtils.unitSuffixes.put(1_000_000_000L, "G");
        AppUtils.unitSuffixes.put(1_000_000_000_000L, "T");
        AppUtils.unitSuffixes.put(1_000_000_000_000_000L, "P");
        AppUtils.unitSuffixes.put(1_000_000_000_000_000_000L, "E");
        configKey = "lastFetchedConfig";
        inputFilter = new NameInputFilter();
        rating = -1;
    }

    public static void scanMediaFile(Context context, File file) {
        // Asks the platform media scanner to index the file so it shows up in gallery apps. A null
        // MIME type array lets the scanner infer the type from the file extension.
        MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null, new MediaScanCallback());
    }

    /**
     * HOUR_OF_DAY is always 0 to 23, so one of the four ranges always matches: 0–11 Morning, 12–15
     * Afternoon, 16–20 Evening, 21–23 Night. For example, 14 gives "Afternoon".
     */
    public static String getTimeOfDay() {
        String timeOfDay = null;
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        if ((hour >= 0) && (hour < 12)) {
            timeOfDay = "Morning";
        } else if ((hour >= 12) && (hour < 16)) {
            timeOfDay = "Afternoon";
        } else if ((hour >= 16) && (hour < 21)) {
            timeOfDay = "Evening";
        } else if ((hour >= 21) && (hour < 24)) {
            timeOfDay = "Night";
        }
        return timeOfDay;
    }

    public static String getTimeZoneId() {
        // Returns the device's default zone as an IANA-style id, for example "Europe/Paris",
        // rather than as an offset.
        return TimeZone.getDefault().getID();
    }

    public static double getTimeZoneOffsetHours() {
        final TimeZone timeZone = TimeZone.getDefault();
        // The offset is taken now, so daylight saving time and later rule changes count.
        // Milliseconds are cut to whole minutes first, so +5:30 gives 330 minutes and 5.5 hours.
        double offsetInMins = timeZone.getOffset(System.currentTimeMillis()) / 1000 / 60;
        // The minute count divided by 60 keeps fractions, so -3:30 gives -210 minutes and then
        // -3.5 hours.
        double offsetInHours = offsetInMins / 60;
        return offsetInHours;
    }

    public static String getPicturesDirectory() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "TripMedia");
        // Returns null when the folder is missing and cannot be created, so callers must check
        // before they build file paths from the result.
        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                return null;
            }

        }
        return folder.getAbsolutePath();
    }

    public static void refreshConfig(Context context) {
        // Both calls are fire-and-forget and nothing waits for them. getVideoLimit and
        // getImageLimit read the cached current config, which reflects this fetch only after it
        // completes.
        ParseConfig.getInBackground();
        ParseUser.getCurrentUser().fetchInBackground();
    }

    public static void syncInstallation(Context appContext) {
        NetworkMonitor networkMonitor = new NetworkMonitor(appContext);
        // A missing current user makes getObjectId or getEmail throw a NullPointerException, which
        // the catch below logs instead of letting it crash the caller.
        try {
            Location location = AppUtils.getLastKnownLocation(appContext);
            ParseInstallation installation = ParseInstallation.getCurrentInstallation();
            installation.put("userId", ParseUser.getCurrentUser().getObjectId());
            installation.put("userEmail", ParseUser.getCurrentUser().getEmail());
            installation.put("channels", Arrays.asList(""));
            installation.put("country", getCountryCode(appContext));
            // The geo point is written only when some provider has a last known fix, so an earlier
            // stored userLocation stays as it was when none is available.
            if (location != null) {
                installation.put("userLocation", new ParseGeoPoint(location.getLatitude(),
                        location.getLongitude()));
            }
            // When the device is online the save is sent at once and any failure is logged. When
            // it is offline, saveEventually queues the write and the backend library sends it
            // later.
            if (networkMonitor.isOnline()) {
                installation.saveInBackground(e -> {
                    if (e != null) {
                        //something went wrong
                        AppUtils.logException(e);
                    }
                });
            } else {//no connection, so it will be saved later when it comes online
                installation.saveEventually();
            }
        } catch (IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
            logException(e);
        }
    }

    public static void showBatteryOptimizeDialog(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Stays on until the dialog callback sees isPromptCheckBoxChecked() true. After that the warning is never
        // shown again.
        if (preferences.getBoolean("shouldShowOptimizeWarning", true)) {
            // The prompt is considered only on API levels above KitKat and only on devices whose
            // lowercased manufacturer contains one of the resource array entries. The entries must
            // therefore be lowercase to match.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                boolean optimized = false;
                String[] optimizedManufacturers = context.getResources().getStringArray(R.array.battery_optimized_manufacturers);
                for (String name : optimizedManufacturers
                ) {
                    if (Build.MANUFACTURER.toLowerCase().contains(name)) {
                        optimized = true;
                        break;
                    }
                }
                if (optimized) {
                    int infoTextRes = 0;
                    int positiveTextRes = 0;
                    Intent batteryOptimizeSettings = new Intent();
                    //handle huawei protected apps
                    if (Build.MANUFACTURER.toLowerCase().contains("huawei")) {
                        batteryOptimizeSettings.setClassName("com.huawei.systemmanager",
                                "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity");
                        if (!isIntentResolvable(context, batteryOptimizeSettings)) {
                            batteryOptimizeSettings.setClassName("com.huawei.systemmanager",
                                    "com.huawei.systemmanager.optimize.process.ProtectActivity");
                        }
                        if (isIntentResolvable(context, batteryOptimizeSettings)) {
                            infoTextRes = R.string.optimization_dialog_info_huawei;
                            positiveTextRes = R.string.optimization_dialog_positive_huawei;
                        } else {
                            batteryOptimizeSettings.setClass(context, WhitelistActivity.class);
                            infoTextRes = R.string.optimization_dialog_info;
                            positiveTextRes = R.string.optimization_dialog_positive;
                        }
                    } else {
                        batteryOptimizeSettings.setClass(context, WhitelistActivity.class);
                        infoTextRes = R.string.optimization_dialog_info;
                        positiveTextRes = R.string.optimization_dialog_positive;
                    }
                    // Logs which button was pressed, keeps the opt-out if the checkbox was ticked,
                    // and opens the chosen settings screen only on the positive button. If that
                    // launch throws, WhitelistActivity is opened instead.
                    MaterialDialog.SingleButtonCallback callback = (dialog, action) -> {
                        AnalyticsTracker tracker = AnalyticsTracker.getInstance(context);
                        Bundle params = new Bundle();
                        params.putString("param_whitelist_action", action == DialogAction.POSITIVE ? "allow" : "ignore");
                        tracker.logEvent(context, "app_whitelist", params);
                        if (dialog.isPromptCheckBoxChecked()) {
                            preferences.edit().putBoolean("shouldShowOptimizeWarning", false).apply();
                        }
                        try {
                            if (action == DialogAction.POSITIVE) {
                                context.startActivity(batteryOptimizeSettings);
                            }
                        } catch (Exception e) {
                            Intent battSaver = new Intent();
                            battSaver.setClass(context, WhitelistActivity.class);
                            context.startActivity(battSaver);
                        }
                    };
                    // The context is cast to Activity here, so passing a non-Activity context
                    // throws ClassCastException. The dialog is skipped when the activity has
                    // already been destroyed.
                    if (!((Activity) context).isDestroyed()) {
                        DialogUtils.buildDialog(context, R.string.optimization_dialog_title, R.color.colorNegativeButton,
                                infoTextRes, R.string.optimization_dialog_checkbox, positiveTextRes, R.string.optimization_dialog_negative,
                                -1, callback).show();
                    }
                }
            }
        }
    }

    /**
     * Non-Activity contexts such as the application context count as alive. Only a null context or
     * a destroyed or finishing Activity returns false.
     */
    public static boolean isContextAlive(Context context) {
        if (context == null) {
            return false;
        } else if (context instanceof Activity) {
            if (((Activity) context).isDestroyed() || ((Activity) context).isFinishing()) {
                return false;
            }
        }
        return true;
    }

    public static int dpToPx(float dp, Context context) {
        float density = context.getResources().getDisplayMetrics().densityDpi;
        // DENSITY_DEFAULT is 160 dpi, so on a 480 dpi screen 10 dp becomes 10 × 3 = 30 px. The
        // cast truncates, so 1 dp at 240 dpi gives 1.5 and then 1.
        float dpi = density / DisplayMetrics.DENSITY_DEFAULT;
        float px = dp * dpi;
        return (int) (px);
    }

    public static int[] splitDuration(long millis) {
        int duration = (int) millis;
        int hours = duration / 3600;
        duration = duration - hours * 3600;
        int mins = duration / 60;
        int secs = duration - mins * 60;
        return new int[]{hours, mins, secs};
    }

    public static int getVideoLimit() {
        // Falls back to 5 when the cached config has no VideoLimit entry. Non-integer numbers are
        // truncated by intValue.
        return ParseConfig.getCurrentConfig().getNumber("VideoLimit") == null ? 5 : ParseConfig.getCurrentConfig().getNumber("VideoLimit").intValue();
    }

    public static String getCountryCode(Context context) {
        String countryCode = "";
        try {
            TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            // Check if sim country code is available and use it
            countryCode = telephonyManager.getSimCountryIso();
            if (countryCode != null && countryCode.length() == 2) {
                return countryCode;
            }
            //try to use phone network country code if sim country code is not available
            if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCode = telephonyManager.getNetworkCountryIso();
                if (networkCode != null && (networkCode.length() >= 2)) {
                    countryCode = networkCode;
                    return countryCode;

                }
            }
        } catch (Exception e) {
            logException(e);
        }
        return "";
    }

    public static void logOut(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        ParseInstallation installation;
        // The local login flag is cleared first, so the app treats the user as logged out even
        // when the network calls below are delayed or fail.
        preferences.edit().putBoolean("IS_LOGGED_IN", false).apply();
        installation = ParseInstallation.getCurrentInstallation();
        installation.put("userId", "");
        installation.put("userEmail", "");
        // The installation is unlinked from the user the same way syncInstallation links it: saved
        // at once when online and queued with saveEventually when offline. Push subscription,
        // Branch session and the backend user are then logged out.
        installation.put("channels", Arrays.asList(""));
        NetworkMonitor networkMonitor = new NetworkMonitor(context);
        if (networkMonitor.isOnline()) {
            installation.saveInBackground();
        } else {
            installation.saveEventually();
        }
        OneSignal.setSubscription(false);
        Branch.getInstance().logout();
        ParseUser.logOutInBackground();
    }

    public static String stripUnsafeChars(String input) {

        // Keeps only ASCII letters, digits, underscore, space and hyphen. For example, "Trip #1
        // (é)" becomes "Trip 1 ". A null input throws.
        String unsafeCharsRegex = "[^a-zA-Z0-9_ -]";
        return input.replaceAll(unsafeCharsRegex, "");
    }

    public static void sendSupportEmail(Context context) {
        //opens an email app to send email to support
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "support@mail.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Android App Support");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        try {
            ((Activity) context).startActivityForResult(Intent.createChooser(emailIntent, "Send email..."), 10);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, "No email application found!", Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            // other failures are ignored
        }
    }

    private static String formatId(Format format) {
        // Gives "id:" plus the id, or an empty string, which joinNonEmpty then drops.
        return format.id == null ? "" : "id:" + format.id;
    }

    public static String abbreviateCount(long count) {
        // Long.MIN_VALUE cannot be negated without overflow, so it is moved up by one first. The
        // result is still "-9.2E".
        if (count == Long.MIN_VALUE) return abbreviateCount(Long.MIN_VALUE + 1);
        if (count < 0) return "-" + abbreviateCount(-count);
        if (count < 1000) return Long.toString(count);
        Map.Entry<Long, String> e = unitSuffixes.floorEntry(count);
        Long divideBy = e.getKey();
        String suffix = e.getValue();

        // Dividing by a tenth of the threshold keeps one decimal digit. For 1234 the entry is 1000
        // "k", so truncated = 1234 / 100 = 12 and the result is "1.2k". For 15000, truncated =
        // 150, which is not below 100, so the result is "15k".
        long truncated = count / (divideBy / 10); //the number part of the output times 10
        // A decimal is shown only for values below 10 units and only when it is not zero. For
        // 1000, truncated = 10 and 1.0 equals 1, so the result is "1k" rather than "1.0k". For
        // 999999, truncated = 9999 and the result is "999k".
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
    }

    public static void logMessage(String message) {
        Crashlytics.log(message);
    }

    private static String formatLanguage(Format format) {
        // "und" is the ISO 639 code for an undetermined language, so it is shown as no language at
        // all.
        return TextUtils.isEmpty(format.language) || "und".equals(format.language)
                ? "" : format.language;
    }

    public static void showFeedbackDialog(Context context) {
        // Reset so that a rating from an earlier dialog is not attached to this one's feedback.
        AppUtils.rating = -1;
        RatingDialog.Builder builder = new RatingDialog.Builder(context);
        // The library is given a session count of 6 and a threshold of 4 stars. With a threshold
        // rating dialog, ratings below the threshold open the written-feedback form, and those at
        // or above it point to the store link.
        builder.session(6);
        builder.threshold(4.0F);
        builder.title("How was your experience with us?");
        builder.titleTextColor(R.color.black);
        builder.positiveButtonText("Maybe Later");
        builder.negativeButtonText("Never");
        builder.positiveButtonTextColor(R.color.appColorAccent);
        builder.negativeButtonTextColor(R.color.grey_500);
        builder.formTitle("Submit Feedback");
        builder.formHint("Tell us where we can improve");
        builder.formSubmitText("Submit");
        builder.formCancelText("Cancel");
        builder.ratingBarColor(R.color.appColorAccent);
        builder.playstoreUrl("https://play.google.com/store/apps/details?id=com.example.app");
        builder.onRatingChanged(new RatingListener());
        builder.onRatingBarFormSumbit(message -> {
            // stores the written feedback together with the last rating
            ParseObject feedback = new ParseObject("Feedback");
            // Saved in the background with no callback, so a failed save goes unreported.
            feedback.put("rating", AppUtils.rating);
            feedback.put("creator", ParseUser.getCurrentUser());
            feedback.put("message", message);
            feedback.saveInBackground();
        });
        builder.build().show();

    }

    private static String formatMimeType(Format format) {
        return format.sampleMimeType == null ? "" : format.sampleMimeType;
    }

    public static int getImageLimit() {
        // Falls back to 3 when the cached config has no ImageLimit entry.
        return ParseConfig.getCurrentConfig().getNumber("ImageLimit") == null ? 3 : ParseConfig.getCurrentConfig().getNumber("ImageLimit").intValue();
    }

    public static String formatDate(long milliSeconds) {
        // Create a DateFormatter object for displaying date in specified format.
        Date d = new Date();
        d.setTime(milliSeconds);
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. Output
        // is always in UTC, so 0 gives "1970-01-01 00:00:00" whatever the device zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(d);
    }

    public static void updateCrashlyticsUser() {
        // Nothing is set when no user is logged in, so earlier crash-report identity values stay
        // in place.
        if (ParseUser.getCurrentUser() != null) {
            Crashlytics.setUserEmail(ParseUser.getCurrentUser().getEmail());
            Crashlytics.setUserName(ParseUser.getCurrentUser().getUsername());
            Crashlytics.setUserIdentifier(ParseUser.getCurrentUser().getObjectId());
        }
    }

    public static LatLngBounds boundsAround(LatLng center, double meters) {
        // Moving sqrt(2) × meters along headings 225° and 45° reaches the corners of a square that
        // extends about `meters` from the center in each compass direction. For 1000 m, each
        // corner is about 1414 m away.
        double hypotenuse = Math.sqrt(2) * meters;
        LatLng southwestCorner = SphericalUtil.computeOffset(center, hypotenuse, 225.0);
        LatLng northeastCorner = SphericalUtil.computeOffset(center, hypotenuse, 45.0);
        return new LatLngBounds(southwestCorner, northeastCorner);
    }

    private static String formatResolution(Format format) {
        return format.width != Format.NO_VALUE && format.height != Format.NO_VALUE ? (format.width + "x" + format.height) : "";
    }

    public static String buildStaticMapUrl(ParseObject object, int width, int height) {
        // scale=2 asks for an image at twice the given width and height in pixels, for
        // high-density screens.
        String url = "https://maps.googleapis.com/maps/api/staticmap?scale=2&format=png&size="
                + width + "x" + height;
        String start = object.getString("startLocation");
        String finish = object.getString("endLocation");

        // The simplified polylines are used when present, and the full ones only when they are
        // missing. Each list entry becomes its own path parameter and is appended as given,
        // without URL encoding.
        if (object.has("simplifiedPolyline")) {
            List<Object> polylines = object.getList("simplifiedPolyline");
            for (Object polyline : polylines) {
                String poly = "&path=weight:4|color:0x2980B9ff|enc:" + polyline;
                url = url.concat(poly);
            }
        } else if (object.has("polylines")) {
            //use full polyline
            List<Object> polylines = object.getList("polylines");
            for (Object polyline : polylines) {
                String poly = "&path=weight:4|color:0x2980B9ff|enc:" + polyline;
                url = url.concat(poly);
            }
        }
        //draw markers
        String startMarker = "&markers=anchor:bottom|icon:" + AppConstants.markerStartUrl + "|" + start;
        String finishMarker = "&markers=anchor:bottom|icon:" + AppConstants.markerFinishUrl + "|" + finish;
        url = url.concat(startMarker).concat(finishMarker);
        String token = "&key=YOUR_MAPS_API_KEY";
        url = url.concat(token);
        return url;
    }

    private static String formatChannels(Format format) {
        return format.channelCount != Format.NO_VALUE && format.sampleRate != Format.NO_VALUE
                ? (format.channelCount + "ch, " + format.sampleRate + "Hz") : "";
    }

    public static void showToastOnUiThread(Context context, String message) {
        ((Activity) context).runOnUiThread(() -> Toast.makeText(context, message, Toast.LENGTH_LONG).show());
    }

    private static String formatBitrate(Format format) {
        int bitrate = format.bitrate;
        return bitrate == Format.NO_VALUE ? ""
                : String.format(Locale.US, "%.2fMbit", bitrate / 1000000f);
    }

    public static String buildRouteMapUrl(Track track, String polylines, int width, int height) {
        String url = "https://maps.googleapis.com/maps/api/staticmap?scale=2&format=png&size="
                + width + "x" + height;
        // Marker positions are written as "lat,lng" text taken from the track's start and end
        // points.
        String start = track.getStartPoint().latitude + "," + track.getStartPoint().longitude;
        String finish = track.getEndPoint().latitude + "," + track.getEndPoint().longitude;
        // one path per encoded polyline, separated by "__,__"
        String[] polylinesArray = polylines.split("__,__");

        for (String polyline : polylinesArray
        ) {
            String poly = "&path=weight:4|color:0x2980B9ff|enc:" + polyline;
            url = url.concat(poly);
        }
        //draw markers
        String startMarker = "&markers=anchor:bottom|icon:" + AppConstants.markerStartUrl + "|" + start;
        String finishMarker = "&markers=anchor:bottom|icon:" + AppConstants.markerFinishUrl + "|" + finish;
        url = url.concat(startMarker).concat(finishMarker);
        String token = "&key=YOUR_MAPS_API_KEY";
        url = url.concat(token);
        return url;
    }

    public static Uri getFileUri(Context context, File file) {
        Uri uri;
        // The FileProvider authority is the package name plus ".provider". It must match a
        // provider declared in the manifest, and the file must lie under one of its configured
        // paths, or getUriForFile throws IllegalArgumentException.
        if (AppConstants.sdkVersion < Build.VERSION_CODES.M) {
            uri = Uri.fromFile(file);

        } else {
            uri = FileProvider.getUriForFile(context,
                    context.getApplicationContext().getPackageName() + ".provider", file);
        }
        return uri;
    }

    public static void reportLogin(ParseUser parseUser, ParseInstallation installation) {
        OneSignal.setEmail(ParseUser.getCurrentUser().getEmail());
        OneSignal.setSubscription(true);
        // A null installation gives an empty installation id in the tags rather than an exception.
        String installationId = installation == null ? "" : installation.getObjectId();
        OneSignal.sendTags("{" + "userId" + ":" + parseUser.getObjectId() + "," + "username" + ":" + parseUser.getUsername() + "," + "installationId" + ":" + installationId + "}");
    }

    public static Date addDays(Date date, int days) {
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-mm-dd hh:mm:ss");

        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DATE, days);
        return c.getTime();
    }

    public static void logException(Throwable e) {
        Crashlytics.logException(e);
    }

    /**
     * The message is logged before the exception, so it appears in the log attached to that
     * non-fatal report. A null message is skipped.
     */
    public static void logError(String message, Exception e) {
        if (message != null) {
            Crashlytics.log(message);
        }
        Crashlytics.logException(e);
    }

    public static void logThrowable(Throwable throwable) {
        Crashlytics.logException(throwable);
    }

    public static KeyValue reverseGeocode(Context context, LatLng latLng) throws Exception {
        KeyValue taggedAddress = null;
        Geocoder geocoder;
        List<Address> addresses;
        // Results are requested in English whatever the device locale, and at most one address is
        // fetched.
        geocoder = new Geocoder(context, Locale.ENGLISH);
        try {
            List<String> addressFragments = new ArrayList<>();
            String formattedAddress = null;
            String shortAddress = null;
            addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (addresses.size() > 0) {
                Address address = addresses.get(0);
                // A feature name is rejected when it has only digits, spaces, parentheses and
                // hyphens, or when it has 3 or fewer characters once those separators are removed.
                // So "12-14" and "A-1 (B)" fall through to sublocality, locality and then country,
                // while "Main Plaza" is kept.
                if (address.getFeatureName() != null && !address.getFeatureName().matches("[0-9 ()-]+") && address.getFeatureName().replaceAll("[ ()-]", "").length() > 3) {
                    shortAddress = address.getFeatureName();
                } else if (address.getSubLocality() != null) {
                    shortAddress = address.getSubLocality();
                } else if (address.getLocality() != null) {//sublocality sometime not available
                    shortAddress = address.getLocality();
                } else if (address.getCountryName() != null) {
                    shortAddress = address.getCountryName();
                }
                // getMaxAddressLineIndex is -1 when there are no lines, so the loop is skipped and
                // formattedAddress stays null.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    addressFragments.add(address.getAddressLine(i));
                }
                if (addressFragments.size() > 0)
                    formattedAddress = TextUtils.join(", ", addressFragments);
            }
            // A result is returned only when a short name was found. No match and any exception,
            // including geocoder I/O failures, both give null.
            if (shortAddress != null) {
                taggedAddress = new KeyValue(shortAddress, formattedAddress);
            }
        } catch (Exception e) {
            // geocoding failures are ignored
        }
        return taggedAddress;
    }

    public static Location getLastKnownLocation(Context appContext) {
        LocationManager locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            // Without coarse location permission every provider is skipped and null is returned.
            if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Location l = locationManager.getLastKnownLocation(provider);
                if (l == null) {
                    continue;
                }
                // getAccuracy is a radius in meters, so the smaller value is the more precise fix.
                // Providers with no cached fix are ignored.
                if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = l;
                }
            }
        }
        return bestLocation;
    }

    public static boolean checkPlayServices(Context context, int requestCode) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context);
        // A resolvable problem shows the library's fix-it dialog with the given request code,
        // which requires an Activity context. The method still returns false, and the caller
        // learns the outcome through that request code.
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog((Activity) context, result, requestCode).show();
            } else {
                Log.i("GP", "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    public static boolean isIntentResolvable(Context context, Intent settings) {
        List<android.content.pm.ResolveInfo> list = context.getPackageManager().queryIntentActivities(settings,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public static String getDisplayName(Context context, Uri uri) {
        String displayName = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver.query(uri, null, null, null, null);
            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
            cursor.moveToFirst();
            // Reads the provider's display name from the first row. Any failure, such as a null
            // cursor or an empty result, is caught and returns null.
            displayName = cursor.getString(nameIndex);
            cursor.close();
        } catch (Exception e) {
            return displayName;
        }
        return displayName;

    }

    public static String describeFormat(Format format) {
        // Video tracks are described by resolution only. Audio tracks get language, channels,
        // bitrate, id and MIME type, and other tracks get all of these except channels. For
        // example: "en, 2ch, 48000Hz, 0.13Mbit, id:1, audio/mp4a-latm".
        String trackType = MimeTypes.isVideo(format.sampleMimeType)
                ? formatResolution(format)
                : MimeTypes.isAudio(format.sampleMimeType)
                ? joinNonEmpty(joinNonEmpty(joinNonEmpty(joinNonEmpty(
                formatLanguage(format), formatChannels(format)), formatBitrate(format)), formatId(format)), formatMimeType(format))
                : joinNonEmpty(joinNonEmpty(joinNonEmpty(formatLanguage(format), formatBitrate(format)),
                formatId(format)), formatMimeType(format));
        // When every part is empty the result is "unknown" rather than an empty string.
        return trackType.length() == 0 ? "unknown" : trackType;
    }

    public static void styleBadge(Context context, int backgroundColor, int strokeColor, View badge) {
        // The badge background must be a GradientDrawable or the cast throws. The colors are
        // resource ids, resolved through ContextCompat.
        GradientDrawable drawable = (GradientDrawable) badge.getBackground();
        // Without mutate, views sharing the same drawable resource would all take on this badge's
        // colors, because drawables loaded from one resource share their state.
        drawable.mutate(); // mutate it
        drawable.setStroke(AppUtils.dpToPx(1, context), ContextCompat.getColor(context, strokeColor)); // set stroke width and stroke color
        drawable.setColor(ContextCompat.getColor(context, backgroundColor));
    }

    public static String capitalize(String str) {
        if (str == null) {
            return str;
        }

        // Upper-cases only the first character, using the default locale, so "trip" becomes
        // "Trip".
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }

    public static int getActivityIcon(Context context, String categoryName) {
        // The name is lowercased before comparison, so the string resources must be lowercase to
        // match. Unmatched names get the empty drawable, and a null name throws.
        categoryName = categoryName.toLowerCase();
        int icon = R.drawable.empty_drawable;
        if (categoryName.equals(context.getString(R.string.hotel))) {
            icon = R.drawable.ic_activity_lodge;
        } else if (categoryName.equals(context.getString(R.string.camping))) {
            icon = R.drawable.ic_activity_camping;
        } else if (categoryName.equals(context.getString(R.string.fuel))) {
            icon = R.drawable.ic_activity_fuel;
        } else if (categoryName.equals(context.getString(R.string.ballooning))) {
            icon = R.drawable.ic_activity_balloon;
        } else if (categoryName.equals(context.getString(R.string.boating))) {
            icon = R.drawable.ic_activity_boating;
        } else if (categoryName.equals(context.getString(R.string.paragliding))) {
            icon = R.drawable.ic_activity_paragliding;
        } else if (categoryName.equals(context.getString(R.string.hiking))) {
            icon = R.drawable.ic_activity_hiking_18dp;
        } else if (categoryName.equals(context.getString(R.string.motorcycling))) {
            icon = R.drawable.ic_activity_motocycling;
        } else if (categoryName.equals(context.getString(R.string.cycling))) {
            icon = R.drawable.ic_activity_cycling;
        } else if (categoryName.equals(context.getString(R.string.running))) {
            icon = R.drawable.ic_activity_running;
        } else if (categoryName.equals(context.getString(R.string.offroading))) {
            icon = R.drawable.ic_activity_offroading;
        } else if (categoryName.equals(context.getString(R.string.cuisine))) {
            icon = R.drawable.ic_activity_cuisine;
        } else if (categoryName.equals(context.getString(R.string.fishing))) {
            icon = R.drawable.ic_activity_fishing;
        } else if (categoryName.equals(context.getString(R.string.kayaking))) {
            icon = R.drawable.ic_activity_kayaking;
        } else if (categoryName.equals(context.getString(R.string.skiing))) {
            icon = R.drawable.ic_activity_skiing;
        } else if (categoryName.equals(context.getString(R.string.mountaineering))) {
            icon = R.drawable.ic_activity_climbing;
        }
        return icon;
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void handleSyncError(Context context, ParseException e, String message) {
        if (e == null) {
            return;
        }
        // A notification is shown only when both the error code and the message text show an
        // invalid session token, and it uses the fixed id 7000. Every non-null error is logged,
        // whether or not it is a session error.
        if ((e.getCode() == ParseException.INVALID_SESSION_TOKEN && e.getMessage().toLowerCase().contains("invalid session token"))) {
            NotificationHelper helper = new NotificationHelper(context);
            helper.showNotification(7000, helper.buildNotification(R.string.sync_failed_notification_title,
                    R.string.sync_failed_notification_info, -1, R.drawable.ic_tracking_error,
                    "channel_sync", true));
        }
        logError(message, e);
    }

    private static String joinNonEmpty(String firstPart, String secondPart) {
        // Empty parts are dropped so that no stray separators appear. For example, ("", "x") gives
        // "x", ("a", "") gives "a", and ("a", "b") gives "a, b".
        if (firstPart.length() == 0) {
            return secondPart;
        }
        return secondPart.length() == 0 ? firstPart : firstPart + ", " + secondPart;
    }
}
