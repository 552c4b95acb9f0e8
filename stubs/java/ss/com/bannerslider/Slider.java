/* Stand-in for the banner slider library's Slider view: it shows the selected slide's image through
 * the registered ImageLoadingService and reports a tap with the slide's position. */
package ss.com.bannerslider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ss.com.bannerslider.event.OnSlideClickListener;

public class Slider extends FrameLayout {

    private static ImageLoadingService imageLoadingService;

    private ss.com.bannerslider.a.b adapter;
    private ss.com.bannerslider.b.b clickListener;
    private OnSlideClickListener slideClickListener;
    private final ss.com.bannerslider.d.a holder;
    private int selected = -1;

    public Slider(Context context) {
        this(context, null);
    }

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Builds one ImageView as the only slide view, so this stub shows just the selected slide,
        // unlike the library's Slider, which lays out all the adapter's slides in a scrolling
        // list.
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        holder = new ss.com.bannerslider.d.a(imageView);
    }

    /** Registers the service every slider loads its images with. */
    public static void a(ImageLoadingService service) {
        imageLoadingService = service;
    }

    public static ImageLoadingService imageLoadingService() {
        return imageLoadingService;
    }

    public void setAdapter(ss.com.bannerslider.a.b adapter) {
        this.adapter = adapter;
        selected = -1;
        ((ImageView) holder.itemView).setImageDrawable(null);
    }

    public void setSelectedSlide(int position) {
        if (adapter == null || position < 0 || position >= adapter.a()) {
            return;
        }
        selected = position;
        adapter.a(position, holder);
        holder.itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.a(selected);
                }
                if (slideClickListener != null) {
                    slideClickListener.onSlideClick(selected);
                }
            }
        });
    }

    public int getSelectedSlide() {
        return selected;
    }

    public void setOnSlideClickListener(ss.com.bannerslider.b.b listener) {
        clickListener = listener;
    }

    public void setOnSlideClickListener(OnSlideClickListener listener) {
        slideClickListener = listener;
    }
}
