/* Stand-in for Google Play services common internals: a not-null check. */
package com.google.android.gms.common.internal;

public final class z {
    private z() {
    }

    /** Returns ref, or throws NullPointerException with the message when ref is null. */
    public static <T> T a(T ref, Object message) {
        if (ref == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return ref;
    }
}
