/*
 * Holds a caller-supplied span object and the flags to use with it, both fixed at construction,
 * next to the marker text.
 */
package richtext.item;

/**
 * A unit that puts a span of the caller's own over the marker text, with the given span flags.
 */
public class CustomSpanItem extends RichItem {

    private final Object span;
    private final int flags;

    public CustomSpanItem(String text, Object span, int flags) {
        super(text);
        this.span = span;
        this.flags = flags;
    }

    public Object getSpan() {
        return span;
    }

    public int getFlags() {
        return flags;
    }
}
