/*
 * Connects the banner slider's image hook to AppUtils.loadImage, so slider images get the same
 * placeholder, cancellation and Volley queue as other images.
 */
package com.melrezo.drphone;

import android.content.Context;
import android.widget.ImageView;

import ss.com.bannerslider.ImageLoadingService;

/**
 * Loads the banner slider's images through Volley.
 */
public final class ImageLoader implements ImageLoadingService {

    private Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    @Override
    public void loadImage(String url, ImageView imageView) {
        AppUtils.loadImage(context, url, imageView);
    }
}
