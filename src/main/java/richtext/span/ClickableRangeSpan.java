/*
 * Connects a ClickItem to a TextView's span handling. ClickMovement calls setPressed, which
 * records the press, passes it to each of the item's listeners (for example image spans that fade)
 * and redraws the widget; onClick passes the click along in the same way. updateDrawState reads
 * the pressed flag on every draw, which is why setPressed has to invalidate the widget.
 */
package richtext.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import richtext.click.ClickListener;
import richtext.item.ClickItem;

/**
 * The span of a click range: drawn in the click item's text colour, without underline, and on its
 * background colour while pressed. Presses and clicks go to the item's click listeners.
 */
public class ClickableRangeSpan extends ClickableSpan {

    private final ClickItem item;
    private boolean pressed;

    public ClickableRangeSpan(ClickItem item) {
        this.item = item;
    }

    /** Called by {@link richtext.click.ClickMovement} as the range is pressed and let go. */
    public void setPressed(TextView widget, boolean pressed) {
        // Repeated calls with the same state return early, so listeners see each change exactly
        // once.
        if (this.pressed == pressed) return;
        this.pressed = pressed;
        List<ClickListener> listeners = item.getClickListeners();
        if (listeners != null) {
            for (ClickListener listener : listeners) {
                listener.onPressedChanged(widget, pressed);
            }
        }
        if (widget != null) widget.invalidate();
    }

    @Override
    public void onClick(View widget) {
        List<ClickListener> listeners = item.getClickListeners();
        if (listeners == null) return;
        // When the click comes from a view that is not a TextView, the item's own view is passed
        // instead, and that may be null.
        TextView textView = widget instanceof TextView ? (TextView) widget : item.getTextView();
        for (ClickListener listener : listeners) {
            listener.onClick(textView);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        if (item.getTextColor() != 0) {
            ds.setColor(item.getTextColor());
        }
        ds.setUnderlineText(false);
        // A bgColor of 0 draws no background, so an unpressed range has none; while pressed the
        // item's background is used even when it is 0.
        ds.bgColor = pressed ? item.getBackgroundColor() : 0;
    }
}
