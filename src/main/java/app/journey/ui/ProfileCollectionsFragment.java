/*
 * Shows one user's collections in a two-column grid, read from Parse in pages of ten with the
 * newest createdAt first. setupList builds the grid and asks for the first page, and
 * CollectionScrollListener asks for later pages while loading and endReached allow it. Rows live
 * in items, which is shared with the adapter and CollectionSpanSizeLookup. Most rows are Photo
 * objects holding the collection data, and a FooterItem is appended once a short page arrives. The
 * fragment is registered on EventBus from onStart to onDestroy, so create, delete and update
 * events edit items in place. Viewers whose header visibility is NOTFRIEND or PENDING get only
 * public collections.
 */
package app.journey.ui;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.traverous.R;

import app.adapters.UserCollectionsAdapter;
import app.model.CollectionCreateEvent;
import app.model.CollectionDeleteEvent;
import app.model.CollectionUpdateEvent;
import app.model2.Journey;
import app.model2.FooterItem;
import app.model2.Photo;

import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProfileCollectionsFragment extends Fragment {

    private RecyclerView recyclerView;
    private UserCollectionsAdapter adapter;
    private DisplayMetrics metrics;
    /**
     * The profile whose collections are shown, read from the arguments. setupList and
     * loadCollections dereference it, so the fragment must be built with newInstance.
     */
    private Journey header;

    /**
     * Holds Photo rows for collections mixed with FooterItem footer rows.
     */
    ArrayList<Object> items = new ArrayList<>();

    /**
     * Read by CollectionScrollListener, which also calls loadCollections when it wants more rows.
     */
    boolean loading = false;
    boolean endReached = false;

    private int pageSize = 10;
    /**
     * Paging cursor: the createdAt of the oldest collection loaded so far, or null before the
     * first page arrives.
     */
    private Date lastCreatedAt = null;

    /**
     * True for NOTFRIEND or PENDING viewers. It is passed to loadCollections to keep only public
     * collections.
     */
    boolean limitedView = false;

    /**
     * Delivered on the main thread, so items and the adapter are only touched from the UI thread.
     * It fills a Photo the same way loadCollections does: caption holds the object id, mediaType
     * the title, thumbnailUrl the privacy mode and title the owner's id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCollectionCreateEvent(CollectionCreateEvent event) {

        Photo item = new Photo();
        ParseObject newObject = event.remoteObject;

        item.setCaption(newObject.getObjectId());
        item.setMediaType(newObject.getString("title"));
        item .setThumbnailUrl(newObject.getString("privacyMode"));
        item.setTitle(newObject.getParseObject("belongsTo").getObjectId());

        if (newObject.has("featureImage")) {
            item.setFile(newObject.getParseFile("featureImage"));
        }

        if (newObject.has("googlePlaceId")) {
            item.setCredit(newObject.getString("googlePlaceId"));
        }

        if (newObject.has("locationName")) {
            item.setUrl(newObject.getString("locationName"));
        }

        if (newObject.has("location")) {
            item.setGeoPoint(newObject.getParseGeoPoint("location"));
        }

        //add to front of the list
        items.add(0, item);
        // Inserting at index 0 keeps the newest-first order of the grid.
        adapter.notifyItemInserted(0);
    }

    /**
     * Removes the first Photo whose caption equals the deleted collection's id. Footer rows fail
     * the instanceof check, and an unknown id changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCollectionDeleteEvent(CollectionDeleteEvent event) {
        //find collection with matching id - if found remove entry
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            Object curData = items.get(i);
            if ((curData instanceof Photo) &&
                    (((Photo) curData).getCaption().equals(event.collectionId))) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            items.remove(index);
            adapter.notifyItemRemoved(index);
        }
    }

    /**
     * Finds the row the same way a delete does. The privacy flag is stored back as the same
     * "Private" or "Public" string the query reads from privacyMode, and a null image keeps the
     * current file.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCollectionUpdatedEvent(CollectionUpdateEvent event) {
        //find collection with matching id - if found update entry
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            Object curData = items.get(i);
            if ((curData instanceof Photo) &&
                    (((Photo) curData).getCaption().equals(event.collectionId))) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            Photo update = (Photo) items.get(index);
            update.setMediaType(event.title);
            update.setUrl(event.placeName);
            update .setThumbnailUrl(event.isPrivate ? "Private" : "Public");
            if (event.image != null) {
                update.setFile(event.image);
            }
            adapter.notifyItemChanged(index);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            header = (Journey) getArguments().getSerializable("profileHeader");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile_collection, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Registration lasts from onStart to onDestroy, so events still update items while the
        // fragment is stopped. The isRegistered checks make repeated onStart calls harmless.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        recyclerView = view.findViewById(R.id.rec_user_collections);
        setupList();
    }

    private void setupList() {

        if ((header.getVisibility() == Journey.Visibility.NOTFRIEND) ||
                (header.getVisibility() == Journey.Visibility.PENDING)) {
            limitedView = true;
        }

        // The adapter holds this same items list, so rows appear by appending to items and then
        // calling a notify method.
        adapter = new UserCollectionsAdapter(items, null, getActivity());
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        // Lets footer rows that are not selected span both columns of the two-column grid.
        mLayoutManager.setSpanSizeLookup(new CollectionSpanSizeLookup(this));

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // The first page is requested before the scroll listener is attached. A recreated view
        // keeps its rows and cursor, so it asks for the next page only if the end was not reached.
        if (!endReached) {
            loadCollections(limitedView);
        }
        recyclerView.addOnScrollListener(new CollectionScrollListener(this, mLayoutManager));
    }

    /**
     * Use this to build the fragment: onCreate reads the header back from the "profileHeader"
     * argument.
     */
    public static ProfileCollectionsFragment newInstance(Journey header) {
        ProfileCollectionsFragment fragment = new ProfileCollectionsFragment();
        Bundle args = new Bundle();
        args.putSerializable("profileHeader", header);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * loading is set before the query so the scroll listener does not start a second page. The
     * callback clears it on both success and failure.
     */
    final void loadCollections(boolean privateCollectionsFiltered) {

        loading = true;
        ParseQuery<ParseObject> pQuery = new ParseQuery<>("Collection");
        // Matches collections whose belongsTo pointer refers to the profile's user id.
        pQuery.whereEqualTo("belongsTo", ParseObject.createWithoutData(ParseUser.class,
                header.getJourneyId()));
        pQuery.setLimit(pageSize);

        //apply private filter - for viewers who cannot see private collections
        if (privateCollectionsFiltered) {
            pQuery.whereEqualTo("privacyMode", "Public");
        }

        pQuery.orderByDescending("createdAt");
        // Fetches only collections created strictly before the oldest one already shown.
        if (lastCreatedAt != null) {
            pQuery.whereLessThan("createdAt", lastCreatedAt);
        }

        pQuery.findInBackground((objects, e) -> {

            if (e == null) {
                // Marks where this page's rows begin, so that one range insert covers them and any
                // footer.
                int position = items.size();
                // True when this is the first page. It is read before the loop moves the cursor.
                boolean noData = (lastCreatedAt == null);

                for (ParseObject obj : objects) {
                    Photo item = new Photo();
                    item.setCaption(obj.getObjectId());
                    item.setMediaType(obj.getString("title"));
                    item .setThumbnailUrl(obj.getString("privacyMode"));
                    item.setTitle(obj.getParseObject("belongsTo").getObjectId());

                    if (obj.has("featureImage")) {
                        item.setFile(obj.getParseFile("featureImage"));
                    }

                    if (obj.has("googlePlaceId")) {
                        item.setCredit(obj.getString("googlePlaceId"));
                    }

                    if (obj.has("locationName")) {
                        item.setUrl(obj.getString("locationName"));
                    }

                    if (obj.has("location")) {
                        item.setGeoPoint(obj.getParseGeoPoint("location"));
                    }
                    items.add(item);
                    // Updated on each pass, so the cursor ends on the oldest row of this page.
                    lastCreatedAt = obj.getCreatedAt();
                }

                // With pageSize 10, a page of 4 ends paging. The footer gets add true when private
                // rows are allowed and either the page had rows, it was not the first page, or the
                // viewer owns the profile; otherwise it gets add false.
                if (objects.size() < pageSize) { //show that end of list has been reached
                    endReached = true;
                    if (!privateCollectionsFiltered && ((objects.size() != 0) || (!noData) ||
                            ParseUser.getCurrentUser().getObjectId().equals(header.getJourneyId()))) {
                        addFooterRow(true);
                    } else {
                        addFooterRow(false);
                    }
                }

                int curSize = items.size();
                // For example, with 6 rows before, 4 fetched rows plus a footer give a range that
                // starts at 6 with length 5.
                adapter.notifyItemRangeInserted(position, curSize - position);

            } else {
                e.printStackTrace();
                // The toast is skipped when the fragment has no activity, and items stay as they
                // were.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Oops! Failed to load collections.", Toast.LENGTH_LONG).show();
                }
            }
            loading = false;
        });
    }

    /**
     * Appends one FooterItem without notifying the adapter; the caller's range insert covers it.
     * No footer is added when the activity is gone or finishing.
     */
    private void addFooterRow(boolean add) {

        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }

        FooterItem entry = new FooterItem();
        // Only the profile's owner gets the selected create tile, which takes a single grid cell.
        if (add && ParseUser.getCurrentUser().getObjectId().equals(header.getJourneyId())) {
            entry.setSelected(true);
            entry.setLabel("Create new collection");
            if (getActivity() != null) {
                entry.setIcon(ContextCompat.getDrawable(getActivity(),
                        R.drawable.ic_add_follow));
            }
        } else {
            // Other viewers get a follow prompt, a note about their pending request, or, when add
            // is false, an empty-list message. With add true, the entry is appended with no label
            // or icon.
            if (header.getVisibility() == Journey.Visibility.NOTFRIEND) {
                // Newlines in the title become spaces and the ends are trimmed before the name
                // fills the string resource.
                String name = header.getTitle().replaceAll("\n", " ").trim();
                entry.setLabel(getResources().getString(
                        R.string.follow_traveler_name,
                        name));
                if (getActivity() != null) {
                    entry.setIcon(ContextCompat.getDrawable(getActivity(),
                            R.drawable.ic_add_follow));
                }
            } else if (header.getVisibility() == Journey.Visibility.PENDING) {
                entry.setLabel("You can see more when your request is accepted.");
                entry.setIcon(null);
            } else {
                if (!add) {
                    entry.setLabel("No collections yet!");
                    entry.setIcon(null);
                }
            }
        }
        items.add(entry);
    }
}
