package app.model;

public class NamedCount {

    public NamedCount(String name, int count) {
        this.name = name;
        this.count = count;
    }

    /**
     * Immutable pair of a name and an int count.
     */
    public final String name;
    public final int count;
}
