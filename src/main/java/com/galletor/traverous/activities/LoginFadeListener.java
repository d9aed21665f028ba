package com.galletor.traverous.activities;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.traverous.R;

// Animation listener that shows the register container once the fade-out animation ends
class LoginFadeListener implements Animation.AnimationListener {
    /**
     * The activity is held, not copied, so the listener reads whichever containers the activity
     * holds when the fade-out ends.
     */
    final LoginActivity loginActivity;

    LoginFadeListener(LoginActivity activity){
        this.loginActivity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Nothing on start
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Display registerContainer, fade it in and clear the loginContainer animation
        loginActivity.registerContainer.setVisibility(View.VISIBLE);
        // The register container is made visible before its fade-in starts so the animation is
        // seen from its first frame.
        Animation fadeInAnimation = AnimationUtils.loadAnimation(loginActivity, R.anim.fade_in);
        loginActivity.registerContainer.startAnimation(fadeInAnimation);
        loginActivity.loginContainer.clearAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // Nothing on repeat
    }
}
