// Stand-in for Google Play services' result callback (Play services are not on these machines).
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
