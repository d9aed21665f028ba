/*
 * Forwards each text change in the search field to a MaterialSearchView, and does nothing in the
 * before and after callbacks.
 */
package com.galletor.traverous.ui;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {
    final MaterialSearchView searchView;
    SearchTextWatcher(MaterialSearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Stored before onQueryChanged runs, so currentQuery already holds the new text when that
        // method reads it.
        searchView.currentQuery = s;
        searchView.onQueryChanged(s);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
