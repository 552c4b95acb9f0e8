/*
 * Tests the video gallery and about-us screens, both opened from rows of the main screen's menu
 * tab. The gallery test checks the row titles, that each bound thumbnail loads the id for its
 * position, and that a tapped row plays its video. The about-us tests check the header, the
 * process rows and the gallery slider, a refresh, an offline refresh, and the alerts for a
 * malformed reply and a missing one.
 */
package com.melrezo.drphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayerView;
import com.google.android.youtube.player.YouTubeThumbnailView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import ss.com.bannerslider.Slider;

public class GalleryAboutTest extends AppRun {
    /**
     * Video ids in list order: the adapter position is the index.
     */
    private static final String[] VIDEOS = {"M7lc1UVf-VE", "aqz-KE-bpKQ", "ScMzIvxBSi4"};

    /**
     * The menu row is scrolled to first, because a row outside the bound ones has no view holder
     * to click.
     */
    private <T extends Activity> T openMenuRow(int row, Class<T> screen) {
        MyActivityMain main = startSignedIn();
        main.showTab(4);
        RecyclerView menu = main.findViewById(R.id.recycler_main_menu);
        menu.scrollToPosition(row);
        waitUntil("menu rows", () -> menu.findViewHolderForAdapterPosition(row) != null);
        menu.findViewHolderForAdapterPosition(row).itemView.performClick();
        return next(screen);
    }

    private static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    @Test
    public void videoGalleryListsVideosAndPlaysTappedOne() {
        MyActivityVideoGallery screen = openMenuRow(2, MyActivityVideoGallery.class);
        RecyclerView list = screen.findViewById(R.id.recycler_video_gallery);
        // The adapter is null until the gallery reply arrives.
        waitUntil("three videos", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        idle();
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        assertEquals("Inside our workshop", text(row.itemView, R.id.tv_video_title));
        // Only bound children are checked, and each thumbnail must be loading the id at its own
        // adapter position.
        for (int i = 0; i < list.getChildCount(); i++) {
            YouTubeThumbnailView thumbnail = list.getChildAt(i).findViewById(R.id.video_thumbnail_image_view);
            String id = VIDEOS[list.getChildAdapterPosition(list.getChildAt(i))];
            waitUntil("thumbnail " + id, () -> thumbnail.getLoader() != null && id.equals(thumbnail.getLoader().getVideoId()));
        }

        // Row 1 was clicked, so the player must load VIDEOS[1].
        row.itemView.performClick();
        MyActivityYoutubeDetail video = next(MyActivityYoutubeDetail.class);
        YouTubePlayerView player = video.findViewById(R.id.youtube_player_view);
        waitUntil("player", () -> player.getPlayer() != null);
        assertEquals(VIDEOS[1], player.getPlayer().getLoadedVideoId());
    }

    @Test
    public void aboutUsShowsHeaderProcessAndGalleryAndRefreshes() {
        MyActivityAboutUs screen = openMenuRow(4, MyActivityAboutUs.class);
        View root = screen.getWindow().getDecorView();
        waitForText(root.findViewById(R.id.tv_about_us_header_title), "About our shop");
        assertEquals("Phone repairs in Phnom Penh since 2012: screens, batteries, cameras and boards.",
                text(root, R.id.tv_about_us_header_desc));
        // The header counts as loaded once its drawable is a BitmapDrawable.
        waitUntil("header image", () -> screen.headerImage.getDrawable() instanceof BitmapDrawable);
        LinearLayout process = screen.findViewById(R.id.linea_about_process);
        assertEquals(3, process.getChildCount());
        assertEquals("2. Repair", text(process.getChildAt(1), R.id.tv_item_about_process_title));
        assertEquals("A technician repairs it with tested parts.", text(process.getChildAt(1), R.id.tv_item_about_process_desc));
        Slider gallery = screen.gallerySlider;
        // The gallery is ready when slide 0 is selected and its image is a loaded bitmap.
        waitUntil("gallery image", () -> gallery.getSelectedSlide() == 0
                && ((ImageView) gallery.getChildAt(0)).getDrawable() instanceof BitmapDrawable);

        SwipeRefreshLayout refresh = screen.findViewById(R.id.refresh);
        pull(refresh);
        waitUntil("refresh done", () -> !refresh.isRefreshing());
        // Three rows after the refresh as before, so the refresh replaces the process rows and
        // does not append to them.
        assertEquals(3, process.getChildCount());
    }

    @Test
    public void aboutUsOfflineRefreshCancelStopsSpinner() {
        MyActivityAboutUs screen = openMenuRow(4, MyActivityAboutUs.class);
        waitForText(screen.findViewById(R.id.tv_about_us_header_title), "About our shop");
        // A null active network reads as offline, so the refresh brings the internet alert. Its
        // negative button must also stop the spinner.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SwipeRefreshLayout refresh = screen.findViewById(R.id.refresh);
        pull(refresh);
        alert(R.string.error_internet_message).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void aboutUsErrorReplies() throws JSONException {
        // files is kept outside the lock so that the second edit changes the same object.
        JSONObject files;
        synchronized (server.data()) {
            files = server.data().getJSONObject("files");
            // An empty about_us object is a reply without its fields, and it brings
            // unexpected_error. Removing the entry later brings unknown_error on refresh instead.
            files.put("about-us", new JSONObject().put("about_us", new JSONObject()));
        }
        MyActivityAboutUs screen = openMenuRow(4, MyActivityAboutUs.class);
        alert(R.string.unexpected_error).dismiss();
        synchronized (server.data()) {
            files.remove("about-us");
        }
        SwipeRefreshLayout refresh = screen.findViewById(R.id.refresh);
        pull(refresh);
        alert(R.string.unknown_error);
        assertFalse(refresh.isRefreshing());
    }
}
