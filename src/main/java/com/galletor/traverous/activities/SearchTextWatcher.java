/*
 * Only afterTextChanged does any work; the other two callbacks are empty.
 */
package com.galletor.traverous.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Keeps the typed text as the activity's query, shows the clear button while there is text, and
 * schedules the debounced search runnable for each change.
 */
class SearchTextWatcher implements TextWatcher {
    final SearchActivity activity;

    SearchTextWatcher(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.query = s.toString();
        activity.clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
        // The time of the last keystroke is stored on the activity; this watcher never reads it.
        activity.lastInputTime = System.currentTimeMillis();
        // Removing the pending runnable first means only the last change within debounceDelay
        // milliseconds starts a search. Example: three letters typed 100 ms apart with a 300 ms
        // delay run one search, 300 ms after the third letter.
        activity.handler.removeCallbacks(activity.searchRunnable);
        activity.handler.postDelayed(activity.searchRunnable, activity.debounceDelay);
    }
}
