/*
 * Opens the attached search view and moves focus to its input when a menu item is tapped,
 * returning true to consume the tap.
 */
package com.galletor.traverous.ui;

import android.view.MenuItem;

class SearchMenuItemClickListener implements MenuItem.OnMenuItemClickListener {

    SearchMenuItemClickListener(MaterialSearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem)
    {
        searchView.showSearch();
        searchView.focusSearchInput();
        return true;
    }

    final MaterialSearchView searchView;
}
