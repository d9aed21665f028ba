/*
 * Connects a RevealCallback to a ViewPropertyAnimator listener: the drawing cache is enabled at
 * animation start and disabled at the end, unless the callback returns true to say it handled that
 * step itself.
 */
package app.tracking;

import android.view.View;

import androidx.core.view.ViewPropertyAnimatorListener;

final class DrawingCacheListener implements ViewPropertyAnimatorListener {

    final RevealAnimations.RevealCallback
            callback;

    DrawingCacheListener(RevealAnimations.RevealCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAnimationCancel(View view) {

    }

    @Override
    public void onAnimationEnd(View view) {
        if (!callback.onEnd(view)) {
            view.setDrawingCacheEnabled(false);
        }
    }

    @Override
    public void onAnimationStart(View view) {
        if (!callback.onStart(view)) {
            view.setDrawingCacheEnabled(true);
        }
    }

}
