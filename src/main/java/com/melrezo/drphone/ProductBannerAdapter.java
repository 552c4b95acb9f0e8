/*
 * Feeds product banners from a JSON array and sizes the product detail slider to fit them. Each
 * position's URL comes from AppUtils.getBannerImageUrl, and the bitmap is fetched at full decoded
 * size (0, 0 limits) through RequestManager. Only when the bitmap arrives is the URL handed to the
 * slide. The context must be a MyActivityProductDetail, because the response handler casts it to
 * reach its slider.
 */
package com.melrezo.drphone;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProductBannerAdapter extends ss.com.bannerslider.a.b {

    Context context;
    private JSONArray banners;

    ProductBannerAdapter(Context context, JSONArray banners) {
        this.context = context;
        this.banners = banners;
    }

    @Override
    public int a() {
        return banners.length();
    }

    @Override
    public void a(int position, final ss.com.bannerslider.d.a slider) {


        try {

            JSONObject root = banners.getJSONObject(position);
            final String url = AppUtils.getInstance().getBannerImageUrl(context, root);

            ImageRequest imageRequest = new ImageRequest(url,

                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {


                            // A null bitmap, or a failed request whose listener is empty, leaves
                            // this banner unset.
                            if (response != null) {
                                int originalWidth = response.getWidth();
                                int originalHeight = response.getHeight();

                                int newWidth = AppUtils.getInstance().getScreenWidth(context);
                                float newHeight = AppUtils.getInstance().getScaledHeight(originalHeight, newWidth, originalWidth);


                                // Every banner that loads rewrites the slider height, so the last
                                // one to arrive sets it.
                                slider.a(url);
                                ((MyActivityProductDetail) context).slider.getLayoutParams().height = (int) newHeight;
                            }
                        }

                    }, 0, 0, null,
                    new Response.ErrorListener() {
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
            RequestManager.getInstance(context).addToRequestQueue(imageRequest);


        }catch (Exception e)
        {
        }
    }
}
