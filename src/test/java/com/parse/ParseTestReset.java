/*
 * Tears down Parse's static state between Robolectric tests. First it waits until Parse's task and
 * network pools have stayed idle for five checks in a row. Then it detaches the eventually queue
 * and stops it, and finally calls Parse.destroy(). The class lives in package com.parse so it can
 * reach package-private members such as Parse.eventuallyQueue, ParseCommandCache.notifier and
 * ParseRequest.NETWORK_EXECUTOR.
 */
package com.parse;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Parse keeps its set-up in statics, which outlive one Robolectric test: this clears it, so that the
 * next test's application initialises Parse afresh with its own context.
 */
public final class ParseTestReset {

    private ParseTestReset() {
    }

    /** Builds the saveEventually queue again (after the one built at start), as an app that may use the network does. */
    public static void rebuildEventuallyQueue() {
        // The first call builds a queue if none exists yet; clearing the field then forces the
        // second call to build a new one.
        Parse.getEventuallyQueue();
        Parse.eventuallyQueue = null;
        Parse.getEventuallyQueue();
    }

    public static void reset() throws InterruptedException {
        awaitQuietThreads();
        // Only a queue built with the network permission watches the network and runs its own thread.
        ParseEventuallyQueue queue = Parse.eventuallyQueue;
        Parse.eventuallyQueue = null;
        // Only that kind of queue has a watcher and a thread to stop; any other queue is simply
        // dropped.
        if (queue instanceof ParseCommandCache && ((ParseCommandCache) queue).notifier != null) {
            queue.onDestroy();
            queue.pause();
        }
        Parse.destroy();
    }

    /**
     * Lets the test's Parse work finish (at most 10 s) before Parse is cleared: a callback that a task thread posts to
     * the main looper later would run in the next test's set-up, before its application initialises Parse.
     */
    private static void awaitQuietThreads() throws InterruptedException {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) bolts.Task.BACKGROUND_EXECUTOR;
        ThreadPoolExecutor network = (ThreadPoolExecutor) ParseRequest.NETWORK_EXECUTOR;
        long end = System.currentTimeMillis() + 10_000;
        // Five quiet checks 10 ms apart, about 50 ms of idleness, are needed, and any busy check
        // resets the count to 0; the deadline ends the wait even if work never stops.
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; Thread.sleep(10)) {
            quiet = busy(tasks) || busy(network) ? 0 : quiet + 1;
        }
    }

    private static boolean busy(ThreadPoolExecutor pool) {
        // A pool counts as busy if a task is running or anything is still queued.
        return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
    }
}
