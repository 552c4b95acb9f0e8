/*
 * Supplies promotion banners from a JSON array: a() returns the array length, and a(position,
 * slide) builds that entry's image URL with AppUtils.getImageUrl and passes it to slide; a bad
 * entry leaves the slide untouched.
 */
package com.melrezo.drphone;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PromotionBannerAdapter extends ss.com.bannerslider.a.b {

    private Context context;
    private JSONArray banners;

    PromotionBannerAdapter(Context context, JSONArray banners) {
        this.context = context;
        this.banners = banners;
    }

    @Override
    public int a() {
        return banners.length();
    }

    @Override
    public void a(int position, ss.com.bannerslider.d.a slide) {
        try {

            JSONObject root = banners.getJSONObject(position);
            String url = AppUtils.getInstance().getImageUrl (context, root);

            slide.a(url);

        }catch (Exception e)
        {
        }

    }
}
