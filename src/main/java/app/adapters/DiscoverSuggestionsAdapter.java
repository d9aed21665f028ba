/*
 * Supplies a single tabs header row, built from the button_tabs_discover layout with the
 * "suggestions" tag. getItemCount is fixed at 1, so only position 0 is requested, and it maps to
 * view type 0.
 */
package app.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galletor.traverous.ui.DiscoverTabsViewHolder;
import com.traverous.R;

public class DiscoverSuggestionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    private Context context;

    public DiscoverSuggestionsAdapter(final Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getItemCount() {
        // Always one row, whatever the data.
        return 1;
    }


    private void bindSuggestions(RecyclerView.ViewHolder viewHolder, int position) {
        DiscoverTabsViewHolder suggestionsViewHolder = ((DiscoverTabsViewHolder) viewHolder);

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0:
                bindSuggestions(viewHolder, position);
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;

        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.button_tabs_discover, parent, false);
                viewHolder = new DiscoverTabsViewHolder(view, "suggestions");
                break;

            default:
                Log.e("DiscoverSuggestionsAd", "type not supported");
        }

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Any other position maps to -1, which onCreateViewHolder logs as unsupported and answers
        // with a null holder; with a count of 1, that path is not reached.
        if (position == 0) {
            return 0;
        }
        return -1;
    }
}
