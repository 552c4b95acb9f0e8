// Stand-in for the YouTube Android Player API's support-library player fragment (the real library
// is not available). a(key, listener) initialises once the fragment is created; the player it
// gets is readable with getPlayer().
package com.google.android.youtube.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class YouTubePlayerSupportFragment extends Fragment {

    private boolean created;
    private boolean pending;
    private String pendingKey;
    private YouTubePlayer.a pendingListener;
    private YouTubePlayer player;

    public YouTubePlayerSupportFragment() {
    }

    /** Initialises the player: right away when created, otherwise as soon as onCreate runs. */
    public void a(String developerKey, YouTubePlayer.a listener) {
        if (listener == null) {
            throw new NullPointerException("listener cannot be null");
        }
        pendingKey = developerKey;
        pendingListener = listener;
        pending = true;
        if (created) {
            startPending();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;
        if (pending) {
            startPending();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onDestroy() {
        created = false;
        super.onDestroy();
    }

    /** Test hook: the player handed to the last successful initialisation, or null. */
    public YouTubePlayer getPlayer() {
        return player;
    }

    private void startPending() {
        String key = pendingKey;
        YouTubePlayer.a listener = pendingListener;
        pending = false;
        pendingKey = null;
        pendingListener = null;
        PlayerStarter.start(key, listener, new PlayerStarter.Holder() {
            @Override
            public void setPlayer(YouTubePlayer newPlayer) {
                player = newPlayer;
            }
        });
    }
}
