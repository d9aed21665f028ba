/*
 * Text view that only passes each of the three standard view constructors on to AppCompatTextView
 * and adds no behaviour of its own, so layouts can name it wherever a plain text view would fit.
 */
package com.galletor.traverous.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The text view of the featured username in the discover carousel. Its font is not among the app's assets,
 * so it draws in the default typeface.
 */
public class RobotoSlabLightTextView extends AppCompatTextView {

    public RobotoSlabLightTextView(Context context) {
        super(context);
    }

    public RobotoSlabLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RobotoSlabLightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
