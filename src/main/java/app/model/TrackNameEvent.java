/*
 * Carries one string, fixed once in the constructor and read from the public field.
 */
package app.model;

/**
 * trackName is final and stored without validation; null is accepted.
 */
public class TrackNameEvent {

    public TrackNameEvent(String trackName) {
        this.trackName = trackName;
    }


    public final String trackName;
}
