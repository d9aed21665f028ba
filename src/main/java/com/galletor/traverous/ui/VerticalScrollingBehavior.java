/*
 * A CoordinatorLayout behavior base that joins only vertical nested scrolls and reduces them to
 * direction signals for subclasses. Pre-scroll dy and flings both update flingDirection, which
 * onPreScrolled and onFlung receive. Unconsumed post-scroll dy updates scrollDirection and a
 * running total for onScrolled. Because pre-scroll and fling share flingDirection, a fling changes
 * the direction that the next onPreScrolled sees.
 */
package com.galletor.traverous.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public abstract class VerticalScrollingBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    /**
     * Running total of unconsumed vertical scroll since the last direction reversal; passed to
     * onScrolled as accumulatedDy.
     */
    private int scrollAccumulator = 0;
    /**
     * Running total of pre-scroll dy since the last reversal, used only to detect reversals.
     */
    private int preScrollAccumulator = 0;
    /**
     * Last post-scroll direction: 1 for down, -1 for up, and 0 until the first reversal is seen.
     */
    private int scrollDirection = 0;
    /**
     * Shared by pre-scroll and fling handling: 1 for down, -1 for up, and 0 at the start.
     */
    private int flingDirection = 0;

    public VerticalScrollingBehavior() {
    }

    public VerticalScrollingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(CoordinatorLayout coordinatorLayout, V child,
                                 WindowInsetsCompat insets) {
        super.onApplyWindowInsets(coordinatorLayout, child, insets);
        // Returns the incoming insets unchanged, whatever super returns.
        return insets;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int nestedScrollAxes) {
        // Only gestures that carry the vertical axis flag are accepted; horizontal-only scrolls
        // are ignored by this behavior.
        boolean isVertical = (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
        return isVertical;
    }

    @Override
    @SuppressLint("WrongConstant")
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, V child, View target,
                                 float velocityX, float velocityY, boolean consumed) {
        super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
        // A zero velocity counts as up: velocityY 900 gives 1, while 0 or -900 gives -1.
        flingDirection = velocityY > 0 ? 1 : -1;
        return onFlung(coordinatorLayout, child, target, velocityX, velocityY, flingDirection);
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, V child, View target,
                                    float velocityX, float velocityY) {
        return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, V child, View target,
                                  int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        // The direction flips only on a sign change: from a total of 0, dy +10 leaves the
        // direction as it was and makes the total 10; from -30, dy +8 resets the total to 0, sets
        // the direction to 1, then makes the total 8.
        if (dy > 0 && preScrollAccumulator < 0) { // the user has scrolled down
            preScrollAccumulator = 0;
            flingDirection = 1;
        } else if (dy < 0 && preScrollAccumulator > 0) { // the user has scrolled up
            preScrollAccumulator = 0;
            flingDirection = -1;
        }
        preScrollAccumulator += dy;
        // The direction passed is flingDirection (-1, 0 or 1), not a distance.
        onPreScrolled(coordinatorLayout, child, target, dx, dy, consumed, flingDirection);
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target,
                               int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // The same rule applies to unconsumed dy, and consumed scroll never moves the total: a
        // total of -20 followed by dyUnconsumed +5 gives direction 1 and a total of 5.
        if (dyUnconsumed > 0 && scrollAccumulator < 0) { // the user has scrolled down
            scrollAccumulator = 0;
            scrollDirection = 1;
        } else if (dyUnconsumed < 0 && scrollAccumulator > 0) { // the user has scrolled up
            scrollAccumulator = 0;
            scrollDirection = -1;
        }
        scrollAccumulator += dyUnconsumed;
        onScrolled(coordinatorLayout, child, scrollDirection, dyConsumed, scrollAccumulator);
    }

    @Override
    public void onNestedScrollAccepted(CoordinatorLayout coordinatorLayout, V child, View
            directTargetChild, View target, int nestedScrollAxes) {
        super.onNestedScrollAccepted(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public Parcelable onSaveInstanceState(CoordinatorLayout parent, V child) {
        return super.onSaveInstanceState(parent, child);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target) {
        super.onStopNestedScroll(coordinatorLayout, child, target);
    }

    /**
     * Receives the direction, this event's consumed dy, and the running total of unconsumed dy.
     */
    public abstract void onScrolled(CoordinatorLayout coordinatorLayout, V child,
                                    int scrollDirection, int dyConsumed, int accumulatedDy);

    public abstract void onPreScrolled(CoordinatorLayout coordinatorLayout, V child, View target,
                                       int dx, int dy, int[] consumed,
                                       int scrollDirection);

    /**
     * Its return value becomes the result of onNestedFling.
     */
    protected abstract boolean onFlung(CoordinatorLayout coordinatorLayout, V child, View target,
                                       float velocityX, float velocityY, int scrollDirection);

}
