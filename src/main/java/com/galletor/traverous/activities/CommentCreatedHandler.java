/*
 * Turns each live-query create event for a journey comment into an Itinerary row and appends it to
 * the open CommentsActivity. It reads the activity's borderColors and writes to its comments list
 * and adapter, so it needs both to exist first; the activity subscribes only after its first page
 * has loaded, which keeps that order. Rows are filled with the same field mapping that
 * loadComments uses. Events for the current user's own comments are dropped because postComment
 * has already added them.
 */
package com.galletor.traverous.activities;

import android.text.format.DateUtils;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.livequery.SubscriptionHandling;

import app.model2.Itinerary;

import java.util.Random;

class CommentCreatedHandler implements SubscriptionHandling.HandleEventCallback<ParseObject> {

    final CommentsActivity activity;

    CommentCreatedHandler(CommentsActivity activity){
        this.activity = activity;
    }

    @Override
    public void onEvent(ParseQuery<ParseObject> query, final ParseObject object) {

        final Itinerary comment=new Itinerary();

        if(object.has("user")){
            // The current user's own comments are already shown locally
            if(object.getParseObject("user").getObjectId().equals(ParseUser.getCurrentUser().getObjectId())){
                return;
            }

            // Within the last day the time reads as relative, to the second at finest; older times
            // show the date with the clock time.
            CharSequence time = DateUtils.getRelativeDateTimeString(activity, object.getCreatedAt().getTime(),
                    DateUtils.SECOND_IN_MILLIS, DateUtils.DAY_IN_MILLIS, 0);
            // The row stores the server objectId in title, the user object in journey, the type in
            // subtitle, the time text in region, the user's name in imageUrl and the text in note.
            comment.setTitle(object.getObjectId());
            comment.setJourney(object.getParseObject("user"));
            comment.setSubtitle(object.getString("type"));
            comment.setRegion(time.toString());
            comment.setImageUrl(comment.getJourney().getString("name"));
            comment.setNote(object.getString("text"));
            comment.setDate(object.getCreatedAt());

            if(comment.getJourney().has("profilePic"))
                comment.setCountry(comment.getJourney().getParseFile("profilePic").getUrl());
            comment.setRating(activity.borderColors[new Random().nextInt(activity.borderColors.length)]);

        }



        // LiveQuery may deliver the event on a background thread, so the list and the adapter are
        // changed on the main thread.
        activity.runOnUiThread(() -> {
            activity.comments.add(comment);
            activity.adapter.notifyDataSetChanged();

            activity.scrollToBottom();
        });
    }
}
