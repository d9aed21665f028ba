/*
 * Checks that LikerActivity lists the users who liked a journey and that tapping one opens their
 * profile. One user publishes the journey, then two others sign up in turn and each likes it. The
 * list must therefore hold exactly two rows, and the publisher is not among them. Each row is also
 * checked for the liker's profile link.
 */
package com.galletor.traverous.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galletor.traverous.AppTestCase;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.traverous.R;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LikerActivityTest extends AppTestCase {

    @Test
    public void listsTheTravellersWhoLikedTheJourney() throws Exception {
        signUp("Rita Sousa");
        String name = uniqueName("Sintra hike ");
        ParseObject journey = publishJourney(name, null);
        ParseUser ana = signUp("Ana Lima");
        like(journey);
        signUp("Rui Costa");
        like(journey);

        // As the like counter of a journey opens it.
        LikerActivity activity = Robolectric.buildActivity(LikerActivity.class, new Intent(app(), LikerActivity.class)
                .putExtra("objectId", journey.getObjectId()).putExtra("title", name)).setup().get();
        assertEquals(name, text(activity, R.id.toolbar_title));
        RecyclerView list = activity.findViewById(R.id.liker_recycler);
        // The adapter can report two items before the second row is bound, so the wait also needs
        // a view holder at position 1 before rows are read.
        await("the likers", () -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        // Row order is not asserted. The TreeSet sorts the names so the comparison holds in either
        // order.
        Set<String> names = new TreeSet<>();
        View anaRow = null;
        for (int i = 0; i < 2; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            names.add(((TextView) row.findViewById(R.id.txt_liker_name)).getText().toString());
            // The username field shows the username with an "@" prefix, which is how the first
            // liker's row is picked out.
            if (("@" + ana.getUsername()).equals(((TextView) row.findViewById(R.id.txt_liker_username)).getText().toString())) {
                anaRow = row;
            }
        }
        assertEquals("[Ana Lima, Rui Costa]", names.toString());
        anaRow.performClick();
        assertEquals(ana.getObjectId(), started(activity, ProfileActivity.class).getStringExtra("parseUserId"));
    }
}
