/*
 * LinkMovementMethod subclass that tracks one pressed ClickableRangeSpan across touch events. A
 * down on a span marks it pressed, a move off that span clears it, and up or cancel clear it once
 * the superclass has dispatched the click.
 */
package richtext.click;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

import richtext.span.ClickableRangeSpan;

/**
 * A link movement method that also shows click ranges as pressed while a finger is down on them.
 * Clicks are dispatched by LinkMovementMethod. One instance serves all text views.
 */
public class ClickMovement extends LinkMovementMethod {

    /**
     * Created on first use without synchronisation. Because the instance is shared, there is at
     * most one pressed span across all text views.
     */
    private static ClickMovement instance;

    /**
     * The span currently shown as pressed and the view it was pressed in; the two are set and
     * cleared together.
     */
    private ClickableRangeSpan pressedSpan;
    private TextView pressedWidget;

    public static ClickMovement getInstance() {
        if (instance == null) {
            instance = new ClickMovement();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Clears any span still marked pressed from an earlier gesture before a new press
                // starts.
                release();
                ClickableRangeSpan span = findSpan(widget, buffer, event);
                if (span != null) {
                    pressedSpan = span;
                    pressedWidget = widget;
                    span.setPressed(widget, true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving onto other text or empty space clears the pressed state; moving within
                // the same span keeps it.
                if (pressedSpan != null && findSpan(widget, buffer, event) != pressedSpan) {
                    release();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The click itself is handled by super below; the pressed state ends after it.
                boolean handled = super.onTouchEvent(widget, buffer, event);
                release();
                return handled;
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    private void release() {
        if (pressedSpan != null) {
            pressedSpan.setPressed(pressedWidget, false);
        }
        pressedSpan = null;
        pressedWidget = null;
    }

    private static ClickableRangeSpan findSpan(TextView widget, Spannable buffer, MotionEvent event) {
        // Turns the touch point into layout coordinates by removing the padding and adding the
        // scroll offset.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        if (layout == null) return null;
        int line = layout.getLineForVertical(y);
        // A touch left or right of the line's text returns no span; otherwise
        // getOffsetForHorizontal would snap to the nearest character and hit its span.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) return null;
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableRangeSpan[] spans = buffer.getSpans(offset, offset, ClickableRangeSpan.class);
        // Where spans overlap at the offset, the first one returned is used.
        return spans.length > 0 ? spans[0] : null;
    }
}
