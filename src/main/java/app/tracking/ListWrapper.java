/*
 * Serves a list as a cache-key source: the key for a play order is the list item at that index, or
 * null past the end.
 */
package app.tracking;

import im.ene.toro.CacheManager;

import java.util.List;

public class ListWrapper<T> implements CacheManager {
    final List<T> items;

    public ListWrapper(List<T> items) {
        this.items = items;
    }

    @Override
    public Object getKeyForOrder(int order) {
        if (order < this.items.size()) {
            return this.items.get(order);
        }
        return null;
    }
}
