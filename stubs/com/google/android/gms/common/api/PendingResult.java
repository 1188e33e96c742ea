// Stand-in for Google Play services' pending result (Play services are not on these machines): the
// location stand-in's results are ready at once, so the callback gets them when it is set.
package com.google.android.gms.common.api;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        // Runs at once on the caller's thread, not posted to the main thread.
        callback.onResult(result);
    }
}
