package com.parse;

/**
 * Parse keeps its set-up in statics, which outlive one Robolectric test: this clears it, so that the
 * next test's application initialises Parse afresh with its own context.
 */
public final class ParseTestReset {

    private ParseTestReset() {
    }

    /** Builds the saveEventually queue again (after the one built at start), as an app that may use the network does. */
    public static void rebuildEventuallyQueue() {
        Parse.getEventuallyQueue();
        Parse.eventuallyQueue = null;
        Parse.getEventuallyQueue();
    }

    public static void reset() {
        // Only a queue built with the network permission watches the network and runs its own thread.
        ParseEventuallyQueue queue = Parse.eventuallyQueue;
        Parse.eventuallyQueue = null;
        if (queue instanceof ParseCommandCache && ((ParseCommandCache) queue).notifier != null) {
            queue.onDestroy();
            queue.pause();
        }
        Parse.destroy();
    }
}
