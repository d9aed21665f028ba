/*
 * Reveal-animation callback for a MaterialSearchView. When the animation ends it tells the search
 * view's listener and shows the suggestions. Start and cancel do nothing, and every method returns
 * false.
 */
package com.galletor.traverous.ui;

import android.view.View;

import app.tracking.RevealAnimations;

class SearchRevealCallback implements RevealAnimations.RevealCallback
{
    SearchRevealCallback(MaterialSearchView searchView)
    {
        this.searchView = searchView;
    }

    @Override
    public boolean onCancel(View view)
    {
        return false;
    }

    @Override
    public boolean onEnd(View view)
    {
        // Called when the reveal animation ends. The listener is optional, so it is checked for
        // null. Suggestions are shown whether or not a listener is set.
        if(searchView.searchViewListener != null)
            searchView.searchViewListener.onSearchViewShown();
        searchView.showSuggestions();
        return false;
    }

    @Override
    public boolean onStart(View view)
    {
        return false;
    }

    /**
     * The search view whose listener and suggestions are driven when the reveal ends; the
     * constructor sets it once.
     */
    final MaterialSearchView searchView;
}
