/*
 * Shows a profile header followed by pages of that user's finished journeys, fetched newest first
 * from the Parse "Journeys" class and turned into Trip rows. The header comes from the fragment
 * arguments. setupList builds the adapter and requests the first page, then an endless scroll
 * listener requests further pages. Each query asks for rows created before oldestDate, each result
 * moves oldestDate to its oldest row, and a short page sets reachedEnd and may add a footer
 * explaining why the list ends. Viewers who are not friends, or whose request is pending, only get
 * public journeys.
 */
package app.journey.ui;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.traverous.R;

import app.adapters.ProfileAdapter;
import app.deeplink.EndlessScrollListener;
import app.model2.Journey;
import app.model2.FooterItem;
import app.model2.Trip;
import app.tracking.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class ProfileJourneysFragment extends Fragment {
    private RecyclerView recyclerView;
    private Journey profileHeader;
    /**
     * Holds mixed types: the Journey header at index 0, then Trip rows, and possibly a FooterItem
     * at the end.
     */
    private ArrayList<Object> items = new ArrayList<>();
    private ProfileAdapter adapter;
    boolean loading = false;
    boolean reachedEnd = false;
    private int pageSize = 10;
    private Date oldestDate = null;
    private int sliderHeight;
    private DisplayMetrics metrics;
    boolean restricted = false;

    public ProfileJourneysFragment() {
    }

    /**
     * The header travels as a Serializable argument, so the fragment can be recreated with it.
     */
    public static ProfileJourneysFragment newInstance(Journey profileHeader) {
        ProfileJourneysFragment fragment = new ProfileJourneysFragment();
        Bundle args = new Bundle();
        args.putSerializable("profileHeader",profileHeader);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // profileHeader stays null without arguments, and setupList dereferences it, so the
            // fragment must be built through newInstance.
            profileHeader = (Journey) getArguments().getSerializable("profileHeader");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile_travelogue, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        metrics = new DisplayMetrics();
        // The metrics are filled before setupList because queryJourneys builds map URLs from
        // widthPixels.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        sliderHeight = getResources().getDimensionPixelSize(R.dimen.slider_height);
        recyclerView = view.findViewById(R.id.rec_user_journeys);
        setupList();
    }

    private void setupList() {
        // Non-friends and pending requests are both restricted to public journeys for every page.
        if(profileHeader.getVisibility() == Journey.Visibility.NOTFRIEND || profileHeader.getVisibility() == Journey.Visibility.PENDING) {
            restricted = true;
        }

        if (items.isEmpty()) items.add(profileHeader); // ProfileAdapter binds the header from index 0
        adapter = new ProfileAdapter(items,profileHeader,getActivity());

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // The first page is requested before the scroll listener is attached. A recreated view
        // keeps its rows and cursor, so it asks for the next page only if the end was not reached.
        if (!reachedEnd) {
            queryJourneys(restricted);
        }
        recyclerView.addOnScrollListener(new EndlessScrollListener(mLayoutManager) {
            @Override
            public boolean isLoading() {
                return loading;
            }

            @Override
            public boolean isLastPage() {
                return reachedEnd;
            }

            @Override
            public void loadMore() {
                // The footer is posted so the adapter change runs after the scroll callback.
                recyclerView.post(()->{
                    adapter.showFooter();
                });
                if(restricted) {
                    queryJourneys(true);
                } else {
                    queryJourneys(false);
                }
            }

        });
    }

    void queryJourneys(boolean publicOnly) {
        loading = true;
        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Journeys");
        // Builds a _User pointer from the header's id without fetching it, for matching createdBy.
        ParseObject profileUser = ParseObject.createWithoutData(ParseUser.class,profileHeader.getJourneyId());

        query.setLimit(pageSize);
        query.whereEqualTo("createdBy",profileUser);
        // Only journeys in the completed or synced state are listed.
        query.whereContainedIn("state", Arrays.asList("completed","synced"));
        if(publicOnly) {
            query.whereEqualTo("privacyMode", "Public");
        }
        query.orderByDescending("createdAt"); //newest first
        // For example, if the oldest row shown was created at time T, this page holds up to 10
        // journeys created strictly before T.
        if (oldestDate != null) { //set the date of the oldest trip we have displayed
            query.whereLessThan("createdAt", oldestDate);
        }

        query.findInBackground((objects, e) -> {
            // Results that arrive after the activity is gone are dropped.
            if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                return;
            }
            if (e == null) {
                // fromIndex marks where new rows start. For example, a header plus 10 trips gives
                // 11, and a final page of 4 plus a footer gives notifyItemRangeInserted(11, 5).
                int fromIndex = items.size();
                // Captured before the loop, because the loop moves oldestDate.
                boolean initialLoad = oldestDate == null;

                for(ParseObject journey : objects){
                    Trip t = new Trip();
                    t.setParseObject(journey);
                    t.setDescription(journey.getString("name"));
                    t.setDate(journey.getCreatedAt());
                    String postDateString = DateUtils.getRelativeDateTimeString(getActivity(), journey.getCreatedAt().getTime(), DateUtils.SECOND_IN_MILLIS, DateUtils.DAY_IN_MILLIS, 0).toString();
                    // Trip fields are reused: title holds the relative date, start time the like
                    // count, end time the view count, name the privacy mode, location the map URL,
                    // and public the featured flag.
                    t.setTitle(postDateString);

                    if(journey.has("likesCounter")){
                        t.setStartTime(journey.getNumber("likesCounter").longValue());
                    }
                    if(journey.has("viewCounter")){
                        t.setEndTime(journey.getNumber("viewCounter").longValue());
                    }
                    t.setName(journey.getString("privacyMode"));
                    t.setLocation(AppUtils.buildStaticMapUrl(journey,metrics.widthPixels,metrics.widthPixels));
                    t.setPublic(journey.getBoolean("isFeatured"));
                    if(journey.has("activityTypes") && journey.getList("activityTypes").size() > 0){
                        t.setTags(new ArrayList<String>(journey.getList("activityTypes")));
                    }
                    items.add(t);

                    oldestDate = journey.getCreatedAt();
                }

                if (objects.size() < pageSize) { //last page results
                    reachedEnd = true;

                    //last page of public journeys, or the user has no journeys at all
                    if(publicOnly || objects.size() == 0 && initialLoad)
                        addEmptyState();

                }
                // The inserted count includes the footer row when one was added.
                adapter.notifyItemRangeInserted(fromIndex,items.size()-fromIndex);
                loading = false;
            } else {
                e.printStackTrace();
                Toast.makeText(getActivity(), "Oops! Failed to load journeys.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Appends a footer whose text depends on the header's visibility. For a non-friend it includes
     * the profile title with line breaks turned into spaces, plus a follow icon.
     */
    private void addEmptyState(){
        FooterItem header = new FooterItem();
        if(profileHeader.getVisibility() == Journey.Visibility.NOTFRIEND) {
            String name = profileHeader.getTitle().replaceAll("\n"," ").trim();
            header.setLabel(getResources().getString(R.string.follow_traveler_name,name));
            header.setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_add_follow));
        } else if(profileHeader.getVisibility() == Journey.Visibility.PENDING) {
            header.setLabel("You can see more when your request is accepted.");
            header.setIcon(null);
        } else {
            header.setLabel("No journeys yet!");
            header.setIcon(null);
        }
        items.add(header);
    }
}
