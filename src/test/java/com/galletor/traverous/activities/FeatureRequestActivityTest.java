/*
 * Exercises the feature-request list and its up-vote button against the Parse server. Each test
 * saves a FeatureRequest as one user, logs out and signs up a second user, so the vote is cast on
 * someone else's request. It then builds the activity and waits until the row is listed. row()
 * finds the request by title in the adapter's featureRequests, scrolls to it and lays the list out
 * so a holder exists. It is called again after every change because rows can be rebound. The tests
 * cover a vote that succeeds, one rolled back when the server object is gone, and one whose
 * failure arrives after the list reloaded.
 */
package com.galletor.traverous.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galletor.traverous.AppTestCase;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.traverous.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.adapters.FeatureRequestAdapter;
import app.model2.Notice;

public class FeatureRequestActivityTest extends AppTestCase {

    /**
     * Server copy of the current test's request; the tests use its objectId to query it and delete
     * it afterwards.
     */
    private ParseObject request;
    /**
     * Kept so a test can drive the activity through pause and resume.
     */
    private ActivityController<FeatureRequestActivity> screen;

    /**
     * Another traveller's request, saved as RequestFeatureActivity saves it; then a fresh user signs in to vote and
     * opens the list (from the feedback choice), once it lists the request.
     */
    private FeatureRequestActivity listWithRequestOfAnotherUser(String title) throws Exception {
        signUp("Fay Founder");
        request = new ParseObject("FeatureRequest");
        request.put("creator", ParseUser.getCurrentUser());
        // The counter starts at 0, so one successful vote must make it read 1 on the server and in
        // the row.
        request.put("upvoteCounter", 0);
        request.put("title", title);
        request.save();
        // Logging out before the second sign-up makes the voter a different user from the creator.
        ParseUser.logOut();
        signUp("Val Voter");
        screen = Robolectric.buildActivity(FeatureRequestActivity.class, new Intent(app(), FeatureRequestActivity.class)).setup();
        FeatureRequestActivity activity = screen.get();
        // The list loads asynchronously, so row() returns null until the request appears.
        await("the requests", () -> row(activity, title) != null);
        return activity;
    }

    /** The list row of the request with this title, scrolled into view; null while it is not listed. */
    static View row(FeatureRequestActivity activity, String title) {
        RecyclerView list = activity.findViewById(R.id.recycler_feature);
        List<Notice> items = ((FeatureRequestAdapter) list.getAdapter()).featureRequests;
        for (int i = 0; i < items.size(); i++) {
            // The first title match wins, so requests on the list need distinct titles for the
            // right row to be found.
            if (title.equals(items.get(i).getTitle())) {
                list.scrollToPosition(i);
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 1920);
                // After scrollToPosition, the measure and layout bind a holder at i; a title not
                // in the list falls through to null.
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        return null;
    }

    private static String upvote(View row) {
        // The up-vote button's label is the vote state: "UPVOTE" before voting and "UPVOTED" once
        // voted.
        return ((TextView) row.findViewById(R.id.btn_feature_upvote)).getText().toString();
    }

    /** From the feedback list, another traveller's request is listed and up-voted once, on the server too. */
    @Test
    public void listsRequestsAndUpvotesOne() throws Exception {
        String title = uniqueName("Offline maps ");
        FeatureRequestActivity activity = listWithRequestOfAnotherUser(title);
        // With no votes yet, the counter view is hidden.
        assertEquals(View.GONE, row(activity, title).findViewById(R.id.txt_upvote_counter).getVisibility());
        row(activity, title).findViewById(R.id.btn_feature_upvote).performClick();
        await("the vote saved", () -> {
            try {
                // A checked ParseException cannot leave the lambda, so it is rethrown as an
                // AssertionError, failing the test.
                return ParseQuery.getQuery("FeatureRequest").get(request.getObjectId()).getInt("upvoteCounter") == 1;
            } catch (ParseException e) {
                throw new AssertionError(e);
            }
        });
        // The saved object and its voters are read before the request is deleted, so nothing is
        // left on the server even if a later assertion fails.
        ParseObject saved = ParseQuery.getQuery("FeatureRequest").get(request.getObjectId());
        List<ParseObject> voters = saved.getRelation("voters").getQuery().find();
        request.delete();

        assertEquals("UPVOTED", upvote(row(activity, title)));
        assertFalse(row(activity, title).findViewById(R.id.btn_feature_upvote).isEnabled());
        assertEquals("1", ((TextView) row(activity, title).findViewById(R.id.txt_upvote_counter)).getText().toString());
        assertEquals(1, saved.getInt("upvoteCounter"));
        // The voters relation holds the signed-in voter, not the creator.
        assertEquals(ParseUser.getCurrentUser().getObjectId(), voters.get(0).getObjectId());
    }

    /** A vote on a request withdrawn meanwhile is shown at once, then taken back when the save fails. */
    @Test
    public void failedVoteIsTakenBack() throws Exception {
        String title = uniqueName("Dark mode ");
        FeatureRequestActivity activity = listWithRequestOfAnotherUser(title);
        // Only the server object is deleted; the list loaded earlier still shows the row, so the
        // vote's save then fails.
        ParseObject.createWithoutData("FeatureRequest", request.getObjectId()).delete();
        row(activity, title).findViewById(R.id.btn_feature_upvote).performClick();
        // The label changes at once, before the server answers.
        assertEquals("UPVOTED", upvote(row(activity, title)));

        // Once the failure is handled, the label, the enabled state and the hidden counter are all
        // back to their state before voting.
        await("the vote taken back", () -> "UPVOTE".equals(upvote(row(activity, title))));
        assertTrue(row(activity, title).findViewById(R.id.btn_feature_upvote).isEnabled());
        assertEquals(View.GONE, row(activity, title).findViewById(R.id.txt_upvote_counter).getVisibility());
    }

    /** A vote that fails after the list was loaded again (back from another screen) leaves the new list as it is. */
    @Test
    public void voteFailingAfterTheListWasReloaded() throws Exception {
        String title = uniqueName("Trip planner ");
        FeatureRequestActivity activity = listWithRequestOfAnotherUser(title);
        ParseObject.createWithoutData("FeatureRequest", request.getObjectId()).delete();
        row(activity, title).findViewById(R.id.btn_feature_upvote).performClick();
        // Pausing and resuming loads the list again before the failed save is answered.
        screen.pause().resume();

        // A fixed two-second wait is used rather than a condition, since the point is that the
        // late failure changes nothing. Afterwards the deleted request is absent from the reloaded
        // list, so row() is null.
        long answered = System.currentTimeMillis() + 2000;
        await("the vote answered", () -> System.currentTimeMillis() > answered);
        assertNull(row(activity, title));
    }
}
