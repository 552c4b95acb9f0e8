/* Stand-in for Google Play services common API: receives the result of an asynchronous call. */
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
