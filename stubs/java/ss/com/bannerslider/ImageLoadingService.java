/* Stand-in for the banner slider library's image-loading service: the app registers one through
 * Slider.a and each slide loads its image through it. */
package ss.com.bannerslider;

import android.widget.ImageView;

public interface ImageLoadingService {
    void loadImage(String url, ImageView imageView);
}
