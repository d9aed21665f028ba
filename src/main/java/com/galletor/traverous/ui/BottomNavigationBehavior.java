/*
 * A CoordinatorLayout behavior that slides a bottom bar down out of view by its own height when
 * the user scrolls or flings one way, and back to zero the other way, while keeping snackbars
 * clear of it. Scroll and fling callbacks from the VerticalScrollingBehavior base both lead into
 * handleScrollDirection, which shares the isHidden and enabled flags with the snackbar callbacks.
 * A snackbar's layout first passes through an adjuster chosen by platform version, which pads or
 * lifts the snackbar, and then through updateSnackbarState. After the first layout, a container
 * found by the XML id supplies a content view whose alpha fades with the bar.
 */
package com.galletor.traverous.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.google.android.material.snackbar.Snackbar;

final public class BottomNavigationBehavior<V extends View> extends VerticalScrollingBehavior<V> {


    public BottomNavigationBehavior() {
    }

    private static final Interpolator interpolator = new LinearOutSlowInInterpolator();
    /**
     * Lollipop and newer pad the snackbar from the inside; older versions move it up with a bottom
     * margin and bring the bar to the front.
     */
    private final SnackbarAdjuster snackbarAdjuster = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
            new PaddingSnackbarAdjuster() : new MarginSnackbarAdjuster();

    private ViewPropertyAnimatorCompat translationAnimator;
    private ViewGroup container;
    private View contentView;
    private boolean isHidden = false;
    private boolean snackbarDisabled;
    /**
     * -1 means not yet measured; the first snackbar's height is cached here and reused for every
     * later snackbar.
     */
    private int snackbarHeight = -1;
    /**
     * Set false while a snackbar changes and true again when it is removed, so scrolling does not
     * move the bar under a visible snackbar.
     */
    private boolean enabled = true;
    private boolean wasTranslated = false;
    private int containerId;
    /**
     * Only android:id is read from the layout attributes; its position 0 matches the index used in
     * the constructor.
     */
    int[] attrs = new int[]{android.R.attr.id};

