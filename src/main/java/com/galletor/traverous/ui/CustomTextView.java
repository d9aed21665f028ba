/*
 * Each constructor first lets the superclass read the XML attributes, then sets the font loaded
 * through TypefaceCache. A font that loads therefore replaces any typeface set in the layout.
 */
package com.galletor.traverous.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.tracking.TypefaceCache;

/**
 * A text view in the app's Raleway Medium font (assets/fonts). If the font cannot be loaded, the
 * default typeface stays.
 */
public class CustomTextView extends AppCompatTextView {

    private static final String FONT = "fonts/Raleway-Medium.ttf";

    public CustomTextView(Context context) {
        super(context);
        applyFont(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    private void applyFont(Context context) {
        Typeface typeface = TypefaceCache.loadTypeface(FONT, context);
        // A null typeface leaves the one from the attributes, or the default, in place.
        if (typeface != null) {
            setTypeface(typeface);
        }
    }
}
