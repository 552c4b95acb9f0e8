/* Stand-in for Google Play services location: how often and how precisely to ask for fixes. */
package com.google.android.gms.location;

public final class LocationRequest {
    /** Priority. */
    public int a_4;
    /** Interval in ms. */
    public long b;
    /** Fastest interval in ms. */
    public long c;
    /** Whether the fastest interval was set explicitly. */
    public boolean d;

    private LocationRequest() {
    }

    /** A request with every field zero/false; the caller sets them. */
    public static LocationRequest create() {
        return new LocationRequest();
    }

    /** Validates an interval in ms. */
    public static void a(long millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("invalid interval: " + millis);
        }
    }
}
