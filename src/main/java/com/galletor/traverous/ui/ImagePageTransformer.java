/*
 * ViewPager calls transformPage for each page with its position relative to the current page: 0 is
 * centred, -1 is one page to the left, 1 is one page to the right. The method sets the page's
 * alpha, translation and scale from that position.
 */
package com.galletor.traverous.ui;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A depth transition for the image pager: the page leaving to the left slides out as usual, the
 * page coming in from the right fades in and grows from 75% while staying in place.
 */
public class ImagePageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();

        if (position < -1) {
            // Far off-screen to the left.
            page.setAlpha(0f);
        } else if (position <= 0) {
            // The current page, or the one moving out to the left: the default slide.
            page.setAlpha(1f);
            // These values are reset because a page passes through several ranges as it scrolls. A
            // page that was shrunk on the right must be full size again once it becomes current.
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else if (position <= 1) {
            // The page coming in from the right: fade in, hold in place against the pager's
            // scrolling and grow to full size.
            page.setAlpha(1 - position);
            // Moving the page left by its own scroll offset cancels the pager's motion.
            page.setTranslationX(pageWidth * -position);
            // At position 0.5 the scale is 0.75 + 0.25 × 0.5 = 0.875 and the alpha is 0.5. At
            // position 1 the page is invisible and at 75% size.
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
        } else {
            // Far off-screen to the right.
            page.setAlpha(0f);
        }
    }
}
