/*
 * Represents a Moment that holds a list of other Moment objects as its items.
 */
package app.model2;

import java.util.ArrayList;
import java.util.List;

public class Album extends Moment {

    private List<Moment> items;

    public Album(ArrayList<Moment> items)
    {
        // Stores the caller's list itself, so later changes to that list show through getItems.
        this.items = items;
        this.setThumbnailUrl("VIDEO");
    }

    public void setItems(List<Moment> items) {
        this.items = items;
    }

    public List<Moment> getItems() {
        return items;
    }
}
