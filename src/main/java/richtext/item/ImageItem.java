/*
 * Holds a bitmap, a target width and height, and a clickable flag for the marker text.
 */
package richtext.item;

import android.graphics.Bitmap;

/**
 * An image unit: the marker text is replaced by a bitmap. When both width and height are positive
 * and smaller than the bitmap, the builder scales the bitmap down to them.
 */
public class ImageItem extends RichItem {

    /**
     * The only mutable field, so setBitmap can put a different bitmap in its place after
     * construction.
     */
    private Bitmap bitmap;
    /**
     * The width and height are stored as given and are not checked; zero or negative values are
     * allowed.
     */
    private final int width;
    private final int height;
    private final boolean clickable;

    public ImageItem(String text, Bitmap bitmap, int width, int height, boolean clickable) {
        super(text);
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
        this.clickable = clickable;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Whether the image takes part in a click range that contains it. */
    public boolean isClickable() {
        return clickable;
    }
}
