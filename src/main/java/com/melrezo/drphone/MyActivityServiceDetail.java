/*
 * Shows one service passed in the intent as a JSON string. Its title goes to the toolbar and a
 * text view, its description to another text view, its image list to a banner slider, and an
 * optional video id to an embedded YouTube player fragment. The video id is kept in the videoId
 * field because the callbacks handed to that fragment, created in onCreate and again in
 * onActivityResult, read it later. If reading the JSON throws, the rest of the setup is skipped
 * without any message.
 */
package com.melrezo.drphone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import ss.com.bannerslider.Slider;

public class MyActivityServiceDetail extends MyActivityController {

    /**
     * Compared against the request code in onActivityResult; a result that carries this code
     * starts the player initialization again.
     */
    private final int youtubeRequestCode = 1;
    private TextView titleView, descriptionView;
    private Slider slider;
    private RelativeLayout youtubeLayout;
    private YouTubePlayerSupportFragment youtubeFragment;
    /**
     * Stays empty until onCreate finds a non-empty video id; the callbacks read this field rather
     * than a local.
     */
    String videoId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_service_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        youtubeLayout = (RelativeLayout) findViewById(R.id.relative_youtube);
        titleView = (TextView) findViewById(R.id.tv_service_detail_title);
        descriptionView = (TextView) findViewById(R.id.tv_service_detail_desc);
        slider = (Slider) findViewById(R.id.slider_service_detail);
        youtubeFragment = (YouTubePlayerSupportFragment) getSupportFragmentManager()
                .findFragmentById(R.id.youtube_view_service);

        // When the intent carries no extras, nothing below runs and the layout keeps its default
        // content.
        HashMap<String, String> extras = AppUtils.getInstance().getIntentValues(getIntent());

        if (extras != null) {
            try {
                // The service arrives as a JSON string under the key at index 29; a null or
                // malformed value throws here and skips everything that follows.
                JSONObject object = new JSONObject(extras.get(AppConstants.values[29]));
                // get throws when the title key is missing, while optString returns "" for a
                // missing description or video id.
                String serviceTitle = "" + object.get(AppConstants.values[27]);
                String serviceDesc = object.optString(AppConstants.values[31]);
                String youtubeId = object.optString(AppConstants.values[52]);

                getSupportActionBar().setTitle(serviceTitle);

                // Throws when the image array is absent. Example: an object with a title but no
                // images sets the toolbar title, then fails here, leaving both text views and the
                // slider unset.
                JSONArray imageListArray = object.getJSONArray(AppConstants.values[30]);
                PromotionBannerAdapter promotionBannerAdapter = new PromotionBannerAdapter(MyActivityServiceDetail.this, imageListArray);
                slider.setAdapter(promotionBannerAdapter);
                // Starts the slider on the first banner; the click handler registered next has an
                // empty body.
                slider.setSelectedSlide(0);
                slider.setOnSlideClickListener(new ss.com.bannerslider.b.b() {
                    @Override
                    public void a(int position) {
                    }
                });

                titleView.setText(serviceTitle);
                descriptionView.setText(serviceDesc);

                // An empty id, which optString also returns when the key is absent, hides the
                // player section instead.
                if (!youtubeId.isEmpty()) {
                    youtubeLayout.setVisibility(View.VISIBLE);
                    // Stored before initialization starts, so the callbacks that run afterwards
                    // find it.
                    videoId = youtubeId;

                    youtubeFragment.a("YOUR_YOUTUBE_API_KEY",
                            new YouTubePlayer.a() {
                                @Override
                                public void a(YouTubeInitializationResult result) {
                                    if (result.a()) {
                                        result.a(MyActivityServiceDetail.this).show();
                                    } else {
                                        // The result's toString is placed into the player_error
                                        // format string and shown as a long toast.
                                        String errorMessage = String.format(MyActivityServiceDetail.this.getString(R.string.player_error), result.toString());
                                        Toast.makeText(MyActivityServiceDetail.this, errorMessage, Toast.LENGTH_LONG).show();
                                    }
                                }

                                @Override
                                public void a(YouTubePlayer youTubePlayer, boolean wasRestored) {

                                    // Passes videoId to the player only when wasRestored is false.
                                    if (!wasRestored) {
                                        youTubePlayer.a(videoId);
                                    }

                                }
                            });
                }else {
                    youtubeLayout.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores resultCode and data: any result with this request code repeats the same
        // initialization and callbacks as onCreate, reading the current videoId.
        if (requestCode == youtubeRequestCode) {
            youtubeFragment.a("YOUR_YOUTUBE_API_KEY",
                    new YouTubePlayer.a() {
                        @Override
                        public void a(YouTubeInitializationResult result) {
                            if (result.a()) {
                                result.a(MyActivityServiceDetail.this).show();
                            } else {
                                String errorMessage = String.format(MyActivityServiceDetail.this.getString(R.string.player_error), result.toString());
                                Toast.makeText(MyActivityServiceDetail.this, errorMessage, Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void a(YouTubePlayer youTubePlayer, boolean wasRestored) {

                            if (!wasRestored) {
                                youTubePlayer.a(videoId);
                            }

                        }
                    });
        }
    }
}
