// Stand-in for the YouTube Android Player API's player (the real library is not available).
// It plays nothing: it records the video ids it is asked to cue or load so tests can check them.
package com.google.android.youtube.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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

    private final List<String> videoIds = new ArrayList<String>();
    private String cuedVideoId;
    private String loadedVideoId;
    private PlayerStyle playerStyle = PlayerStyle.DEFAULT;

    YouTubePlayer() {
    }

    /** Cues a video (shown, not started). */
    public void a(String videoId) {
        cuedVideoId = videoId;
        videoIds.add(videoId);
    }

    /** Loads a video (shown and started). */
    public void b(String videoId) {
        loadedVideoId = videoId;
        videoIds.add(videoId);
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

    /** Test hook: the last id given to either a(String) or b(String), or null. */
    public String getVideoId() {
        return videoIds.isEmpty() ? null : videoIds.get(videoIds.size() - 1);
    }

    /** Test hook: every id cued or loaded, in order. */
    public List<String> getVideoIds() {
        return Collections.unmodifiableList(videoIds);
    }

    /** Test hook: the style last set (DEFAULT until set). */
    public PlayerStyle getPlayerStyle() {
        return playerStyle;
    }
}
