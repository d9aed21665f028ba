/*
 * Handles the result of a category query. On success it turns each returned object into a Category
 * and appends it to the fragment's categories list, then refreshes the adapter once. On failure it
 * shows a long error toast.
 */
package app.journey.ui;

import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.List;

import app.model2.Category;

class CategoryQueryCallback implements FindCallback<ParseObject> {
    final MusicJourneyFragment fragment;
    CategoryQueryCallback(MusicJourneyFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void done(List<ParseObject> objects, ParseException e) {
        if (e == null) {
            for (ParseObject object : objects) {
                // The name and cover URL come from the object's categoryName and categoryCover
                // fields. The last argument is always 5.
                Category category = new Category(object.getObjectId(), object.getString("categoryName"), object.getParseFile("categoryCover").getUrl(), 5);
                fragment.categories.add(category);
            }

            fragment.adapter.notifyDataSetChanged();
        } else {
            try {
                // Any exception raised while showing the toast is swallowed, so done never throws
                // on the error path.
                Toast.makeText(fragment.getActivity(), "Error Occurred! Try again.", Toast.LENGTH_LONG).show();
            } catch (Exception e1) {
                // do nothing
            }
        }
    }
}
