/*
 * Handles each page of comment objects returned for CommentsActivity, turning them into Itinerary
 * rows at the top of the activity's comments list. It removes the pending comment row first, marks
 * the list finished on a short page, and subscribes to new comments after the first filled page.
 * It also records the date of the row now at the top in lastCommentDate.
 */
package com.galletor.traverous.activities;

import android.text.format.DateUtils;
import android.util.Log;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import app.model2.Itinerary;

import java.util.List;
import java.util.Random;

class CommentsLoadCallback implements FindCallback<ParseObject> {

    final CommentsActivity activity;

    CommentsLoadCallback(CommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void done(List<ParseObject> objects, ParseException e) {

        // The pending row is removed on every result, including failures and discarded pages.
        activity.adapter.removePendingComment();

        if (e == null) {
            if (objects.size() > 0) {
                // While a comment is being sent, the whole page is discarded and finished is left
                // unchanged, but loading is still cleared below.
                if (!activity.sending) {
                    if (objects.size() < activity.pageSize) {
                        activity.finished = true;
                    }

                    // Each object is inserted at index 0, so the page ends up reversed above the
                    // older rows: objects A, B, C give C, B, A, then the earlier list.
                    for (int i = 0; i < objects.size(); i++) {
                        ParseObject object = objects.get(i);
                        Itinerary comment = new Itinerary();

                        // Objects without a user are still added, as a blank Itinerary.
                        if (object.has("user")) {

                            long dateTime = object.getCreatedAt().getTime();
                            // Relative time at seconds resolution, switching to a date-and-time
                            // form beyond one day.
                            CharSequence relative = DateUtils.getRelativeDateTimeString(activity, dateTime, DateUtils.SECOND_IN_MILLIS, DateUtils.DAY_IN_MILLIS, 0);

                            comment.setTitle(object.getObjectId());
                            comment.setJourney(object.getParseObject("user"));
                            comment.setSubtitle(object.getString("type"));
                            comment.setRegion(relative.toString());
                            comment.setDate(object.getCreatedAt());
                            comment.setImageUrl(comment.getJourney().getString("name"));
                            comment.setNote(object.getString("text"));

                            if (comment.getJourney().has("profilePic")) {
                                comment.setCountry(comment.getJourney().getParseFile("profilePic").getUrl());
                            }

                            comment.setRating(activity.borderColors[new Random().nextInt(activity.borderColors.length)]);
                        }
                        activity.comments.add(0, comment);
                    }

                    activity.adapter.notifyDataSetChanged();

                    if (activity.lastCommentDate == null) {
                        activity.subscribeToNewComments();
                    }

                    // scroll down
                    activity.layoutManager.scrollToPositionWithOffset(objects.size() - 1, 0);
                    // Index 0 now holds the last object of this page, so its date becomes
                    // lastCommentDate.
                    activity.lastCommentDate = activity.comments.get(0).getDate();
                }
            }

        } else {
            // A failed query is only logged; the early return skips the loading reset at the end.
            e.printStackTrace();
            Log.d("CommentsActivity", "Error occured: " + e);
            return;
        }
        activity.loading = false;
    }
}
