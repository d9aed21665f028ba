/*
 * Shows one of two views based on a selector's choice: entry 0 shows firstView and hides
 * secondView, and any other entry does the reverse.
 */
package app.adapters;

import android.view.View;
import android.widget.AdapterView;

class ViewSwitchListener implements AdapterView.OnItemSelectedListener {
    final ProfileAdapter.JourneyViewHolder holder;
    final View firstView;
    final View secondView;

    ViewSwitchListener(ProfileAdapter.JourneyViewHolder holder, View firstView, View secondView) {
        this.holder = holder;
        this.firstView = firstView;
        this.secondView = secondView;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long
            id) {
        if (position == 0) {
            firstView.setVisibility(View.VISIBLE);
            secondView.setVisibility(View.GONE);
        } else {
            firstView.setVisibility(View.GONE);
            secondView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When nothing is selected, both views keep their current visibility.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
