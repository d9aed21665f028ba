/*
 * Turns a tapped push notification into an Activity launch, choosing the screen from the "action"
 * key in the notification's additional data. Signed-in users go to follow requests, a journey
 * view, rewards, a URL viewer or the launch screen. Anonymous users are sent to the launch screen
 * for every user-specific action. Any failure while reading the payload falls back to the launch
 * screen, so every path ends with an Intent to start.
 */
package app.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseUser;
import com.galletor.traverous.activities.FollowRequestsActivity;
import com.galletor.traverous.activities.LaunchingActivity;
import com.galletor.traverous.activities.RewardsActivity;
import com.galletor.traverous.activities.ViewJourneyActivity;

import app.tracking.SyncHelper;

import org.json.JSONObject;

public class NotificationOpenHandler implements OneSignal.NotificationOpenedHandler {

    /**
     * May be a non-Activity context, which is why every Intent carries FLAG_ACTIVITY_NEW_TASK.
     */
    private final Context context;
    /**
     * Overwritten on every call and only used between the switch and startActivity.
     */
    private String action;
    private Intent intent;

    public NotificationOpenHandler(Context context){
        this.context = context;
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {

        OSNotificationAction.ActionType actionType = result.action.type;

        JSONObject additionalData = result.notification.payload.additionalData;

        try {

            // Throws when the key is absent or additionalData is null, sending control to the
            // catch fallback.
            action = additionalData.getString("action");

            switch (action){

                case "follow_request":

                    // Only users not linked as anonymous get the feature screen; anonymous ones
                    // get the launch screen.
                    if(!ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())){

                        intent = new Intent(context, FollowRequestsActivity.class);

                    }else intent = new Intent(context, LaunchingActivity.class);

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                    break;

                case "journey_rendered":

                    // Read before the anonymous check, so a missing journeyId falls back to the
                    // launch screen for every user.
                    String journeyId = additionalData.getString("journeyId");

                    if(!ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())){

                        intent = new Intent(context, ViewJourneyActivity.class);
                        intent.putExtra("contentAttached", false);
                        intent.putExtra("journeyId", journeyId);
                        intent.putExtra("shouldGoUp", true);

                    }else intent = new Intent(context, LaunchingActivity.class);

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                    break;

                case "show_rewards":

                    if(!ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())){

                        intent = new Intent(context, RewardsActivity.class);

                    }else intent = new Intent(context, LaunchingActivity.class);

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                    break;

                case "launch_url":

                    // Uses the notification's own launch URL rather than the additional data, and
                    // opens it without the anonymous check.
                    String url = result.notification.payload.launchURL;

                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                    break;
                case "sync":

                    // Requests a sync first, then opens the launch screen like the default case.
                    SyncHelper.requestSync();
                    intent = new Intent(context, LaunchingActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                    break;
                default:
                    intent = new Intent(context, LaunchingActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    break;

            }

        }catch (Exception e){
            // Catches JSON errors and any other exception thrown while choosing a screen, then
            // falls back to the launch screen.
            e.printStackTrace();

            intent = new Intent(context, LaunchingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        }

        // Reached on every path with a non-null intent, because each case and the catch assign
        // one.
        context.startActivity(intent);

    }


}
