/* Stand-in for Google Play services common API: a status code with an optional resolution intent. */
package com.google.android.gms.common.api;

import android.app.PendingIntent;

public final class Status {
    /** Status code; 0 means success. */
    public final int g;
    /** Resolution intent, or null. */
    public final PendingIntent i;

    public Status(int code) {
        this(code, null);
    }

    public Status(int code, PendingIntent resolution) {
        this.g = code;
        this.i = resolution;
    }

    /** Whether a resolution intent is present. */
    public boolean b() {
        return i != null;
    }
}
