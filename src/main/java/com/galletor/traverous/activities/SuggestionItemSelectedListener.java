/*
 * Spinner listener for CreateSuggestionActivity. Position 1 shows the activity's choices, and
 * positions 0 and 2 clear them. Other positions and an empty selection do nothing.
 */
package com.galletor.traverous.activities;

import android.view.View;
import android.widget.AdapterView;

class SuggestionItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final CreateSuggestionActivity activity;

    SuggestionItemSelectedListener(CreateSuggestionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Choice was made
        switch (position){
            case 0:
                activity.clearChoices();
                break;
            case 1:
                activity.showChoices();
                break;
            case 2:
                activity.clearChoices();
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
