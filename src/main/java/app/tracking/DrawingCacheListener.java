package app.tracking;

import android.view.View;

import b.h.h.B;

final class DrawingCacheListener implements B {

    final RevealAnimations.RevealCallback
            callback;

    DrawingCacheListener(RevealAnimations.RevealCallback callback) {
        this.callback = callback;
    }

    @Override
    public void a(View view) {

    }

    /**
     * The drawing cache is toggled only when the callback returns false; returning true leaves it
     * unchanged.
     */
    @Override
    public void b(View view) {
        if (!callback.onEnd(view)) {
            view.setDrawingCacheEnabled(false);
        }
    }

    @Override
    public void c(View view) {
        if (!callback.onStart(view)) {
            view.setDrawingCacheEnabled(true);
        }
    }

}
