/*
 * Replaces a span's characters with an item's bitmap. getSize reserves the bitmap's width and
 * stretches the line's font metrics upward so the image fits above the baseline. draw then paints
 * it with its bottom edge on baseline y. As a ClickListener the span receives press changes and
 * sets its own paint half transparent while pressed, and the next draw uses that alpha; clicks do
 * nothing here.
 */
package richtext.span;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;
import android.widget.TextView;

import richtext.click.ClickListener;
import richtext.item.ImageItem;

/**
 * Draws an image item's bitmap in place of its marker text, sitting on the baseline. Inside a
 * click range it is drawn faded while the range is pressed.
 */
public class BitmapSpan extends ReplacementSpan implements ClickListener {

    private final ImageItem item;
    /**
     * Filters the bitmap when it is scaled, and carries the press alpha, so fading never touches
     * the shared text paint.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * @param plainText the builder's text without markers; an image does not depend on it.
     */
    public BitmapSpan(String plainText, ImageItem item) {
        this.item = item;
    }

    @Override
    public int getSize(Paint textPaint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Bitmap bitmap = item.getBitmap();
        // A missing bitmap takes no width, so the marker text collapses to nothing, and draw skips
        // it as well.
        if (bitmap == null) return 0;
        if (fm != null) {
            // The image rises from the baseline; the line grows to hold it.
            fm.ascent = Math.min(fm.ascent, -bitmap.getHeight());
            fm.top = Math.min(fm.top, fm.ascent);
            fm.descent = Math.max(fm.descent, 0);
            fm.bottom = Math.max(fm.bottom, fm.descent);
        }
        return bitmap.getWidth();
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint textPaint) {
        Bitmap bitmap = item.getBitmap();
        // getSize does not check for recycling, so a recycled bitmap keeps its reserved width but
        // is left blank.
        if (bitmap == null || bitmap.isRecycled()) return;
        canvas.drawBitmap(bitmap, x, y - bitmap.getHeight(), paint);
    }

    @Override
    public void onPressedChanged(TextView widget, boolean pressed) {
        // 128 of 255 is about half opacity while pressed, and 255 restores a fully opaque image.
        paint.setAlpha(pressed ? 128 : 255);
    }

    @Override
    public void onClick(TextView widget) {
    }
}
