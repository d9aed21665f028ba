// Stand-in for com.google.android.gms.tasks.Task (Google Play services tasks, not served here).
package com.google.android.gms.tasks;

/** The result of an asynchronous operation. Listeners run on the main looper. */
public abstract class Task<TResult> {

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    /** @throws IllegalStateException if not complete; RuntimeExecutionException if it failed */
    public abstract TResult getResult();

    public abstract Exception getException();

    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener);

    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);
}
