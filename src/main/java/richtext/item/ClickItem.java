/*
 * Holds the settings of a clickable text range: the target text view, a text colour and a pressed
 * background colour, and an optional list of listeners. The class stores these values and has no
 * behaviour of its own.
 */
package richtext.item;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import richtext.click.ClickListener;

/**
 * A clickable unit: its marker text becomes a click range in the given text view, drawn in the
 * text colour and, while pressed, on the background colour. Clicks go to the click listeners.
 * Instances are compared by identity.
 */
public class ClickItem extends RichItem {

    private final TextView textView;
    /**
     * Both colours are 0 until set, which as an ARGB value is fully transparent.
     */
    private int textColor;
    private int backgroundColor;
    /**
     * Null when the item was built without a listener.
     */
    private List<ClickListener> clickListeners;

    public ClickItem(String text, TextView textView, ClickListener listener) {
        super(text);
        this.textView = textView;
        // A null listener leaves the list null instead of empty.
        if (listener != null) {
            clickListeners = new ArrayList<>();
            clickListeners.add(listener);
        }
    }

    public TextView getTextView() {
        return textView;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /** The listeners told of presses and clicks, or null when there are none. */
    public List<ClickListener> getClickListeners() {
        return clickListeners;
    }

    public void setClickListeners(List<ClickListener> clickListeners) {
        // Replaces the whole list; passing null removes every listener.
        this.clickListeners = clickListeners;
    }
}
