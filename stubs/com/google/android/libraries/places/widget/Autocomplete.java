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
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

public final class Autocomplete {

    /** Stand-in only: the result extra that holds the picked Place. */
    public static final String EXTRA_PLACE = "places/selected_place";
    /** Stand-in only: the result extra that holds the error Status. */
    public static final String EXTRA_STATUS = "places/status";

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
        /** The mode, fields and bias only steer the SDK's activity, which is not here. */
        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
        }

        public IntentBuilder setLocationBias(LocationBias locationBias) {
            return this;
        }

        /**
         * The intent carries only the class name. The SDK's builder also packs the mode, the
         * fields and the bias into it as extras.
         */
        public Intent build(Context context) {
            Intent intent = new Intent();
            intent.setClassName(context, ACTIVITY);
            return intent;
        }
    }
}
