/*
 * Looks up place predictions for a PlaceAutocompleteAdapter as an Android Filter. Filter runs
 * performFiltering off the UI thread, where it asks the adapter to fetch predictions for the typed
 * text. publishResults then runs on the UI thread and hands the results to the adapter and
 * refreshes it.
 */
package app.adapters;

import android.widget.Filter;

import com.google.android.libraries.places.api.model.AutocompletePrediction;

import java.util.ArrayList;

class AutocompleteFilter extends Filter {
    final PlaceAutocompleteAdapter adapter;

    AutocompleteFilter(PlaceAutocompleteAdapter adapter) {
        this.adapter = adapter;
    }

    public CharSequence convertResultToString(Object resultValue) {
        return resultValue instanceof AutocompletePrediction?((AutocompletePrediction)resultValue).getFullText(null):super.convertResultToString(resultValue);
    }

    protected Filter.FilterResults performFiltering(CharSequence charSequence) {
        Filter.FilterResults results = new Filter.FilterResults();
        ArrayList list = new ArrayList();
        if (charSequence != null) {
            list = adapter.fetchPredictions(charSequence);
        }

        results.values = list;
        // fetchPredictions returns null when the lookup fails, so the count falls back to 0; a
        // null constraint keeps the empty list instead.
        if (list != null) {
            results.count = list.size();
        } else {
            results.count = 0;
        }

        return results;
    }

    protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
        if (results != null && results.count > 0) {
            adapter.predictions = (ArrayList)results.values;
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetInvalidated();
        }
    }
}
