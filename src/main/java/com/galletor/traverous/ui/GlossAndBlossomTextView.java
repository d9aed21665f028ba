/*
 * Adds no behaviour to AppCompatTextView; each constructor only passes its arguments on, so text,
 * font and style come entirely from attributes and the theme.
 */
package com.galletor.traverous.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The text view of the featured title in the discover carousel. Its font is not among the app's assets,
 * so it draws in the default typeface.
 */
public class GlossAndBlossomTextView extends AppCompatTextView {

    public GlossAndBlossomTextView(Context context) {
        super(context);
    }

    public GlossAndBlossomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GlossAndBlossomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
