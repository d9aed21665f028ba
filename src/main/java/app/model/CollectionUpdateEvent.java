package app.model;

import com.parse.ParseFile;

/**
 * Event carrying a collection's edited title, place name, privacy flag and optional image.
 * ProfileCollectionsFragment matches it to a row by collectionId.
 */
public class CollectionUpdateEvent {
    public String collectionId;
    public String title;
    public String placeName;
    public boolean isPrivate = false;
    /**
     * When null, the row keeps its existing image.
     */
    public ParseFile image;

    public CollectionUpdateEvent(String id, String title, String placeName, ParseFile image, boolean isPrivate) {
        collectionId = id;
        this.title = title;
        this.placeName = placeName;
        this.image = image;
        this.isPrivate = isPrivate;
    }
}
