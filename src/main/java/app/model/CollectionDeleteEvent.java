package app.model;

/**
 * Event naming a deleted collection by id. ProfileCollectionsFragment removes the matching row.
 */
public class CollectionDeleteEvent {
    public String collectionId;
    public CollectionDeleteEvent(String id) {
        collectionId = id;
    }
}
