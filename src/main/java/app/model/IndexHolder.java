package app.model;

/**
 * Mutable holder for a single public int index.
 */
public class IndexHolder {
    public int index;
    public IndexHolder(int index) {
        this.index = index;
    }
}
