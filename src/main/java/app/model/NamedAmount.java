package app.model;

public class NamedAmount {

    public NamedAmount(String name, int amount) {
        this.name = name;
        this.amount = amount;
    }

    /**
     * Immutable pair of a name and an int amount.
     */
    public final String name;
    public final int amount;
}
