/*
 * Routes clicks from a search view's child views by comparing the clicked view against its fields.
 * Back and tint close the search, voice starts voice handling, clear empties the input, and
 * tapping the input shows suggestions.
 */
package com.galletor.traverous.ui;

import android.view.View;

class SearchViewClickListener implements View.OnClickListener {

    SearchViewClickListener(MaterialSearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public void onClick(View view)
    {
        if(view == searchView.backButton)
        {
            searchView.closeSearch();
            return;
        }
        if(view == searchView.voiceButton)
        {
            searchView.onVoiceClicked();
            return;
        }
        if(view == searchView.clearButton)
        {
            searchView.searchTextView.setText(null);
            return;
        }
        if(view == searchView.searchTextView)
        {
            searchView.showSuggestions();
            return;
        }
        if(view == searchView.tintView)
        {
            searchView.closeSearch();
            return;
        } else
        {
            // Clicks from any other view are ignored.
            return;
        }
    }

    final MaterialSearchView searchView;
}
