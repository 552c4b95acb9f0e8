// Stand-in for the YouTube Android Player API's thumbnail view (the real library is not
// available). Its public field `a` holds the connection; on success it gets a
// YouTubeThumbnailLoader, readable with getLoader().
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.google.android.youtube.player.internal.ThumbnailConnection;

public class YouTubeThumbnailView extends ImageView {

    /** Initialisation listener: a(view) on failure, a(view, loader) on success. */
    public interface a {
        void a(YouTubeThumbnailView view);

        void a(YouTubeThumbnailView view, YouTubeThumbnailLoader loader);
    }

    /** Connection callbacks that report to a view's listener. */
    public static final class b implements ThumbnailConnection.Callbacks, ThumbnailConnection.FailureListener {
        private final YouTubeThumbnailView view;
        private final YouTubeThumbnailView.a listener;

        public b(YouTubeThumbnailView view, YouTubeThumbnailView.a listener) {
            if (view == null || listener == null) {
                throw new NullPointerException("view and listener cannot be null");
            }
            this.view = view;
            this.listener = listener;
        }

        @Override
        public void onConnected() {
            YouTubeThumbnailLoader loader = new YouTubeThumbnailLoader(view);
            view.loader = loader;
            listener.a(view, loader);
        }

        @Override
        public void onConnectionFailed() {
            listener.a(view);
        }
    }

    public ThumbnailConnection a;

    private YouTubeThumbnailLoader loader;

    public YouTubeThumbnailView(Context context) {
        super(context);
    }

    public YouTubeThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YouTubeThumbnailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Test hook: the loader handed to the last successful initialisation, or null. */
    public YouTubeThumbnailLoader getLoader() {
        return loader;
    }
}
