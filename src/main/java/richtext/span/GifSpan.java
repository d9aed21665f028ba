/*
 * Works like BitmapSpan, but the size comes from the drawable's bounds. The constructor fills
 * those bounds from the intrinsic size when they are empty, so getSize and draw agree on the
 * dimensions. The constructor also starts an animatable drawable once. The press state is stored
 * as a flag and turned into alpha on each draw, because the alpha belongs to the drawable itself.
 */
package richtext.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;
import android.widget.TextView;

import richtext.click.ClickListener;
import richtext.item.GifItem;

/**
 * Draws a GIF item's drawable in place of its marker text, sitting on the baseline, and starts it
 * when it is animatable. The drawable's frames reach the screen through the text view that the
 * drawable's callback points at. Inside a click range it is drawn faded while the range is pressed.
 */
public class GifSpan extends ReplacementSpan implements ClickListener {

    private final GifItem item;
    private boolean pressed;

    /**
     * @param plainText the builder's text without markers; an image does not depend on it.
     */
    public GifSpan(String plainText, GifItem item) {
        this.item = item;
        Drawable drawable = item.getDrawable();
        if (drawable != null) {
            // Bounds set elsewhere are kept, and only empty bounds are filled. An intrinsic size
            // of -1, meaning the drawable has none, is clamped to 0 and gives an empty span.
            if (drawable.getBounds().isEmpty()) {
                drawable.setBounds(0, 0, Math.max(0, drawable.getIntrinsicWidth()),
                        Math.max(0, drawable.getIntrinsicHeight()));
            }
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            }
        }
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = item.getDrawable();
        if (drawable == null) return 0;
        // The metrics are stretched the same way as in BitmapSpan: a drawable 32px high moves
        // ascent to -32 or further up.
        int height = drawable.getBounds().height();
        if (fm != null) {
            fm.ascent = Math.min(fm.ascent, -height);
            fm.top = Math.min(fm.top, fm.ascent);
            fm.descent = Math.max(fm.descent, 0);
            fm.bottom = Math.max(fm.bottom, fm.descent);
        }
        return drawable.getBounds().width();
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = item.getDrawable();
        if (drawable == null) return;
        canvas.save();
        // A drawable draws at its bounds origin of (0,0), so translating the canvas puts its
        // bottom on baseline y. The save/restore pair keeps that translation from moving any text
        // drawn later.
        canvas.translate(x, y - drawable.getBounds().height());
        // The alpha is set on every draw because other draws of the same drawable may have changed
        // it; pressed gives 128, otherwise 255.
        drawable.setAlpha(pressed ? 128 : 255);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public void onPressedChanged(TextView widget, boolean pressed) {
        // Only the flag is stored here; the repaint comes from ClickableRangeSpan invalidating the
        // widget after notifying listeners.
        this.pressed = pressed;
    }

    @Override
    public void onClick(TextView widget) {
    }
}
