/*
 * Fills the about screen from one POST request: a header with text and image, a list of process
 * items, and a gallery slider. onCreate binds the views and fetches at once when a network is
 * available; otherwise it offers a retry dialog, and swipe-to-refresh follows the same rule. The
 * JSON reply is applied section by section, each in its own try, so a failure in one section
 * leaves the others filled. Each image is loaded by its own ImageRequest and its view is resized
 * to the screen width on arrival. A "-1" body, a parse failure and a request failure each end in a
 * dialog; the failure dialog can retry with the same URL.
 */
package com.melrezo.drphone;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ss.com.bannerslider.Slider;
import ss.com.bannerslider.event.OnSlideClickListener;

public class MyActivityAboutUs extends MyActivityController {
	
	private SwipeRefreshLayout refreshLayout;
	
	private LinearLayout processContainer;
	private TextView headerTitle, headerDesc, galleryTitle;

	ImageView headerImage;
	
	private ImageView headerImageAlt;
	
	Slider gallerySlider;
	
	/**
	 * Every caller passes the same three concatenated constants. Views are only touched from the
	 * callbacks, which Volley delivers on the main thread.
	 */
	private void fetchAboutUs(final String urlAddress) {
		
		// The loading overlay is skipped during a swipe refresh so two progress indicators never
		// show at once.
		if (!refreshLayout.isRefreshing())
			showLoading();
		
		final StringRequest strReq = new StringRequest(Request.Method.POST, urlAddress, new Response.Listener < String > () {

          @Override
          public void onResponse(String response) {
				// Responses arriving after the activity began finishing are dropped, so no view or
				// dialog is touched.
				if (isFinishing()) return;

				// Both indicators are cleared, whichever one started this load.
				refreshLayout.setRefreshing(false);				          

				  hideLoading();

                  try {

                  	// A body of "-1" shows unknown_error; any other body is parsed as JSON.
                  	if (!response.equals("-1")) {

                          try {

                          	JSONObject jsonMainObj = new JSONObject(response);
                          	
                              // All three keys must be present; if any is missing, the catch below
                              // shows unexpected_error and nothing is filled.
                              JSONObject header = jsonMainObj.getJSONObject(AppConstants.values[66]);
                              JSONArray process = jsonMainObj.getJSONArray(AppConstants.values[67]);
                              JSONArray gallery = jsonMainObj.getJSONArray(AppConstants.values[30]);

                              // The header has its own try, so a bad header silently leaves the
                              // header views as they were.
                              try {
                            	  
                            	  JSONObject headerImageJson = header.getJSONObject(AppConstants.values[22]);
                              	String headerTitleText = header.get(AppConstants.values[27]).toString();
                              	String headerDescText = header.get(AppConstants.values[31]).toString();
                              	
                              	String headerImageUrl = AppUtils.getInstance().getImageUrl(MyActivityAboutUs.this, headerImageJson);
                              	
                                  
                                  // Max width and height of 0 tell Volley to decode the image at
                                  // full size.
                                  ImageRequest imgReq = new ImageRequest(headerImageUrl,
                          				  new Response.Listener<Bitmap>() {
                          			  @Override
                          			  public void onResponse(Bitmap bitmap) {

                          				  if (bitmap != null) {

                          					  headerImage.setVisibility(View.VISIBLE);
                          					  
                          					  int bWidth = bitmap.getWidth();
                          					  int bHeight = bitmap.getHeight();

                          					  	int screenW = AppUtils.getInstance().getScreenWidth(MyActivityAboutUs.this);
                          					  	
                          					  	// The height comes from getScaledHeight with the
                          					  	// bitmap height, the screen width and the bitmap
                          					  	// width. It is then written into the view's layout
                          					  	// params.
                          					  	float scaledHeight = AppUtils.getInstance().getScaledHeight(bHeight, screenW, bWidth);

                          					  headerImage.setImageBitmap(bitmap);
                          					  headerImage.getLayoutParams().height = (int) scaledHeight;

                          				  } else
                          					  headerImage.setVisibility(View.GONE);

                          			  }
                          		  }, 0, 0, null,
                          				  new Response.ErrorListener() {
                          			  @Override
                          			  public void onErrorResponse(VolleyError error) {

                          				  // A failed download hides the view rather than leaving
                          				  // an empty slot.
                          				  headerImage.setVisibility(View.GONE);

                          			  }
                          		  });

                          RequestManager.getInstance(getApplicationContext()).addToRequestQueue(imgReq);                                	
                              	
                              	// Text is set right after queueing the image and does not wait for
                              	// it.
                              	headerTitle.setText(headerTitleText);
                                  headerDesc.setText(headerDescText);

                              } catch (Exception jsone) {

                              }

                              try {
                              	
                              	// Existing items are removed first so a refresh replaces the list
                              	// instead of appending to it.
                              	processContainer.removeAllViews();

                                  for (int i = 0; i < process.length(); i++) {
                                  	
                                  	View sView = getLayoutInflater().inflate(R.layout.item_about_process, null);
                                  	TextView sTitle = (TextView)sView.findViewById(R.id.tv_item_about_process_title);
                                  	TextView sDesc = (TextView)sView.findViewById(R.id.tv_item_about_process_desc);
                                  	// final lets each item's callbacks set their own image even
                                  	// after the loop moves on.
                                  	final ImageView sImage = (ImageView)sView.findViewById(R.id.iv_item_about_process);
                                  	
                                  // A bad item throws out of the loop. Items before it stay, and
                                  // it and all later items are skipped. With 5 items and item 2
                                  // malformed, items 0 and 1 are shown.
                                  JSONObject sJsonObj = process.getJSONObject(i);
                                  
                                  String processTitle = sJsonObj.get(AppConstants.values[27]).toString();
                                  String processDesc = sJsonObj.get(AppConstants.values[31]).toString();
                                  
                                  JSONObject jsonObjPhoto = sJsonObj.getJSONObject(AppConstants.values[22]);
                              	
                              	String processImageUrl = AppUtils.getInstance().getImageUrl(MyActivityAboutUs.this, jsonObjPhoto);
                                  
                                  ImageRequest imgReq = new ImageRequest(processImageUrl,
                          				  new Response.Listener<Bitmap>() {
                          			  @Override
                          			  public void onResponse(Bitmap bitmap) {

                          				  if (bitmap != null) {

                          					  sImage.setVisibility(View.VISIBLE);
                          					  
                          					  int bWidth = bitmap.getWidth();
                          					  int bHeight = bitmap.getHeight();

                          					  	int screenW = AppUtils.getInstance().getScreenWidth(MyActivityAboutUs.this);
                          					  	
                          					  	float scaledHeight = AppUtils.getInstance().getScaledHeight(bHeight, screenW, bWidth);

                          					  sImage.setImageBitmap(bitmap);
                          					  sImage.getLayoutParams().height = (int) scaledHeight;

                          				  } else
                          					  sImage.setVisibility(View.GONE);

                          			  }
                          		  }, 0, 0, null,
                          				  new Response.ErrorListener() {
                          			  @Override
                          			  public void onErrorResponse(VolleyError error) {

                          				  sImage.setVisibility(View.GONE);

                          			  }
                          		  });

                          RequestManager.getInstance(getApplicationContext()).addToRequestQueue(imgReq);
                                  
                                  sTitle.setText(processTitle);
                                  sDesc.setText(processDesc);
                                  
                                  // The item is only added after its fields parsed and its image
                                  // was queued.
                                  processContainer.addView(sView);

                                  }

                              } catch (Exception jsone) {

                              }                            

                              try {
                                  
                                  // The slider adapter builds its slides from the raw gallery
                                  // array.
                                  BannerSlideAdapter2 s_adapter = new BannerSlideAdapter2(MyActivityAboutUs.this, gallery);

                                  gallerySlider.setAdapter(s_adapter);

                                  // Selecting slide 0 is posted so it runs after the slider has
                                  // taken the new adapter.
                                  gallerySlider.post(new Runnable() {
                                      @Override
                                      public void run() {

                                          if (gallerySlider != null)
                                              gallerySlider.setSelectedSlide(0);

                                      }
                                  });

                                  gallerySlider.setOnSlideClickListener(new OnSlideClickListener() {
                                      @Override
                                      public void onSlideClick(int position) {

                                      }
                                  });

                              } catch (Exception je) {

                              }

                          } catch (Exception e) {
                          	// Reached when the body is not valid JSON or one of the three
                          	// top-level keys is missing.
                          	new AlertMessageDialog(MyActivityAboutUs.this, "", getString(R.string.unexpected_error), (byte) 0).show();
                          }

                      } else {
                        	new AlertMessageDialog(MyActivityAboutUs.this, "", getString(R.string.unknown_error), (byte) 0).show();	
                      }


                  } catch (Exception e) {
                  	
                      new AlertMessageDialog(MyActivityAboutUs.this, "", getString(R.string.unexpected_error), (byte) 0).show();

                  }

              }
          }, new Response.ErrorListener() {

          @Override
          public void onErrorResponse(VolleyError error) {
  				// Same guard as the success path, so no dialog opens over a finishing activity.
  				if (isFinishing()) return;
  				refreshLayout.setRefreshing(false);    			  
  				  hideLoading();

                  new AlertMessageDialog(MyActivityAboutUs.this, "", getString(R.string.request_timeout),
                          getString(R.string.retry), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {

                    	  // Retry repeats the fetch with the same URL; the loading overlay shows
                    	  // again because the refresh spinner was just cleared.
                    	  fetchAboutUs(AppConstants.values[0] + AppConstants.values[1] + AppConstants.values[5]);

                      }
               }, new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {

                          dialog.dismiss();
                          
                          // Unlike the no-network dialogs, cancelling here also calls
                          // handleCancel.
                          AppUtils.getInstance().handleCancel(MyActivityAboutUs.this);

                      }
              }).show();

          }
      }) {

          @Override
          protected Map<String, String> getParams() {
              Map<String, String> params = new HashMap<String, String>();

              // Both form parameters are built from the constants table and sent as the POST body.
              params.put(AppConstants.values[6], AppConstants.values[8]);
              params.put(AppConstants.values[7], AppConstants.values[64]);

              return params;
          }

          @Override
          public Map<String, String> getHeaders() {

              Map<String, String> headers = new HashMap<String, String>();
              // This header matches the form-encoded body that getParams produces.
              headers.put("Content-Type", "application/x-www-form-urlencoded");
              return headers;

          }

      };

		// The request goes on the queue held by the shared RequestManager.
		RequestManager.getInstance(this).addToRequestQueue(strReq);
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_my_about_us);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);	
		
	    getSupportActionBar().setTitle(getString(R.string.title_activity_my_about_us));
	    
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    
	    refreshLayout = (SwipeRefreshLayout)findViewById(R.id.refresh);
	    
	    processContainer = (LinearLayout)findViewById(R.id.linea_about_process);
		headerTitle = (TextView)findViewById(R.id.tv_about_us_header_title);
		headerDesc = (TextView)findViewById(R.id.tv_about_us_header_desc);
		galleryTitle = (TextView)findViewById(R.id.tv_about_gallery);
		headerImageAlt = (ImageView)findViewById(R.id.iv_about_us_header);
		// Both image fields are bound to the same view id.
		headerImage = (ImageView)findViewById(R.id.iv_about_us_header);		
	    gallerySlider = (Slider)findViewById(R.id.slider_about_gallery);
	    
		// Network is checked only here. The retry button in the dialog fetches again without
		// checking.
		if (AppUtils.getInstance().isNetworkAvailable(this)) {
			
			fetchAboutUs(AppConstants.values[0] + AppConstants.values[1] + AppConstants.values[5]);
			
		} else {

		     new AlertMessageDialog(this, "", getString(R.string.error_internet_message),
		              getString(R.string.retry), getString(R.string.cancel), new DialogInterface.OnClickListener() {
		      @Override
		      public void onClick(DialogInterface dialog, int which) {
	
		    	  fetchAboutUs(AppConstants.values[0] + AppConstants.values[1] + AppConstants.values[5]);
	
		      }
		}, new DialogInterface.OnClickListener() {
		      @Override
		      public void onClick(DialogInterface dialog, int which) {
	
		          // Cancel here only dismisses the dialog and leaves the screen empty.
		          dialog.dismiss();
	
		      }
		}).show();
			
		}
	    
	    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
	        @Override
	        public void onRefresh() {

	        	if (AppUtils.getInstance().isNetworkAvailable(MyActivityAboutUs.this)) {
	        		
	    			fetchAboutUs(AppConstants.values[0] + AppConstants.values[1] + AppConstants.values[5]);
	    			
	        	} else {

	        		// No fetch runs on this path, so the spinner has to be stopped here.
	        		refreshLayout.setRefreshing(false);
	    		     new AlertMessageDialog(MyActivityAboutUs.this, "", getString(R.string.error_internet_message),
	    		              getString(R.string.retry), getString(R.string.cancel), new DialogInterface.OnClickListener() {
	    		      @Override
	    		      public void onClick(DialogInterface dialog, int which) {
	    	
	    		    	  fetchAboutUs(AppConstants.values[0] + AppConstants.values[1] + AppConstants.values[5]);
	    	
	    		      }
	    		}, new DialogInterface.OnClickListener() {
	    		      @Override
	    		      public void onClick(DialogInterface dialog, int which) {
	    	
	    		          dialog.dismiss();
	    	
	    		      }
	    		}).show();
	    			
	        	}	        	

	        }
	    });		
	    
	}	
	
}
