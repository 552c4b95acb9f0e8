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
	public void a(final int p, ss.com.bannerslider.d.a viewHolder) {
		try {
			JSONObject item = this.items.getJSONObject(p);
			JSONObject image = item.getJSONObject(AppConstants.values[22]);
			AppUtils.getInstance();
			String imageUrl = AppUtils.getImageUrl(context, image);
			new StringBuilder().append(imageUrl);
			viewHolder.a(imageUrl);
		} catch (Exception ex) {
			new StringBuilder().append(ex.getMessage());
		}
		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new StringBuilder().append(p);
			}
		});
	}
}
