/*
 * Robolectric tests of the journey screen when it is opened by id only. They cover the timeline of
 * header and pins, the video player, the switch to a media grid, view counting, liking and
 * unliking, the reuse of pin cards while scrolling, the release of an earlier screen's player, and
 * leaving out pins without a type. Each test publishes a journey as one user and then signs up a
 * second user to view it, so counters and the like state belong to someone other than the author.
 * Rows are read from the timeline RecyclerView by adapter position, and because the timeline loads
 * asynchronously every read follows a wait on the condition it needs.
 */
package com.galletor.traverous.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galletor.traverous.AppTestCase;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.traverous.R;

import java.util.Collections;

import app.adapters.JourneyMediaGridAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ViewJourneyActivityTest extends AppTestCase {

    /** As the discover carousel and notifications open a journey: by its id only. */
    static ViewJourneyActivity open(ParseObject journey) {
        // The intent carries contentAttached false and the journey id, so the screen has nothing
        // but the id to load the journey from.
        return Robolectric.buildActivity(ViewJourneyActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ViewJourneyActivity.class).putExtra("contentAttached", false).putExtra("journeyId", journey.getObjectId()))
                .setup().get();
    }

    static View row(ViewJourneyActivity activity, int position) {
        // Returns null while the position has no bound view holder, for example before the first
        // layout or after the row scrolled out, so callers wait for a non-null row.
        RecyclerView.ViewHolder holder = ((RecyclerView) activity.findViewById(R.id.journey_timeline_recycler))
                .findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean liked(View header) {
        // Drawable instances differ, so comparing constant states is how this tells that the
        // button shows the filled like icon.
        return ((ImageButton) header.findViewById(R.id.img_like_plain)).getDrawable().getConstantState().equals(
                ContextCompat.getDrawable(header.getContext(), R.drawable.ic_like_filled_plain).getConstantState());
    }

    @Test
    public void showsTheVideoTimelineAndMediaGridAndCountsTheView() throws Exception {
        signUp("Rita Sousa");
        String name = uniqueName("Sintra hike ");
        ParseObject journey = publishJourney(name, "http://127.0.0.1:9/sintra.mp4");
        pinImages(journey, "Pena Palace", "http://127.0.0.1:9/a.jpg", "http://127.0.0.1:9/b.jpg");
        signUp("Ana Lima");

        ViewJourneyActivity activity = open(journey);
        RecyclerView timeline = activity.findViewById(R.id.journey_timeline_recycler);
        // A journey with one image pin gives four timeline rows, with the pin's card at position
        // 2, so the wait also needs that row laid out before it is read.
        await("the timeline", () -> timeline.getAdapter() != null && timeline.getAdapter().getItemCount() == 4
                && row(activity, 2) != null);
        assertEquals(name, text(row(activity, 0), R.id.journeyTitle));
        assertEquals("1.0 Hours", text(row(activity, 0), R.id.txt_duration));
        assertEquals("12.35 Km", text(row(activity, 0), R.id.txt_distance));
        assertEquals("Pena Palace", text(row(activity, 2), R.id.pin_location));
        // The flipper shows its first child and the player view holds a player, because the
        // journey was published with a video address.
        assertEquals(0, ((ViewFlipper) activity.findViewById(R.id.view_flipper)).getDisplayedChild());
        assertNotNull(((PlayerView) activity.findViewById(R.id.player_view)).getPlayer());
        // The count is checked twice: first on the screen's static journey once it reaches 2, then
        // on a freshly fetched copy, so the stored value matches as well.
        await("the view counted", () -> ViewJourneyActivity.journey.getNumber("viewCounter").intValue() == 2);
        assertEquals(2, journey.fetch().getNumber("viewCounter").intValue());

        // The pin's images open the sliding viewer with all of the pin's addresses, in the order
        // they were stored.
        row(activity, 2).findViewById(R.id.imagepin_images).performClick();
        Intent images = started(activity, SlidingImageViewActivity.class);
        assertArrayEquals(new String[]{"http://127.0.0.1:9/a.jpg", "http://127.0.0.1:9/b.jpg"},
                images.getStringArrayExtra("mediaUrls"));
        // The header's switch puts a grid adapter on the same RecyclerView, so the item count
        // below is the grid's count, not the timeline's.
        row(activity, 0).findViewById(R.id.img_switch_media_view).performClick();
        await("the media grid", () -> timeline.getAdapter() instanceof JourneyMediaGridAdapter);
        assertEquals(3, timeline.getAdapter().getItemCount());
    }

    @Test
    public void likesAndUnlikesTheJourneyFromItsHeader() throws Exception {
        signUp("Rita Sousa");
        ParseObject journey = publishJourney(uniqueName("Sintra hike "), null);
        signUp("Ana Lima");

        ViewJourneyActivity activity = open(journey);
        await("the header", () -> row(activity, 0) != null);
        row(activity, 0).findViewById(R.id.img_like_plain).performClick();
        // The row is looked up again on every check because rebinding after the like can give
        // position 0 a new view.
        await("liked", () -> row(activity, 0) != null && liked(row(activity, 0)));
        assertEquals("1", text(row(activity, 0), R.id.txt_journey_likes));
        assertEquals(1, journey.fetch().getNumber("likesCounter").intValue());

        // Opened again, the journey shows that it is liked; another tap unlikes it.
        ViewJourneyActivity again = open(journey);
        // A second screen on the same journey has to show the like that the first screen stored.
        await("the liked state", () -> row(again, 0) != null && liked(row(again, 0)));
        row(again, 0).findViewById(R.id.img_like_plain).performClick();
        await("unliked", () -> row(again, 0) != null && !liked(row(again, 0)));
        // Once unliked, the count layout is hidden rather than showing 0.
        assertEquals(View.GONE, row(again, 0).findViewById(R.id.like_count_layout).getVisibility());
        assertEquals(0, journey.fetch().getNumber("likesCounter").intValue());
    }

    /** Scrolling the timeline, a pin of exactly three photos never shows the "+x" count of a pin with more, whose card it may reuse. */
    @Test
    public void aPinOfThreePhotosShowsNoMoreCount() throws Exception {
        signUp("Rita Sousa");
        ParseObject journey = publishJourney(uniqueName("Sintra hike "), null);
        // One pin with four photos is followed by six pins with exactly three. While scrolling, a
        // three-photo card can then be bound to a view that last showed the four-photo pin's "+x"
        // count.
        pinImages(journey, "Pena Palace", "http://127.0.0.1:9/a.jpg", "http://127.0.0.1:9/b.jpg",
                "http://127.0.0.1:9/c.jpg", "http://127.0.0.1:9/d.jpg");
        for (int i = 0; i < 6; i++) {
            pinImages(journey, "Moorish Castle", "http://127.0.0.1:9/e.jpg", "http://127.0.0.1:9/f.jpg", "http://127.0.0.1:9/g.jpg");
        }
        signUp("Ana Lima");

        ViewJourneyActivity activity = open(journey);
        RecyclerView timeline = activity.findViewById(R.id.journey_timeline_recycler);
        // Seven pins give ten rows. That matches the one-pin case, where one pin gave four rows,
        // so three rows are always present besides the pins.
        await("the timeline", () -> timeline.getAdapter() != null && timeline.getAdapter().getItemCount() == 10);
        // Scrolls 100 pixels at a time, for at most 100 steps, and checks every attached child
        // after each step so that each recycled card is seen soon after it is bound.
        for (int step = 0; step < 100 && timeline.canScrollVertically(1); step++) {
            timeline.scrollBy(0, 100);
            for (int i = 0; i < timeline.getChildCount(); i++) {
                View row = timeline.getChildAt(i);
                // Only rows that have the more-count view and show the three-photo place are
                // checked, which skips the header and the four-photo pin.
                if (row.findViewById(R.id.txt_image_more) != null && text(row, R.id.pin_location).equals("Moorish Castle")) {
                    assertNotEquals(View.VISIBLE, row.findViewById(R.id.txt_image_more).getVisibility());
                }
            }
        }
        // Ensures the loop stopped because it reached the end and not because the 100 steps ran
        // out, which would leave some rows unchecked.
        assertFalse(timeline.canScrollVertically(1));
    }

    /** Another journey's video releases the player of the first. */
    @Test
    public void anotherJourneysVideoReleasesThePlayerOfTheFirst() throws Exception {
        signUp("Rita Sousa");
        ParseObject sintra = publishJourney(uniqueName("Sintra hike "), "http://127.0.0.1:9/sintra.mp4");
        ParseObject cascais = publishJourney(uniqueName("Cascais walk "), "http://127.0.0.1:9/cascais.mp4");
        signUp("Ana Lima");

        // Both screens are built and left open, as when the second starts on top of the first.
        PlayerView first = open(sintra).findViewById(R.id.player_view);
        await("the first video", () -> first.getPlayer() != null);
        ExoPlayer firstPlayer = (ExoPlayer) first.getPlayer();
        // The second journey opened over the first, as from a notification.
        PlayerView second = open(cascais).findViewById(R.id.player_view);
        // The second player must be a new instance, not the first one reused.
        await("the second video", () -> second.getPlayer() != null && second.getPlayer() != firstPlayer);
        // A released ExoPlayer ends its playback thread, so a dead thread shows the first player
        // was released, not just paused.
        await("the first player released", () -> !firstPlayer.getPlaybackLooper().getThread().isAlive());
    }

    /** A pin saved without a type (no image, video or check-in) is left out; the rest of the journey shows. */
    @Test
    public void aPinWithoutATypeIsLeftOut() throws Exception {
        signUp("Rita Sousa");
        ParseObject journey = publishJourney(uniqueName("Sintra hike "), null);
        pinImages(journey, "Pena Palace", "http://127.0.0.1:9/a.jpg");
        // This Media row has a location, index, empty content, journey and place, but no type
        // field.
        ParseObject untyped = new ParseObject("Media");
        untyped.put("location", new ParseGeoPoint(38.79, -9.39));
        untyped.put("indexNumber", 2);
        untyped.put("content", Collections.emptyList());
        untyped.put("belongsTo", journey);
        untyped.put("place", "Moorish Castle");
        untyped.save();
        signUp("Ana Lima");

        ViewJourneyActivity activity = open(journey);
        RecyclerView timeline = activity.findViewById(R.id.journey_timeline_recycler);
        // The wait asks for more than three items rather than exactly four, so if the untyped pin
        // were counted, the assertion below would report the fifth row instead of timing out.
        await("the timeline", () -> timeline.getAdapter() != null && timeline.getAdapter().getItemCount() > 3
                && row(activity, 2) != null);
        // With the untyped pin left out, the timeline has the same four rows as a journey with a
        // single image pin.
        assertEquals(4, timeline.getAdapter().getItemCount());
        assertEquals("Pena Palace", text(row(activity, 2), R.id.pin_location));
        // The row after the image pin is still present, so leaving out one pin does not cut off
        // the rest of the timeline.
        assertNotNull(item(timeline, 3));
    }
}
