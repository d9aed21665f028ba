package com.galletor.traverous.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener set on the overlay fade in ExoPlayerViewHolder.onCompleted(); if that fade is
 * cancelled, it calls end() on the animator.
 */
class FadeInAnimationListener extends AnimatorListenerAdapter {
    final ExoPlayerViewHolder holder;
    FadeInAnimationListener(ExoPlayerViewHolder holder) {
        this.holder = holder;
    }

    public void onAnimationCancel(Animator animation) {
        animation.end();
    }

}
