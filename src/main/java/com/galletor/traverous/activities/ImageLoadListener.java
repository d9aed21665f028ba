package com.galletor.traverous.activities;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.a_2;
import com.bumptech.glide.load.b.z;

import e.d.a.f.a.h_2;
import e.d.a.f.f_2;

/**
 * Both overloads run the same steps, so the postponed enter transition resumes whichever one is
 * called.
 */
class ImageLoadListener implements f_2<Drawable> {
    final ViewCollectionActivity activity;

    ImageLoadListener(ViewCollectionActivity bannerImageViewActivity) {
        activity = bannerImageViewActivity;
    }

    @Override
    public boolean a(z e, Object model, h_2<Drawable> target, boolean isFirstResource) {
        activity.supportStartPostponedEnterTransition();

        // initViews runs only while sharedTransition is still null.
        if (activity.sharedTransition == null) activity.initViews();

        return false;
    }

    @Override
    public boolean a(Drawable resource, Object model, h_2<Drawable> target, a_2 dataSource, boolean isFirstResource) {
        activity.supportStartPostponedEnterTransition();

        if (activity.sharedTransition == null) activity.initViews();

        return false;
    }
}
