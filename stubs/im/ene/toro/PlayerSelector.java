// Stand-in for Toro's im.ene.toro.PlayerSelector (Toro is not served by any registry): picks, among
// the players of a Container that want to play, the ones to play.
package im.ene.toro;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import im.ene.toro.widget.Container;

public interface PlayerSelector {

    /**
     * @param container the Container asking.
     * @param items     the players that want to play, in adapter order.
     * @return the players to play; all others are paused.
     */
    Collection<ToroPlayer> select(Container container, List<? extends ToroPlayer> items);

    /** Plays the first player that wants to play. */
    PlayerSelector DEFAULT = new PlayerSelector() {
        @Override
        public Collection<ToroPlayer> select(Container container, List<? extends ToroPlayer> items) {
            return items.isEmpty() ? Collections.<ToroPlayer>emptyList()
                    : Collections.<ToroPlayer>singletonList(items.get(0));
        }
    };

    /** Plays nothing. */
    PlayerSelector NONE = new PlayerSelector() {
        @Override
        public Collection<ToroPlayer> select(Container container, List<? extends ToroPlayer> items) {
            return Collections.emptyList();
        }
    };
}
