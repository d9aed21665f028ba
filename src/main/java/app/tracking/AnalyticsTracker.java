/*
 * Sends app events to both Firebase Analytics and the Facebook app-event logger, adding details to
 * some events first. logEvent is the single entry point: it picks the event name, adds parameters
 * to the Bundle (country code, time of day, network type) and updates Firebase user properties for
 * sign-up, login and publish events. It then logs the same name and Bundle to both backends.
 * getInstance hands out one shared tracker built on the application context.
 */
package app.tracking;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.parse.ParseUser;

public class AnalyticsTracker {

    /**
     * The first Context passed to getInstance creates the tracker; later calls return that same
     * object whatever context they pass.
     */
    public static AnalyticsTracker instance = null;

    private final FirebaseAnalytics firebaseAnalytics;
    private final com.facebook.appevents.AppEventsLogger facebookLogger;

    public AnalyticsTracker(Context context){
        // Both SDK handles take the application context, so the shared tracker keeps no reference
        // to an Activity.
        firebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
        facebookLogger = com.facebook.appevents.AppEventsLogger.newLogger(context.getApplicationContext());
    }

    public static AnalyticsTracker getInstance(Context context){
        if(instance == null){
            instance = new AnalyticsTracker(context);
        }
        return instance;
    }

    /**
     * Sets the Firebase user ID to the current Parse user's name and records the sign-up region.
     * The source property is only set when isSignUp is true, so a login leaves it unchanged.
     * Precondition: a Parse user must be logged in, since getCurrentUser's result is dereferenced
     * directly.
     */
    public void onSignUp(Context context, boolean isSignUp, String source){
        firebaseAnalytics.setUserId(ParseUser.getCurrentUser().getUsername());
        setUserProperty("prop_sign_up_region", AppUtils.getCountryCode(context));
        if(isSignUp){
            setUserProperty("prop_sign_up_source", source);
        }
    }

    public void setUserProperty(String key, String value) {
        firebaseAnalytics.setUserProperty(key, value);
    }

    public void logEvent(Context context, String eventName, Bundle extras) {
        // A null Bundle is replaced so that the cases below can add parameters and both loggers
        // receive a non-null Bundle.
        if(extras == null){
            extras = new Bundle();
        }
        switch (eventName) {
            case "sign_up":
                // Example: sign_up with param_sign_up_source "email" sets both user properties,
                // and the logged event itself also carries param_sign_up_region.
                onSignUp(context, true, extras.getString("param_sign_up_source"));
                extras.putString("param_sign_up_region", AppUtils.getCountryCode(context));
                break;
            case "login":
                onSignUp(context, false, null);
                break;

            case "track_opened":

                break;

            case "track_started":
                extras.putString("param_track_region", AppUtils.getCountryCode(context));
                extras.putString("param_track_time", AppUtils.getTimeOfDay());
                break;

            case "track_stopped":
                extras.putString("param_track_region", AppUtils.getCountryCode(context));
                break;

            case "track_published":
                setUserProperty("prop_journey_count", String.valueOf(extras.getInt("param_journey_region")));
                extras.putString("param_track_region", AppUtils.getCountryCode(context));
                extras.putString("param_network_state", new NetworkMonitor(context).networkType());

                break;

            case "track_downloaded":

                break;

            case "trip_reminder_set":
                break;

            case "conflict_media":
                break;

            case "share":
                break;

            case "select_content":
                break;

            case "Subscribe":
                break;
        }
        // Every event name reaches Firebase, including names with no case above. The Facebook call
        // is wrapped so that an exception from it ends here, after Firebase has already logged the
        // event.
        firebaseAnalytics.logEvent(eventName, extras);

        try {
            facebookLogger.logEvent(eventName, extras);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
