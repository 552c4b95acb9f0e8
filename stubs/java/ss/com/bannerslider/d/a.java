/* Stand-in for the banner slider library's slide view holder: a(url) loads the slide's image
 * through the service registered with Slider.a. */
package ss.com.bannerslider.d;

import android.view.View;
import android.widget.ImageView;

import ss.com.bannerslider.ImageLoadingService;
import ss.com.bannerslider.Slider;

public class a {
    public final View itemView;

    public a(View itemView) {
        this.itemView = itemView;
    }

    public void a(String url) {
        ImageLoadingService service = Slider.imageLoadingService();
        if (service != null) {
            service.loadImage(url, (ImageView) itemView);
        }
    }
}
