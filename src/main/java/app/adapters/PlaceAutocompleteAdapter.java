/*
 * Supplies Google Places autocomplete predictions to a dropdown. AutocompleteFilter calls
 * fetchPredictions off the UI thread, which builds a request from the typed text plus the optional
 * bounds and type filter, blocks on the task for up to 60 seconds, and returns a list or null; the
 * filter then stores the list in predictions. getCount, getItem and getView read predictions
 * rather than the ArrayAdapter's own storage, which stays empty.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PlaceAutocompleteAdapter  extends ArrayAdapter<AutocompletePrediction>  implements Filterable {
    /**
     * One shared span that getView passes to each prediction so the matched parts of both text
     * lines are shown in bold.
     */
    private static final CharacterStyle boldStyle = new StyleSpan(Typeface.BOLD);
    private TypeFilter typeFilter;
    private PlacesClient placesClient;
    /**
     * Package-private so AutocompleteFilter can replace it; null until the first non-empty result
     * is published.
     */
    ArrayList<AutocompletePrediction> predictions;
    private LatLngBounds bounds;

    public PlaceAutocompleteAdapter(Context context, PlacesClient placesClient, LatLngBounds bounds, TypeFilter filter) {
        // This two-line system layout provides the text1 and text2 views that getView fills.
        super(context, android.R.layout.simple_expandable_list_item_2, android.R.id.text1);
        this.placesClient = placesClient;
        this.bounds = bounds;
        this.typeFilter = filter;
    }

    @Override
    public int getCount() {
        // No results have been published yet
        if (predictions == null) {
            return 0;
        }
        return predictions.size();
    }

    @Override
    public Filter getFilter() {
        return new AutocompleteFilter(this);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates or reuses the row; the text it puts in text1 is overwritten
        // below.
        View row = super.getView(position, convertView, parent);

        AutocompletePrediction item = getItem(position);

        TextView textView1 = row.findViewById(android.R.id.text1);
        TextView textView2 = row.findViewById(android.R.id.text2);
        textView1.setText(item.getPrimaryText(boldStyle));
        textView2.setText(item.getSecondaryText(boldStyle));

        return row;
    }
    @Override
    public AutocompletePrediction getItem(int position) {
        // Reads predictions directly; getCount reports 0 while it is null, so the list asks for no
        // items then.
        return predictions.get(position);
    }
    final ArrayList<AutocompletePrediction> fetchPredictions(CharSequence constraint) {
        Log.i("PlaceAutocompleteAd", "Starting autocomplete query for: " + constraint);
        AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();
        FindAutocompletePredictionsRequest.Builder builder = FindAutocompletePredictionsRequest.builder()
                .setQuery(constraint.toString())
                .setSessionToken(token);
        // Bounds and type filter are each optional and are added to the request only when set.
        if (bounds != null){
            builder.setLocationBias(RectangularBounds.newInstance(bounds));
        }
        if (typeFilter != null){
            builder.setTypeFilter(typeFilter);
        }
        FindAutocompletePredictionsRequest request = builder.build();
        Task<FindAutocompletePredictionsResponse> task = placesClient.findAutocompletePredictions(request);

        try {
            // Blocks the calling thread until the task ends or 60 seconds pass, so this must not
            // run on the main thread; a failure or timeout is only printed here and is caught when
            // the result is read below.
            Tasks.await(task, 60, TimeUnit.SECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            e.printStackTrace();
        }

        try {
            // getResult throws RuntimeExecutionException when the task failed, and
            // IllegalStateException when it is still running after a timed-out or interrupted
            // wait. Both show a toast and fall through to return null.
            FindAutocompletePredictionsResponse response = task.getResult();
            Log.i("PlaceAutocompleteAd", "Query completed. Received " + response.getAutocompletePredictions().size() + " predictions.");
            // Copies the predictions into a new ArrayList, which the filter stores as the
            // adapter's data.
            return new ArrayList(response.getAutocompletePredictions());
        } catch (RuntimeExecutionException | IllegalStateException e){
            Toast.makeText(getContext(), "Error fetching suggestions", Toast.LENGTH_SHORT).show();
            Log.e("PlaceAutocompleteAd", "Error getting autocomplete prediction API call", e);
        }
        // A null return makes the filter report zero results and invalidate the adapter.
        return null;
    }
}
