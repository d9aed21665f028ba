/*
 * Sets StyledItem's protected colour and bold fields directly; emphasize returns this so it can be
 * chained onto the constructor.
 */
package richtext.span;

import richtext.item.StyledItem;

/**
 * Text in a colour, optionally in bold.
 */
public class ColoredText extends StyledItem {

    public ColoredText(String text, int color) {
        super(text);
        this.textColor = color;
    }

    /** Shows the text in bold. */
    public ColoredText emphasize() {
        this.bold = true;
        return this;
    }
}
