/*
 * Base activity that inflates the subclass's layout, installs its R.id.toolbar as the support
 * action bar and hides the default title. Subclasses then show a title either through the action
 * bar, together with up navigation, or in a toolbar_title TextView. The main layout gets its
 * app-name text and font on creation.
 */
package com.galletor.traverous.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.traverous.R;

/**
 * Abstract class serving as a baseline for common activities. Should be expanded when needed.
 */
public abstract class BaseToolbarActivity extends AppCompatActivity {

    /**
     * Called twice in onCreate, once to inflate and once to pick the main-screen branch, so it
     * should return the same id each time.
     */
    protected abstract int getLayoutId();

    /**
     * Both fields stay null until onCreate runs, so the title and action bar methods work only
     * after creation.
     */
    private Toolbar toolbar;
    private androidx.appcompat.app.ActionBar actionBar;

    public void showBackTitle(String title) {
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(title);
        getToolbar().setTitleTextColor(getResources().getColor(R.color.white));
        // Turns on up and home display as well, so a back title always comes with an up arrow.
        configureActionBar();
    }

    public void setToolbarTitle(String title) {
        getToolbar().setTitleTextColor(getResources().getColor(R.color.white));
        // Layouts without a toolbar_title view are skipped silently, with only the text colour
        // changed.
        TextView textView = toolbar.findViewById(R.id.toolbar_title);
        if (textView != null) {
            textView.setText(title);
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void configureActionBar() {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // If getSupportActionBar returns null, the exception is caught and printed and creation
        // goes on.
        try {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The main layout's toolbar must contain toolbar_title, since the result is used without a
        // null check.
        if (getLayoutId() == R.layout.activity_main) {
            TextView textView = toolbar.findViewById(R.id.toolbar_title);
            textView.setText(getResources().getString(R.string.traverous_app_name));
            textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Poiret.ttf"));
        }
    }
}
