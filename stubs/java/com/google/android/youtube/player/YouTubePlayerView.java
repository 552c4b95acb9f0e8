// Stand-in for the YouTube Android Player API's player view (the real library is not available).
// Initialised through its public field `a`; the player it gets is readable with getPlayer().
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout {

    /** Starts a view's player: a(view, developerKey, listener). */
    public static final class Initializer {
        Initializer() {
        }

        public void a(final YouTubePlayerView view, String developerKey, YouTubePlayer.a listener) {
            PlayerStarter.start(developerKey, listener, new PlayerStarter.Holder() {
                @Override
                public void setPlayer(YouTubePlayer player) {
                    view.player = player;
                }
            });
        }
    }

    public final Initializer a = new Initializer();

    private YouTubePlayer player;

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Test hook: the player handed to the last successful initialisation, or null. */
    public YouTubePlayer getPlayer() {
        return player;
    }
}
