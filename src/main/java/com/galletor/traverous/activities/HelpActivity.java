/*
 * Full-screen activity that hosts the custom tutorial fragment in its container view and keeps the
 * window in sticky immersive mode.
 */
package com.galletor.traverous.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.traverous.R;

import app.journey.ui.CustomTutorialFragment;

public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        Fragment tutFrag = new CustomTutorialFragment();
        // Uses replace rather than add, so the container holds only this one tutorial fragment.
        getFragmentManager().beginTransaction().replace(R.id.container, tutFrag).commit();
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flags are reapplied on every focus gain because the system can clear hidden-bar
        // states, for example when a dialog or the notification shade takes focus. Sticky
        // immersive mode lets the bars reappear briefly on a swipe without leaving full screen.
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
