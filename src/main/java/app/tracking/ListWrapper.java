package app.tracking;

import app.ui.list.ItemProvider;

import java.util.List;

/**
 * Indices at or past the end return null instead of throwing; negative indices still throw.
 */
public class ListWrapper<T> implements ItemProvider {
    final List<T> items;

    public ListWrapper(List<T> items) {
        this.items = items;
    }

    @Override
    public Object getItem(int i) {
        if (i < this.items.size()) {
            return this.items.get(i);
        }
        return null;
    }
}
