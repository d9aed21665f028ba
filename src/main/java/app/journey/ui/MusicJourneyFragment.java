/*
 * Lists music categories in a grid, or in a single column when the column count is 1 or less.
 * onViewCreated starts a background query ordered by serial, and CategoryQueryCallback appends the
 * results into the shared categories list and refreshes the adapter. The host activity must
 * implement OnListFragmentInteractionListener, and that listener is handed to the adapter. The
 * premium flag starts from the arguments and is switched on by a purchase event received over
 * EventBus, which is registered in onStart.
 */
package app.journey.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.traverous.R;

import app.adapters.MusicCategoryAdapter;
import app.model.PurchaseRecord;
import app.model2.Category;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicJourneyFragment extends Fragment {
    private OnListFragmentInteractionListener listener;
    private RecyclerView recyclerView;
    /**
     * Package-private so that CategoryQueryCallback can notify it.
     */
    MusicCategoryAdapter adapter;
    /**
     * Stays 2 only when there are no arguments. When arguments exist but lack the key, getInt
     * yields 0, which selects the linear layout.
     */
    private int columnCount = 2;
    /**
     * The same list object is handed to the adapter, so the callback's appends appear once the
     * adapter is notified.
     */
    ArrayList<Category> categories = new ArrayList<>();
    private boolean isPremium = false;

    public MusicJourneyFragment() {
    }
    public interface OnListFragmentInteractionListener {
        void onCategoryPicked(Category category);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListFragmentInteractionListener) {
            // The cast uses getActivity(), while the type check is made on context.
            listener = (OnListFragmentInteractionListener) getActivity();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBillingRequestEvent(PurchaseRecord event) {

        // Only a PURCHASED status for one of the two subscription ids unlocks premium. Other
        // products and statuses are ignored.
        if (event.info.equals(PurchaseRecord.PurchaseStatus.PURCHASED)
                && (event.productId.equals("premium_subscription_monthly")
                || event.productId.equals("premium_subscription_yearly"))) {
            isPremium = true;
            // Setting the flag on the adapter and refreshing every row updates the visible items
            // immediately.
            adapter.hasPremium = true;
            adapter.notifyDataSetChanged();
        }

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            columnCount = getArguments().getInt("columnCount");
            isPremium = getArguments().getBoolean("isPremium");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_journey, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            recyclerView = (RecyclerView) view;
            if (columnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
            }

        }

        adapter = new MusicCategoryAdapter(getActivity(), categories, listener, isPremium);
        recyclerView.setAdapter(adapter);
        return view;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isRegistered guard makes this a no-op when onDetach has already unregistered, and
        // the reverse.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }
    @Override
    public void onStart() {
        super.onStart();
        // The guard prevents double registration when onStart runs again after a stop.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ParseQuery<ParseObject> musicCategoryQuery = new ParseQuery<>("MusicCategory");
        musicCategoryQuery.orderByAscending("serial");
        // The results arrive later in the callback and are appended to the current categories
        // list.
        musicCategoryQuery.findInBackground(new CategoryQueryCallback(this));
    }

    public static MusicJourneyFragment newInstance(int columnCount, boolean isPremium) {
        MusicJourneyFragment fragment = new MusicJourneyFragment();
        Bundle args = new Bundle();
        args.putInt("columnCount", columnCount);
        args.putBoolean("isPremium", isPremium);
        fragment.setArguments(args);
        return fragment;
    }
}
