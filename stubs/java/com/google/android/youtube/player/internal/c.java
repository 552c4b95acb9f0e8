// Stand-in for an internal argument check of the YouTube Android Player API (the real library is
// not available).
package com.google.android.youtube.player.internal;

public final class c {
    private c() {
    }

    /** Returns the string, or throws IllegalArgumentException(message) when it is null or empty. */
    public static String a(String value, Object message) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
        return value;
    }
}
