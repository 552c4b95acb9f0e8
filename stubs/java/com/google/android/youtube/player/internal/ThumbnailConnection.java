// Stand-in for the YouTube Android Player API's thumbnail service connection (the real library is
// not available). e() connects: the outcome is posted to the main looper.
package com.google.android.youtube.player.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class ThumbnailConnection {

    public interface Callbacks {
        void onConnected();
    }

    public interface FailureListener {
        void onConnectionFailed();
    }

    private final Context context;
    private final String developerKey;
    private final Callbacks callbacks;
    private final FailureListener failureListener;

    ThumbnailConnection(Context context, String developerKey, Callbacks callbacks,
            FailureListener failureListener) {
        this.context = context;
        this.developerKey = developerKey;
        this.callbacks = callbacks;
        this.failureListener = failureListener;
    }

    /** Connects: an empty developer key fails, any other key connects. */
    public void e() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (context == null || developerKey == null || developerKey.isEmpty()) {
                    failureListener.onConnectionFailed();
                } else {
                    callbacks.onConnected();
                }
            }
        });
    }
}
