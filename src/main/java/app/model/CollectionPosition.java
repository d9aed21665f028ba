package app.model;

import app.model2.Track;

/**
 * Pairs a Track with an int position; both fields are public and can be reassigned.
 */
public class CollectionPosition {
    public Track collection;
    public int position;

    public CollectionPosition(Track collection, int position) {
        this.collection = collection;
        this.position = position;
    }
}
