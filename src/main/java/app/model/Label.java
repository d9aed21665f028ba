package app.model;

/**
 * Holder with one public String field and no constructor; label starts as null.
 */
public class Label {

    public String label;
}
