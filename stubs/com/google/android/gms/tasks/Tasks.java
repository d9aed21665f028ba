// Stand-in for com.google.android.gms.tasks.Tasks (Google Play services tasks, not served here).
package com.google.android.gms.tasks;

import android.os.Looper;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class Tasks {

    private Tasks() {
    }

    /** Blocks until the task completes or the time runs out; must not be called on the main thread. */
    public static <TResult> TResult await(Task<TResult> task, long timeout, TimeUnit unit)
            throws ExecutionException, InterruptedException, TimeoutException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Must not be called on the main application thread");
        }
        if (!task.isComplete()) {
            // A pending Task made elsewhere is refused here, whereas the Tasks API waits on any
            // Task.
            if (!(task instanceof TaskCompletionSource.TaskImpl)) {
                throw new IllegalArgumentException("Task was not made by TaskCompletionSource");
            }
            ((TaskCompletionSource.TaskImpl<TResult>) task).awaitCompletion(unit.toMillis(timeout));
            if (!task.isComplete()) {
                throw new TimeoutException("Timed out waiting for Task");
            }
        }
        if (task.isSuccessful()) {
            return task.getResult();
        }
        throw new ExecutionException(task.getException());
    }
}
