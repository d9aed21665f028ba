/*
 * Applies the fragment's current playerSelector to its feed container when run, and does nothing
 * if the container field is null.
 */
package app.journey.ui;

class PlayerSelectorUpdater implements Runnable {
    final DiscoverFragment owner;

    PlayerSelectorUpdater(DiscoverFragment fragment) {
        this.owner = fragment;
    }


    @Override
    public void run() {
        if (owner.feedContainer != null) {
            owner.feedContainer.setPlayerSelector(owner.playerSelector);
        }
    }
}
