/*
 * Glide listener for the image that ViewCollectionActivity's postponed enter transition waits on.
 * Success and failure are handled the same way: the transition is resumed, and views are
 * initialised here when no shared transition is set.
 */
package com.galletor.traverous.activities;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;

class ImageLoadListener implements RequestListener<Drawable> {
    final ViewCollectionActivity activity;

    ImageLoadListener(ViewCollectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // Resumed on failure too, so a broken image never leaves the screen stuck in its postponed
        // state.
        activity.supportStartPostponedEnterTransition();

        if (activity.sharedTransition == null) activity.initViews();

        // Returning false lets Glide continue as usual, either setting the drawable or applying
        // the error handling on the target.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        activity.supportStartPostponedEnterTransition();

        if (activity.sharedTransition == null) activity.initViews();

        return false;
    }
}
