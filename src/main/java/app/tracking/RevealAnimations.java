/*
 * Provides two ways to show a hidden view: fadeIn animates alpha from 0 to 1 through ViewCompat,
 * and circularReveal grows a circle from a point near the right edge. Both set the view to VISIBLE
 * before animating. Both report progress to a RevealCallback, optional only for fadeIn, through
 * DrawingCacheListener or RevealAnimatorListener respectively.
 */
package app.tracking;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewAnimationUtils;

import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewCompat;

public class RevealAnimations {

    public static int defaultDuration = 400;

    public static void fadeIn(View view, int duration, RevealCallback
            callback) {
        view.setVisibility(View.VISIBLE);
        // Alpha is set to 0 right after the view becomes visible, so it does not show at full
        // opacity before the animation starts.
        view.setAlpha(0);
        DrawingCacheListener cacheListener = null;
        if (callback != null) {
            cacheListener = new DrawingCacheListener(callback);
        }
        ViewPropertyAnimatorCompat animator = ViewCompat
                .animate(view);
        animator.alpha(1f);
        animator.setDuration(duration);
        // With a null callback the listener is null, so no drawing-cache toggling happens; the
        // property animation starts by itself without an explicit start call.
        animator.setListener(cacheListener);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void circularReveal(View view,
                                               RevealCallback callback) {
        // The center sits 24dp in from the right edge and halfway down, and the end radius is the
        // larger of width and height. Example: a 1080-px-wide view at density 3 gives paddingRight
        // 72 and cx 1008.
        int paddingRight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 24,
                view.getResources().getDisplayMetrics());
        int cx = view.getWidth() - paddingRight;
        int cy = view.getHeight() / 2;

        float endRadius = Math.max(view.getWidth(),
                view.getHeight());
        Animator reveal = ViewAnimationUtils
                .createCircularReveal(view, cx, cy, 0f,
                        endRadius);
        // Relies on the view already being measured, since its width and height set both the
        // center and the radius.
        view.setVisibility(View.VISIBLE);
        reveal.addListener(new RevealAnimatorListener(callback,
                view));
        reveal.start();
    }

    /**
     * Each method returns true when it has handled that step itself, and DrawingCacheListener then
     * skips its own drawing-cache change; RevealAnimatorListener ignores the result.
     */
    public interface RevealCallback {

        boolean onCancel(View view);

        boolean onEnd(View view);

        boolean onStart(View view);
    }

}
