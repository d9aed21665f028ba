/*
 * Shows a swipeable pager of images whose urls and toolbar title come from intent extras. On
 * Lollipop and later the status bar is drawn in black, and the Up button finishes the activity.
 */
package com.galletor.traverous.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.galletor.traverous.ui.ImagePageTransformer;
import com.traverous.R;

import app.adapters.ImagePagerAdapter;

public class SlidingImageViewActivity extends AppCompatActivity {

    private String[] mediaUrls;
    private String mediaLocation;
    private ImagePagerAdapter imageAdapter;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sliding_images);

        // Draw the status bar background in black
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black));
        }

        //Get extras
        Bundle extras = getIntent().getExtras();
        // The intent must carry extras; getExtras returns null without them, and this line would
        // then fail.
        mediaUrls = extras.getStringArray("mediaUrls");
        mediaLocation = extras.getString("mediaLocation");

        //Setup the Support ActionBar
        Toolbar toolbar = findViewById(R.id.toolbar_slide);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The mediaLocation extra becomes the toolbar title.
        getSupportActionBar().setTitle(mediaLocation);

        //Get the images adapter
        imageAdapter = new ImagePagerAdapter(this, mediaUrls);

        //Load the images to the view pager
        pager = findViewById(R.id.pager_sliding_images);
        pager.setAdapter(imageAdapter);
        // true asks for reverse drawing order while ImagePageTransformer animates pages during
        // swipes.
        pager.setPageTransformer(true, new ImagePageTransformer());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Respond to the action bar's Up/Home button
        if(item.getItemId() == android.R.id.home){
            // Up closes the viewer; the item still reaches super.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
