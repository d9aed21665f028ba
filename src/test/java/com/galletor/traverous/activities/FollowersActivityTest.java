/*
 * Checks the followers and following lists reached from a profile. Sam Fan follows Olga Ruiz; then
 * the count on each user's profile is tapped, and the intent that tap started builds
 * FollowersActivity. Olga's followers must list only Sam, and tapping his row must open a profile
 * by his parseUserId. Sam's following list must list Olga.
 */
package com.galletor.traverous.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.galletor.traverous.AppTestCase;
import com.parse.ParseUser;
import com.traverous.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FollowersActivityTest extends AppTestCase {

    /** Opens the user's profile, taps its followers or following count and opens the list that the tap starts. */
    private FollowersActivity listFrom(ParseUser user, int count) {
        Intent profile = new Intent(app(), ProfileActivity.class).putExtra("parseUserId", user.getObjectId());
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, profile).setup().get();
        // The header is awaited before the tap, because the profile fills it in after it opens.
        await("the profile header", () -> activity.findViewById(count) != null);
        activity.findViewById(count).performClick();
        return Robolectric.buildActivity(FollowersActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    @Test
    public void listsFollowersAndFollowingAndOpensTheirProfiles() throws Exception {
        ParseUser traveller = signUp("Olga Ruiz");
        ParseUser fan = signUp("Sam Fan");
        becomeFollower(traveller);

        FollowersActivity followers = listFrom(traveller, R.id.layout_followers);
        // The expected row text is the display name, a newline, @username and a trailing newline.
        RecyclerView list = listShowing(followers, R.id.follower_recycler, "Sam Fan\n@" + fan.getUsername() + "\n");
        assertEquals("Followers", text(followers, R.id.toolbar_title));
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The row tap must start a screen carrying the fan's objectId as parseUserId.
        assertEquals(fan.getObjectId(), shadowOf(followers).getNextStartedActivity().getStringExtra("parseUserId"));

        FollowersActivity following = listFrom(fan, R.id.layout_following);
        assertEquals(1, listShowing(following, R.id.follower_recycler, "Olga Ruiz\n@" + traveller.getUsername() + "\n").getAdapter().getItemCount());
    }
}
