/*
 * Shows a YouTubePlayerView for a video id taken from the intent. It extends YouTubeBaseActivity
 * instead of the app's MyActivityController, so the loading helpers used by the other screens are
 * not available here. Back always closes the screen through AppUtils.closeActivity instead of the
 * default back handling.
 */
package com.melrezo.drphone;

import android.os.Bundle;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.util.HashMap;

public class MyActivityYoutubeDetail extends YouTubeBaseActivity {
    private YouTubePlayerView playerView;

    @Override
    public void onBackPressed() {
        AppUtils.closeActivity(MyActivityYoutubeDetail.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_youtube_detail);

        playerView = (YouTubePlayerView) findViewById(R.id.youtube_player_view);

        HashMap<String, String> values = AppUtils.getIntentValues(getIntent());
        if (values != null) {

            // Declared final so the anonymous listener can capture it; HashMap.get returns null if
            // the intent lacks the key.
            final String videoId = values.get(AppConstants.values[62]);

            YouTubePlayer.a listener = new YouTubePlayer.a() {
                @Override
                public void a(YouTubePlayer player, boolean wasRestored) {
                    // When wasRestored is true nothing is called, so the player is left in the
                    // state it had. Otherwise the style is set to DEFAULT and the intent's video
                    // id is passed to b.
                    if (!wasRestored) {
                        player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                        player.b(videoId);
                    }
                }
                @Override
                public void a(YouTubeInitializationResult errorReason) {

                }
            };

            // Checks the developer key, then initializes the player view with it
            com.google.android.youtube.player.internal.c.a("YOUR_YOUTUBE_API_KEY",
                    "Developer key cannot be null or empty");
            playerView.a.a(playerView, "YOUR_YOUTUBE_API_KEY", listener);

        }
    }
}
