package app.model;

/**
 * Pair of public ints, start and end. The constructor does not check their order.
 */
public class IntRange {
    public IntRange(int s, int e) {
        start = s;
        end = e;
    }

    public int start;
    public int end;
}
