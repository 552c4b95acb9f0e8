/*
 * Loads and shows one promotion's title, date, description and image. The promotion id and a
 * member id come from the launching intent, and a second member id comes from the stored session.
 * onCreate posts the promotion id and intent member id. On a usable reply it fills the text views
 * and starts a separate image request that sizes the image to the screen width. When the intent's
 * notify flag is "0", it also posts a request marking the promotion as seen. A "1" reply to that
 * request sets AppConstants.dataChanged, the flag MyActivityNotificationType checks on resume to
 * reload its counts.
 */
package com.melrezo.drphone;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyActivityPromotionDetail extends MyActivityController {
    /**
     * Filled from the intent. promotionId and memberId go into the detail request, and notifyFlag
     * decides whether the seen request is sent.
     */
    String promotionId = "",memberId="",notifyFlag = "";

    TextView titleView,dateView,descView;

    ImageView imageView;


    /**
     * Comes from the stored session, separate from the intent's memberId. Both are posted by the
     * seen request.
     */
    String sessionMemberId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        /*get session*/
        String session = AppUtils.getPreference(MyActivityPromotionDetail.this, AppConstants.values[17]);
        // If no session is stored or it does not parse, sessionMemberId stays the empty string.
        try{
            JSONObject json = new JSONObject(session);
            sessionMemberId = ""+json.get(AppConstants.values[26]);
        }catch (Exception e){ }

        titleView = (TextView) findViewById(R.id.tv_promotion_detail_title);
        dateView = (TextView) findViewById(R.id.tv_promotion_detail_date);
        descView = (TextView) findViewById(R.id.tv_promotion_detail_desc);
        imageView = (ImageView) findViewById(R.id.iv_promotion_detail);

        /*get parameters*/
        HashMap<String,String> params = AppUtils.getIntentValues(getIntent());
        if(params != null){
            // Without the promotion key in the intent nothing is requested and the views stay
            // empty.
            if(params.get(AppConstants.values[88])!=null){
                /*set parameters*/
                try{
                    // The surrounding try only covers reading these values and queueing the
                    // request. The listeners run later, outside it.
                    this.promotionId = params.get(AppConstants.values[88]);
                    this.memberId = params.get(AppConstants.values[26]);
                    this.notifyFlag = params.get(AppConstants.values[92]);
                    /*start loading information*/
                    String url = AppConstants.values[0] + AppConstants.values[1] + AppConstants.values[85];
                    // Shown before queueing. Both listeners call hideLoading on every path.
                    showLoading();
                    StringRequest sr = new StringRequest(com.android.volley.Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            hideLoading();
                            AlertMessageDialog msg;
                            // There are three outcomes. An empty body shows an unknown-error
                            // dialog. "-1" shows an error dialog whose OK closes the screen.
                            // Anything else is parsed as JSON.
                            if (response.length() > 0) {
                                /*response handler*/
                                if (!response.equals("-1")) {
                                    try {
                                        JSONObject json = new JSONObject(response);

                                        // The image value must be a JSON object, which
                                        // AppUtils.getImageUrl turns into the URL. A missing key
                                        // at any of these four reads jumps to the catch before any
                                        // text is set.
                                        JSONObject image = json.getJSONObject(AppConstants.values[22]);
                                        final String notifyTitle = "" + json.get(AppConstants.values[27]);
                                        final String notifyDate = "" + json.get(AppConstants.values[51]);
                                        final String notifyDesc = "" + json.get(AppConstants.values[31]);

                                        String bgUrl = AppUtils.getImageUrl(MyActivityPromotionDetail.this,image);
                                        // Passing 0 for both maximum dimensions makes Volley
                                        // decode the image without downscaling.
                                        ImageRequest request = new ImageRequest(bgUrl,
                                                new com.android.volley.Response.Listener<Bitmap>() {
                                                    @Override
                                                    public void onResponse(Bitmap bitmap) {
                                                        if(bitmap != null){
                                                            imageView.setVisibility(View.VISIBLE);
                                                            /*process img*/
                                                            int orgWidth = bitmap.getWidth();
                                                            int orgHeight = bitmap.getHeight();

                                                            int tmpWidth = AppUtils.getScreenWidth(MyActivityPromotionDetail.this);
                                                            // AppUtils.getScaledHeight gets the original height,
                                                            // the screen width and the original width. The float
                                                            // result is truncated to int when it becomes the
                                                            // view's height.
                                                            float tmpHeight = AppUtils.getScaledHeight(orgHeight,tmpWidth,orgWidth);

                                                            imageView.setImageBitmap(bitmap);
                                                            // Only the height is set here, so the width comes
                                                            // from the layout.
                                                            imageView.getLayoutParams().height = (int) tmpHeight;
                                                        }
                                                        else{
                                                            imageView.setVisibility(View.GONE);
                                                        }
                                                    }
                                                }, 0, 0, null,
                                                new com.android.volley.Response.ErrorListener() {
                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        // A failed image load hides the view instead of
                                                        // leaving an empty frame.
                                                        imageView.setVisibility(View.GONE);
                                                    }
                                                });
                                        /*request background img*/
                                        RequestManager.getInstance(getApplicationContext()).addToRequestQueue(request);

                                        /*set ui*/
                                        titleView.setText(notifyTitle);
                                        // The texts are set right after queueing the image, so
                                        // they show before the image arrives.
                                        dateView.setText(notifyDate);
                                        descView.setText(notifyDesc);

                                    }catch (Exception e){
                                        // A parse failure shows this dialog without closing the
                                        // screen, and the seen request below still runs if the
                                        // flag is "0".
                                        msg = new AlertMessageDialog(MyActivityPromotionDetail.this, "", getString(R.string.unexpected_error), (byte) 0);
                                        msg.show();
                                    }


                                    /*if by notification then set is seen*/
                                    if(notifyFlag.equals("0")) {
                                        // Held in a local so the nested listeners can use the
                                        // activity. The seen request runs only after a non-empty
                                        // reply other than "-1".
                                        final MyActivityPromotionDetail activity = MyActivityPromotionDetail.this;
                                        String notifyUrl = AppConstants.values[0] + AppConstants.values[1] + AppConstants.values[93];
                                        StringRequest sr = new StringRequest(com.android.volley.Request.Method.POST, notifyUrl, new com.android.volley.Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                // Only a body of exactly "1" sets the flag. Any
                                                // other reply leaves it unchanged.
                                                if (response.equals("1")) {
                                                    AppConstants.dataChanged = true;
                                                }
                                            }
                                        }, new com.android.volley.Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                AlertMessageDialog msg = new AlertMessageDialog(activity, "", getString(R.string.request_timeout), (byte) 0);
                                            }
                                        }) {
                                            @Override
                                            protected Map<String, String> getParams() {
                                                // Uses the same first field and member key as the
                                                // detail request, but fills the member key with the
                                                // session id. The intent's memberId goes under its
                                                // own key, next to the promotion id.
                                                Map<String, String> params = new HashMap<String, String>();
                                                params.put(AppConstants.values[6], AppConstants.values[8]);
                                                params.put(AppConstants.values[26], sessionMemberId);
                                                params.put(AppConstants.values[46], promotionId);
                                                params.put(AppConstants.values[94], memberId);
                                                return params;
                                            }
                                        };
                                        RequestManager.getInstance(activity).addToRequestQueue(sr);
                                    }
                                } else {
                                    // Pressing OK closes the screen, since nothing can be shown
                                    // for this promotion.
                                    msg = new AlertMessageDialog(MyActivityPromotionDetail.this, "", getString(R.string.unexpected_error), getString(R.string.ok),null, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            AppUtils.closeActivity(MyActivityPromotionDetail.this);
                                        }
                                    },null);
                                    msg.show();
                                }
                            }
                            else{
                                msg = new AlertMessageDialog(MyActivityPromotionDetail.this, "", getString(R.string.unknown_error), (byte) 0);
                                msg.show();
                            }
                            /*hide loading*/
                            hideLoading();
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network error shows a timeout dialog. Unlike the product screen,
                            // there is no retry, and the screen stays open.
                            AlertMessageDialog msg = new AlertMessageDialog(MyActivityPromotionDetail.this, "", getString(R.string.request_timeout), (byte) 0);
                            msg.show();
                            hideLoading();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put(AppConstants.values[6], AppConstants.values[8]);
                            // The intent's memberId, not the session one.
                            params.put(AppConstants.values[26], memberId);
                            params.put(AppConstants.values[46], promotionId);
                            return params;
                        }
                    };
                    RequestManager.getInstance(this).addToRequestQueue(sr);
                }catch (Exception e){ }
            }
        }
    }
}
