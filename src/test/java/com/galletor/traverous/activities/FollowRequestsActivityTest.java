/*
 * Tests the follow-requests screen with real Request and Connection objects on the Parse server.
 * Requests from named fans to the signed-in user are made through an AppTestCase helper.
 * listShowing waits for a row's text, and the accept or reject button on a row is then tapped.
 * Accepting must create a Connection from the fan to the user; rejecting must delete the Request
 * without one; either way the row goes. Two further tests cover the empty list's invite share, and
 * quick answers whose server replies queue on the main looper.
 */
package com.galletor.traverous.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galletor.traverous.AppTestCase;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.traverous.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FollowRequestsActivityTest extends AppTestCase {

    @Test
    public void acceptedRequestMakesTheFanAFollower() throws Exception {
        ParseUser me = signUp("Olga Ruiz");
        ParseObject request = request(me, "Sam Fan");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The screen is opened from MainActivity's menu, and the intent that menu item started is
        // used to build it, so that route is checked too.
        shadowOf(main).clickMenuItem(R.id.action_follow_requests);
        FollowRequestsActivity activity = Robolectric.buildActivity(FollowRequestsActivity.class,
                started(main, FollowRequestsActivity.class)).setup().get();

        RecyclerView list = listShowing(activity, R.id.recycler_request, "Sam Fan wants to follow you.");
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgbtn_accept).performClick();
        // A follow is a Connection whose "from" is the request's fan and whose "to" is the
        // signed-in user.
        ParseQuery<ParseObject> follows = ParseQuery.getQuery("Connection")
                .whereEqualTo("from", request.getParseUser("from")).whereEqualTo("to", me);
        await("the connection", () -> count(follows) == 1);
        await("the row gone", () -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void rejectedRequestGoesAwayWithoutAConnection() throws Exception {
        ParseUser me = signUp("Olga Ruiz");
        ParseObject request = request(me, "Sam Fan");
        FollowRequestsActivity activity = Robolectric.buildActivity(FollowRequestsActivity.class).setup().get();

        RecyclerView list = listShowing(activity, R.id.recycler_request, "Sam Fan wants to follow you.");
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgbtn_reject).performClick();
        await("the row gone", () -> list.getAdapter().getItemCount() == 0);
        // After a reject, both the Request object and any Connection to the user must be gone.
        assertEquals(0, count(ParseQuery.getQuery("Request").whereEqualTo("objectId", request.getObjectId())));
        assertEquals(0, count(ParseQuery.getQuery("Connection").whereEqualTo("to", me)));
    }

    @Test
    public void withoutRequestsTheInviteSharesTheAppLink() throws Exception {
        signUp("Olga Ruiz");
        FollowRequestsActivity activity = Robolectric.buildActivity(FollowRequestsActivity.class).setup().get();
        // With no requests, the toast is the only sign that loading has ended.
        await("the empty answer", () -> "No requests yet!".equals(ShadowToast.getTextOfLatestToast()));

        activity.findViewById(R.id.btn_invite).performClick();
        // The invite is started for a result; its shared text must begin with the invite message
        // and end with the downloads link string.
        Intent invite = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).startsWith(activity.getString(R.string.download_invite_msg)));
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).endsWith(activity.getString(R.string.dynamic_link_downloads)));
    }

    /**
     * Answers given quickly, one after another, while the earlier ones are still being saved: each answered row goes,
     * and the row left unanswered stays shown.
     */
    @Test
    public void quickAnswersRemoveTheirOwnRows() throws Exception {
        ParseUser me = signUp("Olga Ruiz");
        List<ParseObject> requests = new ArrayList<>();
        for (String fan : new String[]{"Dan Fan", "Cid Fan", "Bea Fan", "Ana Fan"}) {
            // Requests are made Dan, Cid, Bea, Ana, and Ana shows in row 0, so the list is newest
            // first. Row r is requests.get(3 - r): row 0 is Ana, row 2 is Cid, and Dan is left.
            requests.add(request(me, fan));
        }
        FollowRequestsActivity activity = Robolectric.buildActivity(FollowRequestsActivity.class).setup().get();
        RecyclerView list = listShowing(activity, R.id.recycler_request, "Dan Fan wants to follow you.");
        // Dan's row appearing does not mean every row is loaded, so the count of 4 is awaited as
        // well.
        await("all requests", () -> list.getAdapter().getItemCount() == 4);
        assertTrue(textOf(list.getChildAt(0)).startsWith("Ana Fan wants to follow you."));

        // Ana (row 0) accepted, Bea (row 1) rejected, Cid (row 2) accepted; each save is answered before the next tap,
        // and the answers are handled after the taps, in that order.
        int[] buttons = {R.id.imgbtn_accept, R.id.imgbtn_reject, R.id.imgbtn_accept};
        for (int row = 0; row < 3; row++) {
            list.findViewHolderForAdapterPosition(row).itemView.findViewById(buttons[row]).performClick();
            String answered = requests.get(3 - row).getObjectId();
            // The looper is not run while waiting, so every tap uses positions in the unchanged
            // list of four. Each app callback stays queued until the await after the loop.
            awaitWithoutRunning(() -> count(ParseQuery.getQuery("Request").whereEqualTo("objectId", answered)) == 0);
        }
        // This await runs the looper, handling the three queued answers in tap order; one row must
        // remain.
        await("the answered rows gone", () -> list.getAdapter().getItemCount() == 1);
        // Two more seconds of looper time let any late callback run; the remaining row must still
        // be Dan's, with no stray child view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Dan Fan wants to follow you.", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.txt_follow_content)).getText().toString());
        assertEquals(1, list.getChildCount());
    }

    /** Waits for the condition without running the main looper, so callbacks of the app wait in its queue, in order. */
    private static void awaitWithoutRunning(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 30 seconds, then fails with "timed out".
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        Thread.sleep(300); // the app's HTTP answer follows the server's own change
    }
}
