/*
 * Pager adapter that creates one centre-cropped ImageView per slide, loads the density-matched URL
 * from the slide's image object into it, and uses the view itself as the page key.
 */
package com.melrezo.drphone;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.json.JSONArray;

/**
 * Pages of slide images, one per entry of the slides array.
 */
public final class SlideAdapter extends PagerAdapter {

    private Context context;
    private JSONArray slides;

    SlideAdapter(Context context, JSONArray slides) {
        this.context = context;
        this.slides = slides;
    }

    @Override
    public int getCount() {
        return slides.length();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        try {
            // A missing image object or size key throws; the catch then shows the loading image,
            // so the page still appears.
            String url = AppUtils.getImageUrl(context, slides.getJSONObject(position).getJSONObject(AppConstants.values[22]));
            AppUtils.loadImage(context, url, imageView);
        } catch (Exception e) {
            imageView.setImageResource(R.drawable.image_loading);
        }
        // The view must be in the container before it is returned, and destroyItem removes that
        // same object.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
