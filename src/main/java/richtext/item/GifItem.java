/*
 * Holds a drawable and a clickable flag for the marker text, both fixed at construction.
 */
package richtext.item;

import android.graphics.drawable.Drawable;

/**
 * An animated image unit: the marker text is replaced by a drawable (such as an animated GIF
 * drawable), which keeps running while it is shown.
 */
public class GifItem extends RichItem {

    /**
     * Kept as given; the item neither starts nor stops any animation.
     */
    private final Drawable drawable;
    private final boolean clickable;

    public GifItem(String text, Drawable drawable, boolean clickable) {
        super(text);
        this.drawable = drawable;
        this.clickable = clickable;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    /** Whether the image takes part in a click range that contains it. */
    public boolean isClickable() {
        return clickable;
    }
}
