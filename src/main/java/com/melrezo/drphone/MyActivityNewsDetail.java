/*
 * Shows one news article passed in through the launching Intent: a banner image, title, date, a
 * list of item blocks with optional text and an image, an optional YouTube video and a share
 * button. onCreate reads the extras map from AppUtils.getIntentValues and queues Volley image
 * requests through RequestManager. It also hands the items array to addNewsItems, which inflates
 * one view per element into containerLayout. Images arrive later, and each listener shows or hides
 * its own ImageView and sets its height from the screen width. The video id is kept in the videoId
 * field so that onActivityResult can pass the same id to the player fragment again.
 */
package com.melrezo.drphone;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyActivityNewsDetail extends MyActivityController {
	
	private YouTubePlayerSupportFragment youtubeFragment;
	/**
	 * onActivityResult reacts only to results carrying this request code; any other result is
	 * ignored.
	 */
	private final int youtubeRequestCode = 1;
	
	private LinearLayout containerLayout;
	private RelativeLayout youtubeLayout;
	
	private TextView titleView;
	private TextView dateView;
	ImageView bannerImage;
	
	private ImageView shareButton;
	
	/**
	 * Stays empty until onCreate finds a non-empty video extra. The player callbacks read it after
	 * onCreate has returned, both those set up in onCreate and those set up in onActivityResult.
	 */
	String videoId = "";
	
	/**
	 * Appends views in array order before their images arrive, so the on-screen order follows the
	 * array and not the download order. An element that throws, such as one without an image
	 * object, gets no view, and the loop goes on with the next element.
	 */
	private void addNewsItems(JSONArray items)
	{
		for(int i=0;i<items.length();i++)
		{
			try {
				JSONObject itemObject = items.getJSONObject(i);
				String detail = "";
				// opt returns null for an absent key, which leaves detail empty so the text view
				// is hidden. Any present value, numbers included, becomes text through the
				// concatenation.
				if(!(itemObject.opt(AppConstants.values[31]) == null)) {
					detail = "" + itemObject.get(AppConstants.values[31]);
				}
				JSONObject imageObject = itemObject.getJSONObject(AppConstants.values[22]);
				final String url = AppUtils.getImageUrl(MyActivityNewsDetail.this, imageObject);
				
				LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.item_news_details, null);
				
				final ImageView itemImage = (ImageView) view.findViewById(R.id.iv_item_news_detail);
				TextView itemDetail = (TextView) view.findViewById(R.id.tv_item_news_details);
				
				if(detail.isEmpty()) itemDetail.setVisibility(View.GONE);
				else {
					itemDetail.setVisibility(View.VISIBLE);
					itemDetail.setText(detail);
				}
				
				// Max width and height of 0 tell Volley not to resize the bitmap, and the null
				// config leaves the decode format at its default.
				ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
					
					@Override
					public void onResponse(Bitmap response) {
						// A null bitmap and a network error both hide the image, so the block then
						// shows only its text, if it has any.
						if(response != null) {
							itemImage.setVisibility(View.VISIBLE);
							int currentImageWidth = response.getWidth();
							int currentImageHeight = response.getHeight();
							int requiredWidth = AppUtils.getScreenWidth(MyActivityNewsDetail.this);
							float currentImageScaleHeight = AppUtils.getScaledHeight(currentImageHeight, requiredWidth, currentImageWidth);
							itemImage.setImageBitmap(response);
							// Only the height is set; the width follows the layout, so the height
							// from getScaledHeight keeps the aspect when the image spans the
							// screen.
							itemImage.getLayoutParams().height = (int) currentImageScaleHeight;
						} else {
							itemImage.setVisibility(View.GONE);
						}
					}
				}, 0, 0, null, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						itemImage.setVisibility(View.GONE);
					}
				});
				
				// Volley delivers the response on the main thread, so the listener runs after this
				// view has been added to containerLayout.
				RequestManager.getInstance(getApplicationContext()).addToRequestQueue(request);
				containerLayout.addView(view);
				
			} catch(Exception e) {
			}
		}
	}
	
	/**
	 * Repeats the player fragment call from onCreate with the same callbacks. videoId still holds
	 * the id set there, or stays empty if no video extra was given.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == youtubeRequestCode) {
			youtubeFragment.a("YOUR_YOUTUBE_API_KEY", new YouTubePlayer.a() {
				
				@Override
				public void a(YouTubePlayer player, boolean wasRestored) {
					if(!wasRestored) {
						player.a(videoId);
					}
				}
				
				@Override
				public void a(YouTubeInitializationResult result) {
					if(result.a()) {
						result.a(MyActivityNewsDetail.this).show();
					} else {
						// player_error needs a format specifier for the result's text to appear,
						// because String.format ignores extra arguments.
						String errorMessage = String.format(getString(R.string.player_error), result.toString());
						Toast.makeText(MyActivityNewsDetail.this, errorMessage, Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}

	/**
	 * Binds the views, then fills them from the Intent extras. When getIntentValues returns null,
	 * every view keeps its layout default and the share button gets no listener.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.title_activity_news_detail));
		
		bannerImage = (ImageView) findViewById(R.id.iv_news_banner);
		shareButton = (ImageView) findViewById(R.id.iv_news_detail_share);
		containerLayout = (LinearLayout) findViewById(R.id.linea_news_details);
		youtubeLayout = (RelativeLayout) findViewById(R.id.relative_youtube);
		titleView = (TextView) findViewById(R.id.tv_news_detail_title);
		dateView = (TextView) findViewById(R.id.tv_news_detail_date);
		youtubeFragment = (YouTubePlayerSupportFragment) getSupportFragmentManager().findFragmentById(R.id.youtube_view_news);
		// An exception after the banner block, for example an items extra that is not valid JSON,
		// silently ends the rest of the setup. The video section and share button then stay as the
		// layout defines them.
		try {
			
			HashMap<String, String> extras = AppUtils.getIntentValues(getIntent());
			if(extras != null) {
				try {
					// The concatenation turns a missing banner extra into the text "null" rather
					// than a null reference.
					String bannerUrl = "" + extras.get(AppConstants.values[22]);
					ImageRequest request = new ImageRequest(bannerUrl, new Response.Listener<Bitmap>() {

						@Override
						public void onResponse(Bitmap response) {
							if(response != null) {
								bannerImage.setVisibility(View.VISIBLE);
								int currentImageWidth = response.getWidth();
								int currentImageHeight = response.getHeight();
								int requiredWidth = AppUtils.getScreenWidth(MyActivityNewsDetail.this);
								float currentImageScaleHeight = AppUtils.getScaledHeight(currentImageHeight, requiredWidth, currentImageWidth);
								bannerImage.setImageBitmap(response);
								bannerImage.getLayoutParams().height = (int) currentImageScaleHeight;
							} else {
								bannerImage.setVisibility(View.GONE);
							}
						}
					}, 0, 0, null, new Response.ErrorListener() {
						
						@Override
						public void onErrorResponse(VolleyError error) {
							bannerImage.setVisibility(View.GONE);
						}
					});
					
					RequestManager.getInstance(getApplicationContext()).addToRequestQueue(request);
				} catch(Exception e) {
					
				}
				
				// Declared final so the share listener below can capture it.
				final String title = extras.get(AppConstants.values[27]);
				titleView.setText(title);
				
				// Unlike the title, a missing date shows the literal text "null" because of the
				// concatenation.
				String date = "" + extras.get(AppConstants.values[51]);
				dateView.setText(date);
				
				JSONArray items = new JSONArray(extras.get(AppConstants.values[21]));
				addNewsItems(items);
				
				String videoIdValue = extras.get(AppConstants.values[52]);
				// A missing video extra is null and, like an empty one, hides the player.
				if(videoIdValue != null && !videoIdValue.isEmpty()) {
					youtubeLayout.setVisibility(View.VISIBLE);
					// Stored in the field before the player call, so the callbacks read the value
					// set here when they run later.
					videoId = videoIdValue;
					youtubeFragment.a("YOUR_YOUTUBE_API_KEY", new YouTubePlayer.a() {
						
						@Override
						public void a(YouTubePlayer player, boolean wasRestored) {
							if(!wasRestored) {
								player.a(videoId);
							}
						}
						
						@Override
						public void a(YouTubeInitializationResult result) {
							if(result.a()) {
								result.a(MyActivityNewsDetail.this).show();
							} else {
								String errorMessage = String.format(getString(R.string.player_error), result.toString());
								Toast.makeText(MyActivityNewsDetail.this, errorMessage, Toast.LENGTH_LONG).show();
							}
						}
					});
				} else {
					youtubeLayout.setVisibility(View.GONE);
				}
				
				try {
					// The share action uses the title and link captured at this point. Either may
					// be null if its extra is missing, and both are passed to AppUtils.shareItem
					// unchanged.
					final String shareLink = extras.get(AppConstants.values[63]);
					shareButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							AppUtils.shareItem(MyActivityNewsDetail.this, title, shareLink);
						}
					});
				} catch(Exception e) {
					
				}
				
			}
		} catch(Exception e) {
			
		}
		
	}
}
