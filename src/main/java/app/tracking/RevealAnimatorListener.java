/*
 * Forwards start, end and cancel events of a framework Animator to a RevealCallback, passing the
 * view it was built with. The callback's boolean results are ignored and repeat events do nothing.
 * The callback must be non-null, since each event calls it directly.
 */
package app.tracking;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class RevealAnimatorListener extends AnimatorListenerAdapter {

    final RevealAnimations.RevealCallback
            callback;
    final View view;

    RevealAnimatorListener(RevealAnimations.RevealCallback
                                   callback, View view) {
        this.callback = callback;
        this.view = view;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        callback.onCancel(view);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        callback.onEnd(this.view);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationStart(Animator animation) {
        callback.onStart(view);
    }
}
