package app.model;

import com.parse.ParseObject;

/**
 * Event carrying a new Collection object, which ProfileCollectionsFragment inserts as its first
 * row.
 */
public class CollectionCreateEvent {
    public ParseObject remoteObject;
    public CollectionCreateEvent(ParseObject newObject) {
        this.remoteObject = newObject;
    }
}
