// Stand-in for com.google.android.libraries.places.widget.Autocomplete (Google Places SDK, not served here). The
// intent names the SDK's AutocompleteActivity, which is not here: the run or test answers it as a user's pick would,
// with RESULT_OK and the Place (Parcelable) under EXTRA_PLACE, or with result code 2 (the SDK's RESULT_ERROR) and a
// Status under EXTRA_STATUS.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.LocationBias;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

public final class Autocomplete {

    /** Stand-in only: the result extra that holds the picked Place. */
    public static final String EXTRA_PLACE = "places/selected_place";
    /** Stand-in only: the result extra that holds the error Status. */
    public static final String EXTRA_STATUS = "places/status";
    /** Stand-in only: request extras: the mode's name, the field names, and the bias's corners. */
    public static final String EXTRA_MODE = "places/mode";
    public static final String EXTRA_FIELDS = "places/fields";
    public static final String EXTRA_BIAS_SOUTHWEST = "places/bias_southwest";
    public static final String EXTRA_BIAS_NORTHEAST = "places/bias_northeast";

    private static final String ACTIVITY = "com.google.android.libraries.places.widget.AutocompleteActivity";

    private Autocomplete() {
    }

    public static Place getPlaceFromIntent(Intent intent) {
        return intent.getParcelableExtra(EXTRA_PLACE);
    }

    public static Status getStatusFromIntent(Intent intent) {
        Status status = intent == null ? null : intent.getParcelableExtra(EXTRA_STATUS);
        return status != null ? status : new Status(CommonStatusCodes.ERROR, "no status in the result intent");
    }

    public static class IntentBuilder {
        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;
        private LocationBias locationBias;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
            this.fields = new ArrayList<>(fields);
        }

        public IntentBuilder setLocationBias(LocationBias locationBias) {
            this.locationBias = locationBias;
            return this;
        }

        public Intent build(Context context) {
            Intent intent = new Intent();
            intent.setClassName(context, ACTIVITY);
            intent.putExtra(EXTRA_MODE, mode.name());
            ArrayList<String> names = new ArrayList<>();
            for (Place.Field field : fields) {
                names.add(field.name());
            }
            intent.putStringArrayListExtra(EXTRA_FIELDS, names);
            if (locationBias instanceof RectangularBounds) {
                intent.putExtra(EXTRA_BIAS_SOUTHWEST, ((RectangularBounds) locationBias).getSouthwest());
                intent.putExtra(EXTRA_BIAS_NORTHEAST, ((RectangularBounds) locationBias).getNortheast());
            }
            return intent;
        }
    }
}
