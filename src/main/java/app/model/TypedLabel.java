package app.model;

/**
 * Pairs a mutable label with a fixed int kind; NotificationsFragment posts it on EventBus.
 */
public class TypedLabel {
    public String label;

    public final int kind;

    public TypedLabel(String label, int kind) {
        this.label = label;
        this.kind = kind;
    }
}
