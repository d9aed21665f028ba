package com.galletor.traverous.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.galletor.traverous.AppTestCase;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.traverous.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FollowRequestsActivityTest extends AppTestCase {

    @Test
    public void acceptedRequestMakesTheFanAFollower() throws Exception {
        ParseUser me = signUp("Olga Ruiz");
        ParseObject request = request(me, "Sam Fan");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_follow_requests);
        FollowRequestsActivity activity = Robolectric.buildActivity(FollowRequestsActivity.class,
                started(main, FollowRequestsActivity.class)).setup().get();

        RecyclerView list = listShowing(activity, R.id.recycler_request, "Sam Fan wants to follow you.");
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgbtn_accept).performClick();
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
        assertEquals(0, count(ParseQuery.getQuery("Request").whereEqualTo("objectId", request.getObjectId())));
        assertEquals(0, count(ParseQuery.getQuery("Connection").whereEqualTo("to", me)));
    }

    @Test
    public void withoutRequestsTheInviteSharesTheAppLink() throws Exception {
        signUp("Olga Ruiz");
        FollowRequestsActivity activity = Robolectric.buildActivity(FollowRequestsActivity.class).setup().get();
        await("the empty answer", () -> "No requests yet!".equals(ShadowToast.getTextOfLatestToast()));

        activity.findViewById(R.id.btn_invite).performClick();
        Intent invite = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).startsWith(activity.getString(R.string.download_invite_msg)));
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).endsWith(activity.getString(R.string.dynamic_link_downloads)));
    }
}
