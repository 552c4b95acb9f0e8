/*
 * Binds banner slides to entries of a JSON array: the slide count is the array length, and each
 * position's item yields an image object that AppUtils.getImageUrl turns into a URL for the view
 * holder.
 */
package com.melrezo.drphone;

import android.content.Context;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BannerSlideAdapter extends ss.com.bannerslider.a.b {

	private Context context;

	private JSONArray items;

	BannerSlideAdapter() {
	}

	BannerSlideAdapter(Context context, JSONArray items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int a() {
		return items.length();
	}

	@Override
	public void a(final int position, ss.com.bannerslider.d.a viewHolder) {
		try {
			JSONObject item = this.items.getJSONObject(position);
			// A missing key or bad index throws, and the catch skips the image, but the click
			// listener below is still attached.
			JSONObject image = item.getJSONObject(AppConstants.values[22]);
			String imageUrl = AppUtils.getImageUrl(context, image);
			viewHolder.a(imageUrl);
		} catch (Exception ex) {
		}
		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
}
