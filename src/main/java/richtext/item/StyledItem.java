/*
 * Holds a text unit's style in protected fields that subclasses such as ColoredText assign
 * directly. Nothing in this class ever sets them, so every getter returns either a subclass's
 * value or the Java default of 0, false or null. The sizing mode starts at SIZE_ABSOLUTE, so a
 * size is used as given unless a subclass picks one of the fit modes.
 */
package richtext.item;

import android.widget.TextView;

/**
 * A text unit drawn with a style: colours, underline, strike-through, bold and a text size. A
 * value of 0 (or false, or null) leaves that part of the style as the surrounding text has it.
 */
public class StyledItem extends RichItem {

    /** Sizing modes for {@link #getTextSize()}; see {@link richtext.span.ScaledTextSpan}. */
    public static final int SIZE_FIT_TEXT = 1;
    public static final int SIZE_FIT_LINE = 2;
    public static final int SIZE_ABSOLUTE = 3;

    protected float textSize;
    protected int sizingMode = SIZE_ABSOLUTE;
    /**
     * ScaledTextSpan takes a view of this type and reads display metrics from it in every sizing
     * mode, not only in the fit modes.
     */
    protected TextView textView;
    protected ClickItem clickItem;
    /**
     * A value of 0 leaves the colour alone; ClickableRangeSpan applies the same zero check to a
     * click item's colour.
     */
    protected int textColor;
    protected int backgroundColor;
    protected boolean underline;
    protected boolean strikethrough;
    protected boolean bold;

    public StyledItem(String text) {
        super(text);
    }

    /** The text size in dp, or 0 to keep the surrounding size. */
    public float getTextSize() {
        return textSize;
    }

    public int getSizingMode() {
        return sizingMode;
    }

    /** The view the text is shown in, which a relative size is measured against. */
    public TextView getTextView() {
        return textView;
    }

    /** The click behaviour of this text, or null when it is not clickable. */
    public ClickItem getClickItem() {
        return clickItem;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public boolean isUnderline() {
        return underline;
    }

    public boolean isStrikethrough() {
        return strikethrough;
    }

    public boolean isBold() {
        return bold;
    }
}
