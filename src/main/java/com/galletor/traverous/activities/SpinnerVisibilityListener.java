/*
 * Each selection switches the two explanation views so that exactly one is visible. GONE, rather
 * than INVISIBLE, lets the visible one take the freed space. onNothingSelected leaves both views
 * as they were.
 */
package com.galletor.traverous.activities;

import android.view.View;
import android.widget.AdapterView;

/**
 * Shows the explanation that matches the privacy choice: position 0 (Public) shows the public
 * one, any other position the private one.
 */
class SpinnerVisibilityListener implements AdapterView.OnItemSelectedListener {
    final ScrollingActivity activity;
    final View publicView;
    final View privateView;

    SpinnerVisibilityListener(ScrollingActivity activity, View publicView, View privateView) {
        this.activity = activity;
        this.publicView = publicView;
        this.privateView = privateView;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Example: position 0 shows publicView, and position 1 or any later position shows
        // privateView.
        if (position == 0) {
            publicView.setVisibility(View.VISIBLE);
            privateView.setVisibility(View.GONE);
        } else {
            publicView.setVisibility(View.GONE);
            privateView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
