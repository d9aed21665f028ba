/*
 * Tags an untyped payload with an ItemType, TRAVELER or TRAVELOGUE, so consumers can tell which
 * kind of object to cast it to.
 */
package app.model2;

public class TypedItem {
    public static enum ItemType {
        TRAVELER,
        TRAVELOGUE;
    }
    public ItemType type; public Object payload;

    public Object getPayload() {
        return payload;
    }

    public ItemType getType() {
        return type;
    }

    public TypedItem(Object object, ItemType type){
        payload = object;
        this.type = type;
    }

}
