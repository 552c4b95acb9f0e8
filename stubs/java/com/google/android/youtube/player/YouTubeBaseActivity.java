// Stand-in for the YouTube Android Player API's base activity (the real library is not available).
// Activities that host a YouTubePlayerView extend it; the stand-in needs no lifecycle work.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
