package app.model;

/**
 * Mutable wrapper around one boolean selected flag.
 */
public class SelectionState {
    public boolean selected = false;

    public SelectionState(boolean sel) {
        selected = sel;
    }
}
