/*
 * Lists the current Parse user's journeys in one stored state, oldest first, and in the "syncing"
 * state follows upload progress from JourneySyncService. The state comes from the argument set by
 * newInstance and defaults to "syncing". While resumed in that state, the fragment registers a
 * SyncStateReceiver for SyncStatusIntent broadcasts and binds the service, and onPause undoes
 * both. Status callbacks relabel the matching row and switch the button between Upload Now and
 * Uploading. For "synced" the button is hidden.
 */
package app.journey.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseUser;
import com.galletor.traverous.database.TrackContract;
import com.galletor.traverous.receivers.SyncStateReceiver;
import com.galletor.traverous.services.JourneySyncService;
import com.traverous.R;

import app.tracking.AppUtils;

import app.adapters.DraftJourneysAdapter;
import app.traverous.remote.JourneySyncStatus;
import app.model2.Track;

import java.util.ArrayList;

public class PendingJourneyFragment extends Fragment implements View.OnClickListener, SyncStateReceiver.SyncStateListener {
    private RecyclerView journeyList;
    private DisplayMetrics displayMetrics;
    private int sliderHeight;
    private Button syncNowButton;
    private DraftJourneysAdapter adapter;
    private ArrayList<Track> journeys = new ArrayList<>();
    JourneySyncStatus syncHelper;
    boolean syncPending;
    private boolean manualSyncRequested = false;
    /**
     * Used as the state value in the provider query, and also decides adapter mode, button
     * visibility and whether the receiver and service binding are used.
     */
    public String trackState = "syncing";
    public PendingJourneyFragment() {
        // Required empty public constructor
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.btn_sync_now:
                if (getActivity() != null) {
                    // Set only here, so the "No journeys to sync!" toast appears only after a tap.
                    // onSyncStateChanged clears it on the next status of any kind.
                    manualSyncRequested = true;
                    Intent intent = new Intent(getActivity(), JourneySyncService.class);
                    intent.putExtra("extra_is_manual", true);
                    // ContextCompat uses startForegroundService on Android 8.0 and later, and
                    // startService before that.
                    ContextCompat.startForegroundService(getActivity(), intent);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            // A missing or null trackState argument keeps the "syncing" default.
            if (bundle.getString("trackState") != null) {
                trackState = bundle.getString("trackState");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pending_journey, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() == null) return;
        // Mirrors onResume: the receiver and binding exist only in the syncing state, so only then
        // are they released. Unregistering a receiver that was never registered would throw.
        if (trackState.equals("syncing")) {
            getActivity().unregisterReceiver(syncReceiver);
            getActivity().unbindService(syncConnection);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is made on each resume and stored before registration, so onPause
        // unregisters this same instance.
        syncReceiver = new SyncStateReceiver(this);
        // Needs onViewCreated to have run first, because loadJourneys reads displayMetrics and
        // notifies the adapter.
        loadJourneys();
        Intent service = new Intent(getActivity(), JourneySyncService.class);
        service.setAction("com.traverous.SYNCINFO");
        if (getActivity() != null) {
            if (trackState.equals("syncing")) {
                getActivity().registerReceiver(syncReceiver, new IntentFilter("SyncStatusIntent"));
                // BIND_AUTO_CREATE creates the service if it is not already running.
                getActivity().bindService(service, syncConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Created with the fragment and reused for every bind and unbind, so unbindService gets the
     * same connection object that bindService used.
     */
    private ServiceConnection syncConnection = new UploadServiceConnection(this);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        displayMetrics = new DisplayMetrics();
        Resources resources = getResources();
        sliderHeight = resources.getDimensionPixelSize(R.dimen.slider_height);
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        syncNowButton = view.findViewById(R.id.btn_sync_now);
        journeyList = view.findViewById(R.id.rec_pending_journeys);
        // Adapter value 3 is used for synced tracks and 2 for any other state; the draft list uses
        // 1.
        if (trackState.equals("synced")) {
            adapter = new DraftJourneysAdapter(journeys, getActivity(), 3);
        } else {
            adapter = new DraftJourneysAdapter(journeys, getActivity(), 2);
        }

        LinearLayoutManager journeyTracksLayout = new LinearLayoutManager(getActivity());

        journeyList.setHasFixedSize(true);
        journeyList.setLayoutManager(journeyTracksLayout);
        journeyList.setItemAnimator(new DefaultItemAnimator());

        journeyList.setAdapter(adapter);

        // In the synced view the button is hidden and gets no listener. Otherwise it starts
        // disabled as Uploading, until a QUEUED or NO_JOURNEY status enables it.
        if (trackState.equals("synced")) {
            syncNowButton.setVisibility(View.GONE);
        } else {
            syncNowButton.setOnClickListener(this);
            setSyncButtonState(false);
        }
    }

    private void loadJourneys() {
        journeys.clear();
        final Uri TRACK_URI = TrackContract.CONTENT_URI;
        final String ORDER_BY = "creationtime ASC";
        final String WHERE = "state = ? AND parseuserid = ?";
        // Filters by trackState and the current user's object id. A missing current user throws
        // here, before the try block.
        final String WHERE_ARGS[] = { trackState, ParseUser.getCurrentUser().getObjectId() };
        final String[] JOURNEY_PROP = new String[]{
                "_id",
                "parseuserid",
                "name",
                "creationtime",
                "startlatitude",
                "startlongitude",
                "endlatitude",
                "endlongitude",
                "simplifiedPolyline",
                "state",
                "parseobjectid",
        }; // The columns we want
        Cursor journeyCursor = null;
        try {
            ContentResolver cr = getActivity().getContentResolver();
            // This is the label stored through setMapUrl: "uploaded" for synced tracks and
            // "queued" for any other state. updateJourneyState later overwrites it with an
            // upper-case status.
            String keyName = "";
            if (trackState.equals("synced")) {
                keyName = "uploaded";
            } else {
                keyName = "queued";
            }
            journeyCursor = cr.query(TRACK_URI, JOURNEY_PROP, WHERE, WHERE_ARGS, ORDER_BY);
            if (journeyCursor != null) {
                if (journeyCursor.moveToFirst()) {
                    Double startLat, startLong, endLat, endLong;
                    do {
                        startLat = journeyCursor.getDouble(journeyCursor.getColumnIndex("startlatitude"));
                        startLong = journeyCursor.getDouble(journeyCursor.getColumnIndex("startlongitude"));
                        endLat = journeyCursor.getDouble(journeyCursor.getColumnIndex("endlatitude"));
                        endLong = journeyCursor.getDouble(journeyCursor.getColumnIndex("endlongitude"));

                        journeyCursor.getString(journeyCursor.getColumnIndex("state"));
                        Track track = new Track();
                        track.setMapUrl(keyName);
                        track.setParseObjectId(journeyCursor.getString(journeyCursor.getColumnIndex("parseobjectid")));
                        track.setTrackId(journeyCursor.getLong(journeyCursor.getColumnIndex("_id")));
                        track.setName(journeyCursor.getString(journeyCursor.getColumnIndex("name")));
                        track.setStartTime(journeyCursor.getLong(journeyCursor.getColumnIndex("creationtime")));
                        // Coordinates are read even when null; only these isNull checks on
                        // latitude decide whether each point is set.
                        if (!journeyCursor.isNull(journeyCursor.getColumnIndex("startlatitude")))
                            track.setStartPoint(new LatLng(startLat, startLong));
                        if (!journeyCursor.isNull(journeyCursor.getColumnIndex("endlatitude")))
                            track.setEndPoint(new LatLng(endLat, endLong));
                        // Screen width is passed for both size arguments, as in the draft list.
                        track.setThumbnailUrl(AppUtils.buildRouteMapUrl(track, journeyCursor.getString(journeyCursor.getColumnIndex("simplifiedPolyline")), displayMetrics.widthPixels, displayMetrics.widthPixels));
                        journeys.add(track);
                    }
                    while (journeyCursor.moveToNext());
                }
            }
        } catch (Exception e) {
            // A failure is printed and the rows read so far are kept.
            e.printStackTrace();
        } finally {
            if (journeyCursor != null) journeyCursor.close();
        }
        // Runs after the finally block, so the list refreshes even after a failed query; the
        // adapter must already exist.
        adapter.notifyDataSetChanged();
    }

    /**
     * Stores the state as the trackState argument. onCreate reads it back, so it survives fragment
     * re-creation.
     */
    public static PendingJourneyFragment newInstance(String trackState) {
        PendingJourneyFragment fragment = new PendingJourneyFragment();
        Bundle args = new Bundle();
        args.putString("trackState", trackState);
        fragment.setArguments(args);
        return fragment;
    }



   @Override
    public void onSyncStateChanged(String trackId, SyncStateReceiver.SyncState state) {
       // Each status relabels the row whose Parse object id equals trackId. UPLOADING disables the
       // button and QUEUED enables it. UPLOADED only relabels the row. NO_JOURNEY enables the
       // button and shows the toast only after a tap.
       if (state == SyncStateReceiver.SyncState.UPLOADING) {
           updateJourneyState(trackId, "uploading");
           setSyncButtonState(false);
       }
       else if (state == SyncStateReceiver.SyncState.QUEUED) {
           updateJourneyState(trackId, "queued");
           setSyncButtonState(true);
       }
       else if (state == SyncStateReceiver.SyncState.UPLOADED) {
           updateJourneyState(trackId, "uploaded");
       }
       else if (state == SyncStateReceiver.SyncState.NO_JOURNEY) {
           if (manualSyncRequested) {
               Toast.makeText(getActivity(), "No journeys to sync!", Toast.LENGTH_SHORT).show();
           }
           setSyncButtonState(true);
       }
       manualSyncRequested = false;
    }

    private SyncStateReceiver syncReceiver;

    /**
     * Scans journeys in order and relabels only the first track whose Parse object id equals
     * objId, refreshing just that row. It returns false when no loaded track matches, such as a
     * status for a track that is not in this list. objId must not be null.
     */
    boolean updateJourneyState(String objId, String state) {
        for(int i = 0; i < journeys.size(); i++)
        {
            if(objId.equals(journeys.get(i).getParseObjectId()))
            {
                journeys.get(i).setMapUrl(state.toUpperCase());
                if (adapter != null)
                    adapter.notifyItemChanged(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Enabled shows green Upload Now text. Disabled shows grey Uploading text and blocks taps. It
     * needs syncNowButton, so it only works after onViewCreated.
     */
    void setSyncButtonState(boolean enabled) {
        syncNowButton.setEnabled(enabled);
        syncNowButton.setClickable(enabled);
        if (enabled) {
            syncNowButton.setText("Upload Now");
            syncNowButton.setTextColor(getResources().getColor(R.color.green_color));
        }
        else {
            syncNowButton.setText("Uploading");
            syncNowButton.setTextColor(getResources().getColor(R.color.colorGrey));
        }
    }
}
