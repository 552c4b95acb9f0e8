/*
 * Feeds a JSON array of banner objects to the type it extends: a() returns the array length, and
 * a(position, holder) builds that entry's image URL with AppUtils.getImageUrl and passes it to the
 * holder; a bad entry leaves the holder unset.
 */
package com.melrezo.drphone;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BannerSlideAdapter2 extends ss.com.bannerslider.a.b {

    private Context context;
    private JSONArray banners;

    BannerSlideAdapter2(Context context, JSONArray banners) {
        this.context = context;
        this.banners = banners;
    }

    @Override
    public int a() {
        return banners.length();
    }

    @Override
    public void a(int position, ss.com.bannerslider.d.a viewHolder) {

        try {

            JSONObject root = banners.getJSONObject(position);
            String url = AppUtils.getInstance().getImageUrl (context, root);

            viewHolder.a(url);

        }catch (Exception e)
        {
        }


    }
}