    public BottomNavigationBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, this.attrs);
        // NO_ID when the attribute is absent, which makes onLayoutChild skip the container lookup.
        containerId = styledAttributes.getResourceId(0, View.NO_ID);
        styledAttributes.recycle();
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, V child, View dependency) {
        // Runs for every sibling the coordinator checks; the adjuster itself ignores anything that
        // is not a snackbar.
        snackbarAdjuster.apply(parent, dependency, child);
        return dependency instanceof Snackbar.SnackbarLayout;
    }


    @Override
    public void onScrolled(CoordinatorLayout coordinatorLayout, V child, int scrollDirection, int dyConsumed, final int accumulatedDy) {
    }

    @Override
    protected boolean onFlung(CoordinatorLayout coordinatorLayout, V child, View target, float velocityX, float velocityY, int scrollDirection) {
        handleScrollDirection(child, scrollDirection);
        return true;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, V child, View dependency) {
        updateSnackbarState(dependency, child, false);
        return super.onDependentViewChanged(parent, child, dependency);
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, V child, View dependency) {
        updateSnackbarState(dependency, child, true);
        super.onDependentViewRemoved(parent, child, dependency);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        boolean onLayoutChild = super.onLayoutChild(parent, child, layoutDirection);

        // The lookup runs once, on the first layout after the child exists, because findViewById
        // needs the inflated hierarchy.
        if (container == null && containerId != View.NO_ID) {
            container = this.findContainer(child);
            findContentView();
        }

        return onLayoutChild;
    }

    /**
     * The first snackbar event while the child is offset puts it back at 0. wasTranslated is never
     * cleared afterwards, so every later event hides the child below by its height.
     */
    private void updateSnackbarState(View dependency, V child, boolean enabled) {
        if (!snackbarDisabled && dependency instanceof Snackbar.SnackbarLayout) {
            this.enabled = enabled;
            if (!wasTranslated && ViewCompat.getTranslationY(child) != 0.0F) {
                ViewCompat.setTranslationY(child, 0.0F);
                isHidden = false;
                wasTranslated = true;
            } else if (wasTranslated) {
                isHidden = true;
                animateTranslation(child, child.getHeight());
            }
        }
    }


    @Override
    public void onPreScrolled(CoordinatorLayout coordinatorLayout, final V child, View target, int dx, int dy, int[] out, int scrollDirection) {
        handleScrollDirection(child, scrollDirection);
    }

    /**
     * -1 while hidden slides the bar back to 0; 1 while shown slides it down by its height, so a
     * 56px bar ends at translationY 56. Repeated events in the same direction do nothing because
     * isHidden already matches.
     */
    private void handleScrollDirection(V child, int scrollDirection) {
        if (!enabled) return;
        if (scrollDirection == -1 && isHidden) {
            isHidden = false;
            animateTranslation(child, 0);
        } else if (scrollDirection == 1 && !isHidden) {
            isHidden = true;
            animateTranslation(child, child.getHeight());
        }
    }

    private void animateTranslation(V child, int translationY) {

        prepareAnimator(child);

        translationAnimator.translationY(translationY);

        translationAnimator.start();

        // The content fades out whenever the bar moves down and fades back in when it returns to
        // 0.
        animateContentAlpha(translationY);

    }

    private void animateContentAlpha(int translationY){
        if (contentView != null) {
            // Any positive offset counts as hidden, so alpha is either fully on or fully off and
            // does not follow the offset.
            float alpha = translationY <= 0 ? 1 : 0;
            ViewPropertyAnimatorCompat contentAnimator = ViewCompat.animate(contentView);
            contentAnimator.alpha(alpha);
            contentAnimator.setDuration(200L);
            contentAnimator.start();
        }
    }

    private void prepareAnimator(final V child) {
        // Cancelling stops a running slide so the new one starts from the current position; the
        // 100 ms animator is created once and then reused.
        if (translationAnimator != null) {
            translationAnimator.cancel();
        } else {
            translationAnimator = ViewCompat.animate(child);
            translationAnimator.setDuration(100L);
            translationAnimator.setInterpolator(interpolator);
        }
    }

    private void findContentView() {
        if (container != null) {
            // Only the container's first child is faded.
            contentView = container.getChildAt(0);
        }
    }

    private ViewGroup findContainer(View child) {
        // An id of 0 is treated like a missing id.
        if (containerId == 0) {
            return null;
        }
        return child.findViewById(containerId);
    }

    private interface SnackbarAdjuster {
        void apply(CoordinatorLayout parent, View dependency, View child);
    }

    private class PaddingSnackbarAdjuster implements SnackbarAdjuster {

        @Override
        public void apply(CoordinatorLayout parent, View dependency, View child) {
            if (!snackbarDisabled && dependency instanceof Snackbar.SnackbarLayout) {
                if (snackbarHeight == -1) {
                    snackbarHeight = dependency.getHeight();
                }
                // The snackbar's bottom padding becomes its first measured height plus the bar's
                // height, for example 48 + 56 = 104, so its text sits above the bar.
                int additionalPadding = child.getMeasuredHeight();

                dependency.setPadding(dependency.getPaddingLeft(), dependency.getPaddingTop(), dependency.getPaddingRight(), (snackbarHeight + additionalPadding));
            }
        }
    }

    private class MarginSnackbarAdjuster implements SnackbarAdjuster {

        @Override
        public void apply(CoordinatorLayout parent, View dependency, View child) {
            if (!snackbarDisabled && dependency instanceof Snackbar.SnackbarLayout) {
                if (snackbarHeight == -1) {
                    snackbarHeight = dependency.getHeight();
                }
                int additionalMargin = child.getMeasuredHeight();
                // Elevation is subtracted from the margin, so a 56px bar at elevation 8 gives a
                // 48px bottom margin.
                int translation = (int) ViewCompat.getElevation(child);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) dependency.getLayoutParams();
                params.bottomMargin = additionalMargin - translation;
                child.bringToFront();
                // Below KitKat, the parent is laid out and redrawn after bringToFront so the new
                // drawing order takes effect.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    child.getParent().requestLayout();
                    ((View) child.getParent()).invalidate();
                }
            }
        }
    }
}
