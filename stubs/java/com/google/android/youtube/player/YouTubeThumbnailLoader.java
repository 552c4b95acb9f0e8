// Stand-in for the YouTube Android Player API's thumbnail loader (the real library is not
// available). It fetches no art: a(videoId) records the id and shows a plain placeholder colour.
package com.google.android.youtube.player;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;

public final class YouTubeThumbnailLoader {

    /** Listener told when a thumbnail has been shown; every method has a default. */
    public interface a {
        default void onLoaded(YouTubeThumbnailView view, String videoId) {
        }
    }

    /** Placeholder colour the view shows once a video id is loaded. */
    public static final int PLACEHOLDER_COLOR = Color.DKGRAY;

    private final YouTubeThumbnailView view;
    private a listener;
    private String videoId;

    YouTubeThumbnailLoader(YouTubeThumbnailView view) {
        this.view = view;
    }

    public void a(a listener) {
        this.listener = listener;
    }

    /** Shows the thumbnail of a video (here: a placeholder colour) and records its id. */
    public void a(final String videoId) {
        this.videoId = videoId;
        view.setImageDrawable(new ColorDrawable(PLACEHOLDER_COLOR));
        final a current = listener;
        if (current != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    current.onLoaded(view, videoId);
                }
            });
        }
    }

    /** Test hook: the last video id given to a(String), or null. */
    public String getVideoId() {
        return videoId;
    }

    /** Test hook: the view this loader draws into. */
    public YouTubeThumbnailView getView() {
        return view;
    }
}
