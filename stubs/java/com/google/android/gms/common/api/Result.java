/* Stand-in for Google Play services common API: marks the result of an asynchronous call. */
package com.google.android.gms.common.api;

public interface Result {
}
