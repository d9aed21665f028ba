package app.model;

/**
 * Mutable holder that wraps a single public int count.
 */
public class CountHolder {
    public int count;
    public CountHolder(int count) {
        this.count = count;
    }

}
