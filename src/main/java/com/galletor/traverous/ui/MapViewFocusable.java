/*
 * Checks each touch event before MapView handles it and sets the parent's disallow-intercept flag
 * for the gesture. The flag is set on DOWN and on every MOVE and cleared on UP or CANCEL. The
 * event then goes on to MapView unchanged, and MapView's result is returned.
 */
package com.galletor.traverous.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.google.android.gms.maps.MapView;

/**
 * A map view for scrolling containers (such as a bottom sheet): while a finger is down on the
 * map, the parents are asked not to intercept the touch, so drags pan the map instead of
 * scrolling the container.
 */
public class MapViewFocusable extends MapView {

    public MapViewFocusable(Context context) {
        super(context);
    }

    public MapViewFocusable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapViewFocusable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        ViewParent parent = getParent();
        if (parent != null) {
            // Other actions, such as a second finger going down, leave the flag as it is.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    // The request is passed up through every ancestor, so a nested scroll
                    // container and the views above it all leave the gesture to the map.
                    parent.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Clearing the flag lets the container intercept and scroll again on the next
                    // gesture.
                    parent.requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
