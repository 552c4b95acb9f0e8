// Stand-in for the YouTube Android Player API's internal client factory (the real library is not
// available): b.a() is the singleton, a(context, key, callbacks, failureListener) makes a thumbnail
// connection.
package com.google.android.youtube.player.internal;

import android.content.Context;

public final class b {
    private static final b INSTANCE = new b();

    private b() {
    }

    public static b a() {
        return INSTANCE;
    }

    public ThumbnailConnection a(Context context, String developerKey,
            ThumbnailConnection.Callbacks callbacks, ThumbnailConnection.FailureListener failureListener) {
        if (callbacks == null || failureListener == null) {
            throw new NullPointerException("callbacks cannot be null");
        }
        return new ThumbnailConnection(context, developerKey, callbacks, failureListener);
    }
}
