/*
 * apply converts the dp size to pixels and multiplies it by a factor from scale that is never
 * above 1. Measuring and drawing both go through apply, so layout and drawing use the same size.
 * scale measures the item's text at the full pixel size with a copy of the view's paint. It then
 * compares that width with the view's content width, which is its width minus total padding.
 */
package richtext.span;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.TypedValue;
import android.widget.TextView;

import richtext.item.StyledItem;

/**
 * A text size (in dp) that shrinks to fit the width of the text view once it is laid out:
 * with {@link StyledItem#SIZE_FIT_TEXT} so that the item's own text fits on one line, with
 * {@link StyledItem#SIZE_FIT_LINE} so that the whole plain text, at the view's size with this
 * item at its size, fits on one line. The size never grows beyond the one asked for.
 */
public class ScaledTextSpan extends MetricAffectingSpan {

    private final String plainText;
    private final String text;
    private final int size;
    private final TextView textView;
    private final int sizingMode;

    public ScaledTextSpan(String plainText, String text, int size, TextView textView, int sizingMode) {
        this.plainText = plainText;
        this.text = text;
        this.size = size;
        this.textView = textView;
        this.sizingMode = sizingMode;
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    private void apply(TextPaint paint) {
        // textView must be non-null in every mode, because its resources supply the display
        // density.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size,
                textView.getResources().getDisplayMetrics());
        paint.setTextSize(px * scale(px));
    }

    private float scale(float px) {
        int available = textView.getWidth() - textView.getTotalPaddingLeft() - textView.getTotalPaddingRight();
        // Before layout the width is 0, so the full size is used until the view is measured again.
        if (available <= 0 || text == null || text.isEmpty()) return 1f;
        TextPaint measure = new TextPaint(textView.getPaint());
        measure.setTextSize(px);
        float itemWidth = measure.measureText(text);
        float needed;
        if (sizingMode == StyledItem.SIZE_FIT_LINE && plainText != null) {
            // The rest of the line stays at the view's size, only this item shrinks.
            TextPaint rest = new TextPaint(textView.getPaint());
            // replace removes every copy of the item's text, so if that text occurs twice in the
            // line, both copies are left out of the rest width; the rest is measured at the view's
            // own size.
            float restWidth = rest.measureText(plainText.replace(text, ""));
            float room = available - restWidth;
            if (room <= 0) return 1f;
            // With 600px available, a 400px rest and a 300px item, room is 200px, needed is 1.5,
            // and the size is scaled by about 0.667.
            needed = itemWidth / room;
        } else if (sizingMode == StyledItem.SIZE_FIT_TEXT) {
            // A 900px item in 600px of content width gives needed 1.5, which scales the size to
            // two thirds.
            needed = itemWidth / available;
        } else {
            return 1f;
        }
        // A needed value of 1 or less means the text already fits, so the factor stays 1 and the
        // size never grows.
        return needed > 1f ? 1f / needed : 1f;
    }
}
