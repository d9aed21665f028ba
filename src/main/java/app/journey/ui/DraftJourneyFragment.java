/*
 * Lists the current Parse user's draft journeys, newest first, read from the track content
 * provider. onViewCreated measures the display and builds the list with a DraftJourneysAdapter
 * over the journeys field. Each onResume reloads the rows from the provider and refreshes the
 * adapter. Every row becomes a Track whose thumbnail is a route map URL sized to the screen width.
 */
package app.journey.ui;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseUser;
import com.galletor.traverous.database.TrackContract;
import com.traverous.R;

import app.tracking.AppUtils;

import app.adapters.DraftJourneysAdapter;
import app.model2.Track;

import java.util.ArrayList;

public class DraftJourneyFragment extends Fragment {

    private String param1;
    private String param2;
    private RecyclerView draftList;
    /**
     * Filled in onViewCreated. loadDraftJourneys reads its width, so loading has to come after
     * view creation.
     */
    private DisplayMetrics displayMetrics;
    private int sliderHeight;
    private DraftJourneysAdapter adapter;
    /**
     * Handed to the adapter, then cleared and refilled on each load.
     */
    private ArrayList<Track> journeys = new ArrayList<>();

    public DraftJourneyFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_draft_journey, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter and display metrics already exist at this point. Reloading here picks up
        // drafts saved while the fragment was not resumed.
        loadDraftJourneys();
        adapter.notifyDataSetChanged();
    }

    private void loadDraftJourneys() {
        journeys.clear();
        final Uri TRACK_URI = TrackContract.CONTENT_URI;
        final String ORDER_BY = "creationtime DESC";
        final String WHERE = "state = ? AND parseuserid = ?";
        // Requires a logged-in Parse user. This line runs before the try block, so a missing user
        // is not caught.
        final String WHERE_ARGS[] = { "draft", ParseUser.getCurrentUser().getObjectId() };
        final String[] JOURNEY_PROP = new String[] {
                "_id",
                "parseuserid",
                "name",
                "creationtime",
                "startlatitude",
                "startlongitude",
                "endlatitude",
                "endlongitude",
                "simplifiedPolyline",
        }; // The columns we want
        Cursor journeyCursor = null;
        try {
            ContentResolver cr = getActivity().getContentResolver();
            journeyCursor = cr.query(TRACK_URI, JOURNEY_PROP, WHERE, WHERE_ARGS, ORDER_BY);
            if (journeyCursor != null) {
                if (journeyCursor.moveToFirst()) {
                    // Coordinates are read even when a column is null. Only the isNull checks on
                    // the latitude columns decide whether a start or end point is set.
                    Double startLat, startLong, endLat, endLong;
                    do {
                        startLat = journeyCursor.getDouble(journeyCursor.getColumnIndex("startlatitude"));
                        startLong = journeyCursor.getDouble(journeyCursor.getColumnIndex("startlongitude"));
                        endLat = journeyCursor.getDouble(journeyCursor.getColumnIndex("endlatitude"));
                        endLong = journeyCursor.getDouble(journeyCursor.getColumnIndex("endlongitude"));
                        Track track = new Track();
                        track.setTrackId(journeyCursor.getLong(journeyCursor.getColumnIndex("_id")));
                        track.setName(journeyCursor.getString(journeyCursor.getColumnIndex("name")));
                        track.setStartTime(journeyCursor.getLong(journeyCursor.getColumnIndex("creationtime")));
                        if(!journeyCursor.isNull(journeyCursor.getColumnIndex("startlatitude")))
                            track.setStartPoint(new LatLng(startLat, startLong));
                        if(!journeyCursor.isNull(journeyCursor.getColumnIndex("endlatitude")))
                            track.setEndPoint(new LatLng(endLat, endLong));
                        // Screen width is passed for both size arguments, so a 1080-pixel-wide
                        // screen gives 1080 for each.
                        track.setThumbnailUrl(AppUtils.buildRouteMapUrl(track, journeyCursor.getString(journeyCursor.getColumnIndex("simplifiedPolyline")), displayMetrics.widthPixels, displayMetrics.widthPixels));

                        journeys.add(track);
                    }
                    while (journeyCursor.moveToNext());
                }
            }
        } catch (Exception e) {
            // A failure while querying or reading rows is printed and the tracks added so far are
            // kept. The cursor is still closed in finally.
            e.printStackTrace();
        } finally {
            if (journeyCursor != null) journeyCursor.close();
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        displayMetrics = new DisplayMetrics();
        Resources resources = getResources();
        sliderHeight = resources.getDimensionPixelSize(R.dimen.slider_height);
        // Must happen before the first load reads widthPixels.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        draftList = view.findViewById(R.id.rec_user_draft_journeys);
        adapter = new DraftJourneysAdapter(journeys, getActivity(), 1);

        LinearLayoutManager journeyTracksLayout = new LinearLayoutManager(getActivity());

        // Tells RecyclerView that adapter changes do not change its own size, so it need not
        // re-measure.
        draftList.setHasFixedSize(true);
        draftList.setLayoutManager(journeyTracksLayout);
        draftList.setItemAnimator(new DefaultItemAnimator());

        draftList.setAdapter(adapter);
    }

}
