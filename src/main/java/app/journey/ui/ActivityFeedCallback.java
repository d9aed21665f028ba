/*
 * Receives one page of Activity rows from the Parse query started by
 * TravelFeedFragment.loadActivities. It turns each row into a Story, appends it to the fragment's
 * items list and refreshes the adapter. It reads and writes the fragment's paging state directly.
 * oldestDate moves to the createdAt of each processed row, so the next query asks for older rows.
 * reachedEnd is set when a short page arrives, and loading is cleared at the end on every path so
 * the scroll listener can ask for another page. Journey activities become map cards with distance,
 * duration and tags, and post activities get a styled summary line.
 */
package app.journey.ui;

import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.traverous.R;

import richtext.SpannableBuilder;
import richtext.span.ColoredText;

import app.model2.Story;
import app.tracking.AppUtils;

import java.util.ArrayList;
import java.util.List;

class ActivityFeedCallback implements FindCallback<ParseObject> {

    final TravelFeedFragment fragment;

    ActivityFeedCallback(TravelFeedFragment travelFeedFragment) {
        fragment = travelFeedFragment;
    }

    @Override
    public void done(List<ParseObject> objects, ParseException e) {
        // The footer is removed and the spinner stopped before the error check, so both happen on
        // failure as well.
        fragment.adapter.removeFooter();
        fragment.swipeRefresh.post(() -> fragment.swipeRefresh.setRefreshing(false));
        // The fragment may be detached by the time the callback arrives, and a context is needed
        // for DateUtils and colors.
        if (e == null && fragment.getActivity() != null) {
            // The empty text shows only when the first page, with no cursor yet, is empty; a first
            // page with rows hides it again.
            if(fragment.oldestDate == null && objects.size() == 0) {
                fragment.emptyText.setVisibility(View.VISIBLE);
            } else if (fragment.oldestDate == null) {
                fragment.emptyText.setVisibility(View.GONE);
            }
            // With pageSize 5, a page of 3 rows sets reachedEnd. A page of exactly 5 leaves it
            // false, so one more query runs and returns 0 rows, which then sets it.
            if(objects.size() < fragment.pageSize) {
                fragment.reachedEnd = true; //page was less than page size. We have reached the end.
            }
            Log.d("FragmentTravelFeed", "Results found: " + objects.size());
            for (ParseObject activity : objects) {
                Story s = new Story();
                s.setCaption(activity.getString("verb"));
                if(activity.has("creator")) {
                    s.setPlace(activity.getParseObject("creator"));
                    // The address field holds the creator's profile picture URL, or null when the
                    // creator has none.
                    s.setAddress(s.getPlace().has("profilePic")?s.getPlace().getParseFile("profilePic").getUrl():null);
                }

                // An activity without a post is a journey's. A journey deleted or not readable comes
                // back without its key (Parse Server drops an include it cannot find) or as a bare
                // pointer (an id without data).
                if(activity.has("journey") || !activity.has("post")) {
                    ParseObject journey = activity.getParseObject("journey");
                    if (journey == null || !journey.isDataAvailable()) { //journey pointer without data, skip it
                        // When the only row of the first page is unusable, the empty text is shown
                        // because nothing will be added.
                        if (fragment.oldestDate == null && objects.size() == 1) {
                            fragment.emptyText.setVisibility(View.VISIBLE);
                        }
                        if(objects.size() == 1) {
                            fragment.reachedEnd = true;
                        }
                        // The cursor still moves past a skipped row, so the next page does not
                        // fetch it again.
                        fragment.oldestDate = activity.getCreatedAt();
                        continue;
                    }
                    fragment.oldestDate = activity.getCreatedAt();
                    s.setAuthor(journey);

                    String name = journey.getString("name");
                    // The duration is in seconds. For example, a 5,400,000 ms span gives 5400.
                    long duration = (journey.getDate("endDate").getTime() - journey.getDate("startDate").getTime()) / 1000;
                    String createdAt = "" + DateUtils.getRelativeDateTimeString(fragment.getActivity(), journey.getCreatedAt().getTime(), DateUtils.SECOND_IN_MILLIS, DateUtils.DAY_IN_MILLIS, 0);
                    // Rounds to two decimals. For example, 12345 m gives 12.345 × 100 = 1234.5,
                    // which Math.round makes 1235, and dividing by 100 gives 12.35 km.
                    float km = Math.round(journey.getNumber("distance").doubleValue() / 1000 * 100);
                    km = km / 100;
                    String distanceKm = String.format("%.2f km", km);

                    int[] nums = AppUtils.splitDuration(duration);
                    String durationTxt = "";
                    // nums[0], nums[1] and nums[2] are used as hours, minutes and seconds. For
                    // example, 5400 s is at least 3600, so the "%dh %dm" branch is chosen.
                    if (duration < 60) { //time in seconds
                        durationTxt = String.format("%d Sec", nums[2]);
                    } else if (duration < 60 * 60) { //time in minutes
                        durationTxt = String.format("%d Mins", nums[1]);
                    } else {
                        durationTxt = String.format("%dh %dm", nums[0], nums[1]);
                    }

                    if (journey.has("activityTypes") && journey.getList("activityTypes").size() > 0) {
                        s.setTags(new ArrayList<String>(journey.getList("activityTypes")));
                    }
                    // Story fields are reused here: location holds the relative creation time,
                    // category the duration, subtitle the name, video URL the square map image and
                    // image URL the distance label.
                    s.setLocation(createdAt);
                    s.setCategory(durationTxt);
                    s.setSubtitle(name);
                    s.setVideoUrl(AppUtils.buildStaticMapUrl(journey, fragment.metrics.widthPixels, fragment.metrics.widthPixels));
                    s.setImageUrl(distanceKm);
                    if (journey.has("privacyMode")) {
                        s.setVisibility(journey.getString("privacyMode"));
                    }
                    // Journeys without a videoPath are shown as map cards.
                    if(!journey.has("videoPath")) {
                        s.setMediaType(Story.MediaType.MAP);
                    }
                }

                // A row with both a journey and a post runs both blocks, and the post's time then
                // replaces the location set above.
                if (activity.has("post")) {
                    fragment.oldestDate = activity.getCreatedAt();
                    ParseObject post = activity.getParseObject("post");

                    s.setJourney(post);

                    SpannableBuilder sb = new SpannableBuilder("published a travelogue ");

                    ColoredText clickableSpan = new ColoredText(post.getString("title"),ContextCompat.getColor(fragment.getActivity(),R.color.dark_blue));
                    clickableSpan.emphasize();
                    sb.append(clickableSpan);
                    SpannableStringBuilder message = sb.build();

                    String createdAt = "" + DateUtils.getRelativeDateTimeString(fragment.getActivity(), post.getCreatedAt().getTime(), DateUtils.SECOND_IN_MILLIS, DateUtils.DAY_IN_MILLIS, 0);

                    s.setSummary(message);
                    s.setLocation(createdAt);
                }
                // Every row that is not skipped is added, since a row without a post always goes
                // through the journey block.
                fragment.items.add(s);

            }
            fragment.adapter.notifyDataSetChanged();
        } else {
            if (e != null) {
                e.printStackTrace();
                Log.d("FragmentTravelFeed", "Error occured: " + e);
            }
        }
        // loading is reset on success, on error and when the fragment is detached.
        fragment.loading = false;
    }
}
