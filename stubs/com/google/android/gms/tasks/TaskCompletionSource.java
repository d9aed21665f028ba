// Stand-in for com.google.android.gms.tasks.TaskCompletionSource (Google Play services tasks, not served here).
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/** Makes a Task and completes it once. */
public class TaskCompletionSource<TResult> {

    private final TaskImpl<TResult> task = new TaskImpl<>();

    public TaskCompletionSource() {
    }

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        if (!task.complete(result, null)) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    public void setException(Exception e) {
        if (e == null) {
            throw new NullPointerException("Exception must not be null");
        }
        if (!task.complete(null, e)) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    static final class TaskImpl<TResult> extends Task<TResult> {
        private static final Executor MAIN_THREAD = new Executor() {
            private final Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };

        private final Object lock = new Object();
        private final List<Runnable> pending = new ArrayList<>();
        private boolean complete;
        private TResult result;
        private Exception exception;

        boolean complete(TResult result, Exception exception) {
            List<Runnable> toRun;
            synchronized (lock) {
                if (complete) {
                    return false;
                }
                complete = true;
                this.result = result;
                this.exception = exception;
                toRun = new ArrayList<>(pending);
                pending.clear();
                lock.notifyAll();
            }
            for (Runnable runnable : toRun) {
                runnable.run();
            }
            return true;
        }

        /** Runs the runnable now if complete, else when it completes. */
        private void whenComplete(Runnable runnable) {
            synchronized (lock) {
                if (!complete) {
                    pending.add(runnable);
                    return;
                }
            }
            runnable.run();
        }

        /**
         * Used only by Tasks.await in this stub; it returns on completion or once timeoutMillis
         * has passed, and the caller must check isComplete to tell which.
         */
        void awaitCompletion(long timeoutMillis) throws InterruptedException {
            long deadline = System.currentTimeMillis() + timeoutMillis;
            synchronized (lock) {
                while (!complete) {
                    long left = deadline - System.currentTimeMillis();
                    if (left <= 0) {
                        return;
                    }
                    lock.wait(left);
                }
            }
        }

        @Override
        public boolean isComplete() {
            synchronized (lock) {
                return complete;
            }
        }

        @Override
        public boolean isSuccessful() {
            synchronized (lock) {
                return complete && exception == null;
            }
        }

        @Override
        public TResult getResult() {
            synchronized (lock) {
                if (!complete) {
                    throw new IllegalStateException("Task is not yet complete");
                }
                if (exception != null) {
                    throw new RuntimeExecutionException(exception);
                }
                return result;
            }
        }

        @Override
        public Exception getException() {
            synchronized (lock) {
                return exception;
            }
        }

        @Override
        public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
            whenComplete(() -> {
                if (isSuccessful()) {
                    MAIN_THREAD.execute(() -> listener.onSuccess(getResult()));
                }
            });
            return this;
        }

        @Override
        public Task<TResult> addOnFailureListener(OnFailureListener listener) {
            whenComplete(() -> {
                Exception e = getException();
                if (e != null) {
                    MAIN_THREAD.execute(() -> listener.onFailure(e));
                }
            });
            return this;
        }
    }
}
