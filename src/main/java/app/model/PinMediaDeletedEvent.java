/*
 * Carries one Moment in a public mutable field that receivers read directly; null is not rejected.
 */
package app.model;

import app.model2.Moment;

public class PinMediaDeletedEvent {
    /**
     * media is the item just deleted from the journey.
     */
    public PinMediaDeletedEvent(Moment media) {
        this.media = media;
    }

    public Moment media;
}
