/*
 * When the watched view gains focus, it asks the MaterialSearchView to show the keyboard for its
 * searchInput; losing focus does nothing.
 */
package com.galletor.traverous.ui;

import android.view.View;

class SearchFocusListener implements View.OnFocusChangeListener {
    final MaterialSearchView searchView;
    SearchFocusListener(MaterialSearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            searchView.showKeyboard(searchView.searchInput);
        }
    }
}
