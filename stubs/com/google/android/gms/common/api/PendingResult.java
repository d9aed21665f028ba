// Stand-in for com.google.android.gms.common.api.PendingResult (Google Play services base, not served here).
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {

    /** The stand-in's results are all known at once; the callback runs on the main looper. */
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
