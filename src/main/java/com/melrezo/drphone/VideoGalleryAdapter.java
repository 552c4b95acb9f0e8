/*
 * Binds a JSON array of videos to RecyclerView rows, each with a title and a YouTube thumbnail.
 * Tapping a row opens MyActivityYoutubeDetail with that video's id. Thumbnail state lives in three
 * tags on the thumbnail view: an initialize state, the loader, and the video id. initThumbnail
 * sets the state to 2 and starts initialisation; its callbacks later change it to 1, or to 3 while
 * storing the loader. onBindViewHolder reads that state to decide whether to re-initialise, pass
 * the id to the stored loader, or leave the id for the callback to load.
 */
package com.melrezo.drphone;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Adapter custom for {@link RecyclerView}
 */
public final class VideoGalleryAdapter extends RecyclerView.Adapter {
    /**
     * Package-visible; the row click listener uses it to open the detail screen.
     */
    Context context;
    private JSONArray videos;

    public VideoGalleryAdapter(Context context, JSONArray videos) {
        this.context = context;
        this.videos = videos;
    }

    @Override
    public final int getItemCount() {
        return videos.length();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoGalleryAdapter.VideoViewHolder viewHolder = (VideoGalleryAdapter.VideoViewHolder) holder;
        // An exception such as a missing key is swallowed, leaving the row with whatever had
        // already been bound.
        try {
            final JSONObject video = videos.getJSONObject(position);
            // Appending "" turns the stored value into text, so a JSON null shows as "null".
            String videoTitle = video.get(AppConstants.values[27]) + "";
            viewHolder.titleView.setText(videoTitle);
            final String videoId = video.get(AppConstants.values[62]) + "";
            // Stored before the state is checked, so that while the state is still 2 the
            // initialisation callback finds this id when it completes.
            viewHolder.thumbnailView.setTag(R.id.videoid, videoId);
            // initThumbnail sets this tag when the holder is created, so it is present for every
            // holder this adapter makes.
            int tag = ((Integer) viewHolder.thumbnailView.getTag(R.id.initialize)).intValue();
            // State 1 re-initialises and state 3 hands the id to the stored loader. State 2 does
            // nothing here, because the id tag just set is read when initialisation finishes.
            if (tag == 1) {
                // A failed initialisation is retried on rebind; initThumbnail resets the video id
                // tag, so the id is set again for the loader to pick up.
                viewHolder.initThumbnail();
                viewHolder.thumbnailView.setTag(R.id.videoid, videoId);
            } else if (tag == 3) {
                ((YouTubeThumbnailLoader) viewHolder.thumbnailView.getTag(R.id.thumbnailloader)).a(videoId);
            }
            // The listener is replaced on every bind, so a recycled row opens the video it now
            // shows.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put(AppConstants.values[62], videoId);
                    AppUtils.openActivity(context, MyActivityYoutubeDetail.class, params);
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_video_gallery1, null);
        return new VideoViewHolder(v);
    }

    public static final class VideoViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout relativeLayout;
        private TextView titleView;
        public YouTubeThumbnailView thumbnailView;

        public VideoViewHolder(View view) {
            super(view);
            this.relativeLayout = (RelativeLayout) view.findViewById(R.id.relative_youtube);
            this.titleView = (TextView) view.findViewById(R.id.tv_video_title);
            this.thumbnailView = (YouTubeThumbnailView) this.itemView.findViewById(R.id.video_thumbnail_image_view);
            // Initialisation starts as soon as the holder is created, before any bind.
            this.initThumbnail();
        }

        public final void initThumbnail() {
            // Resets all three tags to state 2, no loader and an empty id, so an id from an
            // earlier bind is not loaded.
            this.thumbnailView.setTag(R.id.initialize, Integer.valueOf(2));
            this.thumbnailView.setTag(R.id.thumbnailloader, null);
            this.thumbnailView.setTag(R.id.videoid, "");
            YouTubeThumbnailView thumbnail = this.thumbnailView;
            YouTubeThumbnailView.a listener = new YouTubeThumbnailView.a() {
                @Override
                public void a(YouTubeThumbnailView view) {
                    // Setting state 1 makes the next bind call initThumbnail again.
                    view.setTag(R.id.initialize, Integer.valueOf(1));
                }

                @Override
                public void a(YouTubeThumbnailView youThumbnailView, YouTubeThumbnailLoader loader) {
                    // Recording state 3 and the loader lets later binds reuse it without
                    // re-initialising.
                    youThumbnailView.setTag(R.id.initialize, Integer.valueOf(3));
                    youThumbnailView.setTag(R.id.thumbnailloader, loader);
                    loader.a(new YouTubeThumbnailLoader.a() {
                    });
                    String videoId = (String) youThumbnailView.getTag(R.id.videoid);
                    // The id is still empty if no bind has happened since the reset; in that case
                    // nothing is loaded here.
                    if (videoId != null && !videoId.isEmpty()) {
                        loader.a(videoId);
                    }

                }
            };
            YouTubeThumbnailView.b initCallback = new YouTubeThumbnailView.b(thumbnail, listener);
            thumbnail.a = com.google.android.youtube.player.internal.b.a().a(thumbnail.getContext(), "YOUR_YOUTUBE_API_KEY", initCallback, initCallback);
            thumbnail.a.e();
        }
    }
}
