// Stand-in helper for the YouTube Android Player API (the real library is not available): the
// shared initialisation of the player view and the player fragment.
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;

final class PlayerStarter {

    interface Holder {
        void setPlayer(YouTubePlayer player);
    }

    private PlayerStarter() {
    }

    /**
     * Posts the outcome to the main looper: an empty developer key fails with
     * DEVELOPER_KEY_INVALID; any other key gives a fresh player (wasRestored = false).
     */
    static void start(final String developerKey, final YouTubePlayer.a listener, final Holder holder) {
        if (listener == null) {
            throw new NullPointerException("listener cannot be null");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (developerKey == null || developerKey.isEmpty()) {
                    listener.a(YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
                    return;
                }
                YouTubePlayer player = new YouTubePlayer();
                holder.setPlayer(player);
                listener.a(player, false);
            }
        });
    }
}
