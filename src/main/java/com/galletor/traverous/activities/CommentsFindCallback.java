/*
 * Handles one page of a Parse comment query for the post comments screen. On success it builds a
 * comment model per object, prepends them to the activity's list, records the page's oldest
 * creation date for the next query, refreshes the adapter and posts a scroll to the bottom. An
 * error or an empty page ends the load without touching the list.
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

/**
 * Puts a page of a post's comments (newest first from the server) above the ones shown, oldest at
 * the top, and moves the paging cursor to the oldest one.
 */
class CommentsFindCallback implements FindCallback<ParseObject> {
    final PostCommentsActivity activity;

    CommentsFindCallback(PostCommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void done(List<ParseObject> objects, ParseException e) {
        // Cleared first, so any outcome, error included, lets the next page load.
        activity.loading = false;
        if (e != null) {
            e.printStackTrace();
            Log.d("PostCommentsActivity", "Error occured: " + e);
            return;
        }
        if (objects.isEmpty()) {
            return;
        }
        // Inserting each at index 0 reverses the newest-first page into oldest-first order.
        for (ParseObject object : objects) {
            Itinerary comment = new Itinerary();
            if (object.has("user")) {
                // Relative to now at second resolution; an age over a day switches to normal date
                // formatting.
                CharSequence relative = DateUtils.getRelativeDateTimeString(activity,
                        object.getCreatedAt().getTime(), DateUtils.SECOND_IN_MILLIS, DateUtils.DAY_IN_MILLIS, 0);
                comment.setTitle(object.getObjectId());
                comment.setJourney(object.getParseObject("user"));
                comment.setSubtitle(object.getString("type"));
                comment.setRegion(relative.toString());
                comment.setDate(object.getCreatedAt());
                // Fields are reused: the user's name goes in imageUrl, the picture URL in country
                // and the border color in rating.
                comment.setImageUrl(comment.getJourney().getString("name"));
                comment.setNote(object.getString("text"));
                if (comment.getJourney().has("profilePic")) {
                    comment.setCountry(comment.getJourney().getParseFile("profilePic").getUrl());
                }
                // A random border color from the activity's palette, picked again for each comment
                // on each load.
                comment.setRating(activity.borderColors[new Random().nextInt(activity.borderColors.length)]);
            }
            activity.comments.add(0, comment);
        }
        // The last object of the newest-first page is the oldest one shown.
        activity.lastCreatedAt = objects.get(objects.size() - 1).getCreatedAt();
        // A full refresh, since rows were inserted at the top and every position shifted.
        activity.commentsAdapter.notifyDataSetChanged();
        // Posted, so the scroll runs after the recycler has laid out the new rows.
        activity.commentsRecycler.post(new ScrollToBottomRunnable(activity));
    }
}
