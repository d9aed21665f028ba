/*
 * Tests a journey's comment screen against a Parse server with LiveQuery. Two users are signed up
 * in turn. The other user's comments are made by logging in as them and then switching back with
 * become on the saved session token, so the screen's live subscription sees a comment from another
 * device. The cases cover sending, deleting by long press, empty input, an unknown comment type,
 * loading older comments at the top, a live comment shown once, and a destroyed screen that no
 * longer listens.
 */
package com.galletor.traverous.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galletor.traverous.AppTestCase;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.traverous.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class CommentsActivityTest extends AppTestCase {

    /** As a journey's comment button opens it. */
    private static CommentsActivity open(ParseObject journey) {
        // The extras are the ones a journey's comment button sends; the title extra becomes the
        // toolbar title.
        return Robolectric.buildActivity(CommentsActivity.class, new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class)
                .putExtra("commentBelong", 1).putExtra("objectId", journey.getObjectId())
                .putExtra("title", journey.getString("name"))).setup().get();
    }

    /**
     * Reads each row's user name and text. A position without a bound view holder throws, so
     * callers first wait for the last row to be bound.
     */
    private static String rows(RecyclerView list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            text.append(((TextView) row.findViewById(R.id.txt_comment_usrname)).getText()).append(": ")
                    .append(((TextView) row.findViewById(R.id.txt_comment_content)).getText()).append("\n");
        }
        return text.toString();
    }

    private static ParseObject saved(ParseObject journey, String text) throws Exception {
        // getFirst throws when no comment matches, which is why the deletion check further down
        // uses find instead.
        return ParseQuery.getQuery("CommentJourney").whereEqualTo("journey", journey).whereEqualTo("text", text).getFirst();
    }

    @Test
    public void commentsSeesAnotherTravellersCommentLiveAndDeletesOwn() throws Exception {
        ParseUser rita = signUp("Rita Sousa");
        ParseObject journey = publishJourney(uniqueName("Sintra hike "), null);
        comment(journey, "Lovely route!");
        ParseUser ana = signUp("Ana Lima");

        CommentsActivity activity = open(journey);
        assertEquals(journey.getString("name"), text(activity, R.id.toolbar_title));
        RecyclerView list = activity.findViewById(R.id.comments_recycler);
        // Waiting for the row's view holder as well as the count keeps rows() and clicks from
        // hitting an unbound position.
        await("the comments", () -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        waitASecond();
        type(activity, R.id.edt_comment, "Can't wait to go");
        activity.findViewById(R.id.fabSend).performClick();
        // The sent comment is added to the list at once, and its title is set only after the save
        // returns, so a non-null title marks it as stored.
        await("the comment saved", () -> activity.comments.get(1).getTitle() != null);
        assertEquals(ana.getObjectId(), saved(journey, "Can't wait to go").getParseObject("user").getObjectId());

        // Rita answers on her own device; the comment arrives through LiveQuery.
        String anasSession = ana.getSessionToken();
        ParseUser.logIn(rita.getUsername(), "secret");
        comment(journey, "See you there");
        ParseUser.become(anasSession);
        await("the live comment", () -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(2) != null);
        // Rows keep creation order, oldest first, and each shows its author's display name.
        assertEquals("Rita Sousa: Lovely route!\nAna Lima: Can't wait to go\nRita Sousa: See you there\n", rows(list));

        // A long press on the user's own comment opens a choice whose first item deletes it.
        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        chooseItem(0);
        await("the comment deleted", () -> list.getAdapter().getItemCount() == 2);
        // Uses find with orElse(null), because getFirst would throw when nothing matches.
        assertNull(ParseQuery.getQuery("CommentJourney").whereEqualTo("journey", journey)
                .whereEqualTo("text", "Can't wait to go").find().stream().findFirst().orElse(null));
    }

    /** The send button ignores taps within a second of the last one (and of the device's start). */
    private static void waitASecond() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aJourneyWithoutCommentsOpensAndAnEmptyCommentIsNotSent() throws Exception {
        signUp("Rita Sousa");
        ParseObject journey = publishJourney(uniqueName("Sintra hike "), null);
        CommentsActivity activity = open(journey);
        // Waits until the empty first load has finished, so the send does not race the load.
        await("the comments loaded", () -> !activity.loading);
        waitASecond();
        activity.findViewById(R.id.fabSend).performClick();
        // Nothing was typed, so the tap adds no comment to the list.
        assertEquals(0, activity.comments.size());
    }

    /** A comment of another kind than a plain one (as another client may save it) takes an empty row; the list shows the rest. */
    @Test
    public void aCommentOfAnotherKindLeavesTheOthersShown() throws Exception {
        signUp("Rita Sousa");
        ParseObject journey = publishJourney(uniqueName("Sintra hike "), null);
        comment(journey, "Lovely route!");
        // Saved directly with a type other than a plain comment, as another client could save it.
        ParseObject other = new ParseObject("CommentJourney");
        other.put("text", "(sticker)");
        other.put("user", ParseUser.getCurrentUser());
        other.put("type", "sticker_comment");
        other.put("journey", journey);
        other.save();
        signUp("Ana Lima");

        CommentsActivity activity = open(journey);
        RecyclerView list = activity.findViewById(R.id.comments_recycler);
        // Two rows, with the second one bound, show that the unknown kind neither crashed the
        // adapter nor hid the other comment.
        await("the comments", () -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        assertTrue(textOf(list).contains("Lovely route!"));
    }

    /** Real time for the server's LiveQuery (a subscription, an event) to arrive, then the main looper. */
    private static void settle() throws InterruptedException {
        // LiveQuery events arrive over a socket in real time, which idling the looper cannot
        // advance.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int shown(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    @Test
    public void olderCommentsLoadAtTheTopAndALiveCommentShowsOnce() throws Exception {
        ParseUser rita = signUp("Rita Sousa");
        ParseObject journey = publishJourney(uniqueName("Sintra hike "), null);
        // Fifteen comments make one page of ten plus five older ones.
        for (int i = 1; i <= 15; i++) {
            comment(journey, "Comment " + i);
        }
        ParseUser ana = signUp("Ana Lima");

        // The screen opens at the newest end: the newest page only, until the user scrolls up.
        CommentsActivity activity = open(journey);
        RecyclerView list = activity.findViewById(R.id.comments_recycler);
        await("the newest page", () -> list.getChildCount() > 0 && !activity.loading);
        // Only the newest ten are shown at first.
        assertEquals(10, shown(list));
        list.scrollToPosition(0);
        // Reaching the top loads the remaining five above, giving fifteen with the oldest at index
        // 0.
        await("the older page", () -> shown(list) == 15 && !activity.loading);
        assertEquals("Comment 1", activity.comments.get(0).getNote());
        // Lets the subscription settle before the other user comments.
        settle();

        String anasSession = ana.getSessionToken();
        ParseUser.logIn(rita.getUsername(), "secret");
        comment(journey, "See you there");
        ParseUser.become(anasSession);
        // The settle after the first growth catches any second delivery; a count of sixteen, not
        // seventeen, shows the comment was added once and at the end.
        await("the live comment", () -> shown(list) > 15);
        settle();
        assertEquals(16, shown(list));
        assertEquals("See you there", activity.comments.get(15).getNote());
    }

    @Test
    public void aSentCommentShowsAsSentAndAClosedScreenNoLongerListens() throws Exception {
        ParseUser rita = signUp("Rita Sousa");
        ParseObject journey = publishJourney(uniqueName("Sintra hike "), null);
        ParseUser ana = signUp("Ana Lima");

        // The controller is kept so this screen can be driven through pause, stop and destroy
        // later.
        ActivityController<CommentsActivity> first = Robolectric.buildActivity(
                CommentsActivity.class, new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class)
                        .putExtra("commentBelong", 1).putExtra("objectId", journey.getObjectId())
                        .putExtra("title", journey.getString("name"))).setup();
        CommentsActivity closed = first.get();
        await("the comments loaded", () -> !closed.loading);
        waitASecond();
        type(closed, R.id.edt_comment, "Can't wait to go");
        closed.findViewById(R.id.fabSend).performClick();
        RecyclerView sent = closed.findViewById(R.id.comments_recycler);
        // Shown as sent means stored (title set) and the row's progress indicator gone.
        await("the comment shown as sent", () -> closed.comments.get(0).getTitle() != null
                && sent.findViewHolderForAdapterPosition(0) != null && sent.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.progress_comment).getVisibility() == View.GONE);
        // After destroy, a live comment that reaches the new screen is the probe for whether this
        // one still listens.
        first.pause().stop().destroy();

        CommentsActivity activity = open(journey);
        RecyclerView list = activity.findViewById(R.id.comments_recycler);
        await("the comments", () -> shown(list) == 1 && !activity.loading);
        settle();
        String anasSession = ana.getSessionToken();
        ParseUser.logIn(rita.getUsername(), "secret");
        comment(journey, "See you there");
        ParseUser.become(anasSession);
        await("the live comment", () -> shown(list) == 2);
        settle();
        // The destroyed screen still holds only its own comment, so it received nothing after it
        // was destroyed.
        assertEquals(1, closed.comments.size());
    }
}
