// Stand-in for Toro's im.ene.toro.CacheManager (Toro is not served by any registry): maps a player
// order (adapter position) to a stable key, so a Container can tell whether a saved playback state
// still belongs to the item at that position.
package im.ene.toro;

public interface CacheManager {

    /** The key of the item at the given adapter position, or null when there is none. */
    Object getKeyForOrder(int order);
}
