// Stand-in for the YouTube Android Player API's thumbnail loader (the real library is not
// available). It fetches no art: a(videoId) records the id and shows a plain placeholder colour.
package com.google.android.youtube.player;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

public final class YouTubeThumbnailLoader {

    /** Listener told about loaded thumbnails; the stand-in has nothing to tell it. */
    public interface a {
    }

    private final YouTubeThumbnailView view;
    private String videoId;

    YouTubeThumbnailLoader(YouTubeThumbnailView view) {
        this.view = view;
    }

    public void a(a listener) {
    }

    /** Shows the thumbnail of a video (here: a placeholder colour) and records its id. */
    public void a(String videoId) {
        this.videoId = videoId;
        view.setImageDrawable(new ColorDrawable(Color.DKGRAY));
    }

    /** Test hook: the last video id given to a(String), or null. */
    public String getVideoId() {
        return videoId;
    }
}
