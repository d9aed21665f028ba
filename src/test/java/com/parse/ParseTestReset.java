package com.parse;

/**
 * Parse keeps its set-up in statics, which outlive one Robolectric test: this clears it, so that the
 * next test's application initialises Parse afresh with its own context.
 */
public final class ParseTestReset {

    private ParseTestReset() {
    }

    public static void reset() throws ReflectiveOperationException {
        // The command cache of an app that never went offline has no notifier to destroy.
        java.lang.reflect.Field queue = Parse.class.getDeclaredField("eventuallyQueue");
        queue.setAccessible(true);
        queue.set(null, null);
        Parse.destroy();
    }
}
