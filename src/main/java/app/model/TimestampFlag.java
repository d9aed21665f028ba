package app.model;

/**
 * Immutable pair of a long timestamp and a boolean flagged value.
 */
public class TimestampFlag {
    public final long timestamp;
    public final boolean flagged;

    public TimestampFlag(long timestamp, boolean flagged) {
        this.timestamp = timestamp;
        this.flagged = flagged;
    }
}
