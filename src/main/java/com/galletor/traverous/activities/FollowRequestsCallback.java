/*
 * Handles the result of a follow-request query. It stops the pull-to-refresh spinner and shows a
 * toast on failure or on an empty result. Otherwise it turns each returned request into an
 * Invitation and appends it to the activity's requests list. Each request's JSON meta object
 * supplies the user id, full name and an optional profile URL, and its creation time becomes a
 * relative date string. The adapter is notified once after the loop, so the list redraws a single
 * time for the whole batch.
 */
package com.galletor.traverous.activities;

import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import app.model2.Invitation;

import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

class FollowRequestsCallback implements FindCallback<ParseObject> {

    final FollowRequestsActivity activity;

    FollowRequestsCallback(FollowRequestsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void done(List<ParseObject> objects, ParseException e) {
        // Runs before any branch, so the spinner stops on success, failure and empty results
        // alike.
        activity.refreshLayout.setRefreshing(false);
        if (e != null) {
            e.printStackTrace();
            Log.d("FollowRequestsActivity", "Error occured: " + e);
            Toast.makeText(activity, "Oops! Failed to load requests.", Toast.LENGTH_LONG).show();
        } else {
            if (objects.size() == 0) {
                Toast.makeText(activity, "No requests yet!", Toast.LENGTH_LONG).show();
            } else {
                for (ParseObject request : objects) {
                    try {
                        Invitation invitation = new Invitation();
                        Date createdDate = request.getCreatedAt();
                        // Uses second resolution with a one-day transition, so recent requests
                        // read as relative phrases and older ones include the date.
                        CharSequence prettyDate = DateUtils.getRelativeDateTimeString(activity,
                                createdDate.getTime(), DateUtils.SECOND_IN_MILLIS, DateUtils.DAY_IN_MILLIS, 0);
                        JSONObject userJson = request.getJSONObject("meta");

                        // Fields are filled as the code stands: object id into reply, userId into
                        // sender, fullname into recipient and the date text into note.
                        invitation.setReply(request.getObjectId());
                        invitation.setSender(userJson.getString("userId"));
                        invitation.setRecipient(userJson.getString("fullname"));
                        invitation.setNote(prettyDate.toString());
                        // Picks a random borderColors entry, for example index 2 of a five-entry
                        // array. nextInt needs the array to be non-empty.
                        invitation.setAttempts(activity.borderColors[new Random().nextInt(activity.borderColors.length)]);

                        if (userJson.has("profUrl")) {
                            invitation.setMessage(userJson.getString("profUrl"));
                        }
                        activity.requests.add(invitation);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                if (objects.size() > 0) {
                    activity.adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
