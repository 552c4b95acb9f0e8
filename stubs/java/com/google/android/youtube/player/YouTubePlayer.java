// Stand-in for the YouTube Android Player API's player (the real library is not available).
// It plays nothing: it records the video ids it is asked to cue or load so tests can check them.
package com.google.android.youtube.player;


public final class YouTubePlayer {

    /** Initialisation listener: success hands over a player, failure a reason. */
    public interface a {
        void a(YouTubePlayer player, boolean wasRestored);

        void a(YouTubeInitializationResult result);
    }

    public enum PlayerStyle {
        DEFAULT,
        MINIMAL,
        CHROMELESS
    }

    private String cuedVideoId;
    private String loadedVideoId;
    private PlayerStyle playerStyle = PlayerStyle.DEFAULT;

    YouTubePlayer() {
    }

    /** Cues a video (shown, not started). */
    public void a(String videoId) {
        cuedVideoId = videoId;
    }

    /** Loads a video (shown and started). */
    public void b(String videoId) {
        loadedVideoId = videoId;
    }

    public void setPlayerStyle(PlayerStyle style) {
        playerStyle = style;
    }

    /** Test hook: the last id given to a(String), or null. */
    public String getCuedVideoId() {
        return cuedVideoId;
    }

    /** Test hook: the last id given to b(String), or null. */
    public String getLoadedVideoId() {
        return loadedVideoId;
    }
}
