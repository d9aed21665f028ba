/*
 * Base item holding a marker text, a match mode and the start offsets assigned later. The match
 * mode is fixed at construction and is not checked against the three constants.
 */
package richtext.item;

/**
 * A unit of a {@link richtext.SpannableBuilder}: a marker text and the positions in the built text
 * where it starts. Subclasses say how the marker is shown.
 */
public abstract class RichItem {

    /** Match modes: which occurrences of the marker in a given text the item applies to. */
    public static final int MATCH_FIRST = 1;
    public static final int MATCH_LAST = 2;
    public static final int MATCH_ALL = 3;

    private final String text;
    private final int matchMode;
    /**
     * Null until setStartPositions is called; the array is stored as passed.
     */
    private int[] startPositions;

    protected RichItem(String text) {
        // The one-argument constructor defaults to MATCH_FIRST.
        this(text, MATCH_FIRST);
    }

    protected RichItem(String text, int matchMode) {
        this.text = text;
        this.matchMode = matchMode;
    }

    /** The marker text. */
    public String getText() {
        return text;
    }

    public int getMatchMode() {
        return matchMode;
    }

    /** The start offsets of the marker in the built text, or null before it is placed. */
    public int[] getStartPositions() {
        return startPositions;
    }

    public void setStartPositions(int[] startPositions) {
        this.startPositions = startPositions;
    }
}
