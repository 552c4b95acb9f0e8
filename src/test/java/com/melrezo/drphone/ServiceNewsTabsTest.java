/*
 * Robolectric tests cover the services, products and news tabs of the main screen and the service
 * and news detail screens. They check list contents, images, shares, embedded YouTube players,
 * failed replies, pull-to-refresh and image binding while rows are recycled. Several tests first
 * edit the "files" section of the server data under its lock, removing or adding items before the
 * screen loads. The list field is the recycler of the tab under test: open() and the tab-switching
 * tests set it, and the row, refreshed and scrollThrough helpers read it. An image counts as
 * served only when its bitmap width is 80.
 */
package com.melrezo.drphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/** The services and news tabs and their detail screens. */
public class ServiceNewsTabsTest extends AppRun {
    /**
     * Stays null until open() or a tab switch sets it, so it must be set before row, refreshed or
     * scrollThrough run.
     */
    private RecyclerView list;

    @Test
    public void serviceOpensItsDetailWithSlidesAndVideo() {
        // The services list loads three rows: row 0 has a video and row 1 has none.
        open(R.id.tab_services, R.id.recycler_main_service, 3);
        row(0).performClick();
        MyActivityServiceDetail detail = next(MyActivityServiceDetail.class);
        assertEquals("Screen replacement", text(detail.findViewById(R.id.tv_service_detail_title)));
        assertEquals("Cracked or dead screens replaced in about an hour.", text(detail.findViewById(R.id.tv_service_detail_desc)));
        served(((ViewGroup) detail.findViewById(R.id.slider_service_detail)).getChildAt(0));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.relative_youtube).getVisibility());
        // When there is no video, the layout is hidden and the player fragment never gets a
        // player.
        assertEquals("M7lc1UVf-VE", player(detail, R.id.youtube_view_service, true).getPlayer().getCuedVideoId());

        row(1).performClick();
        MyActivityServiceDetail noVideo = next(MyActivityServiceDetail.class);
        assertEquals("Battery replacement", text(noVideo.findViewById(R.id.tv_service_detail_title)));
        assertEquals(View.GONE, noVideo.findViewById(R.id.relative_youtube).getVisibility());
        assertNull(player(noVideo, R.id.youtube_view_service, false).getPlayer());
    }

    @Test
    public void failedServicesReplyShowsItsMessageAndNoRows() throws Exception {
        synchronized (server.data()) {
            // With the services file gone, the load fails: the unknown-error alert shows, and the
            // adapter is still set but holds no rows.
            server.data().getJSONObject("files").remove("services");
        }
        MyActivityMain main = startSignedIn();
        // Tab 1 is the services tab here, reached without a click.
        main.showTab(1);
        alert(R.string.unknown_error);
        RecyclerView services = main.findViewById(R.id.recycler_main_service);
        waitUntil("services answered", () -> services.getAdapter() != null);
        assertEquals(0, services.getAdapter().getItemCount());
    }

    @Test
    public void newsRowSharesAndOpensItsDetail() {
        open(R.id.tab_news, R.id.recycler_main_news, 3);
        View first = row(0);
        assertEquals("2024-05-12", text(first.findViewById(R.id.tv_main_news_date)));
        assertEquals("How to keep your battery healthy", text(first.findViewById(R.id.tv_main_news_desc)));
        served(first.findViewById(R.id.iv_main_news));
        // The share button on the row and the one on the detail screen must send the same text.
        first.findViewById(R.id.iv_main_share).performClick();
        assertShared();

        first.performClick();
        MyActivityNewsDetail detail = next(MyActivityNewsDetail.class);
        assertEquals("How to keep your battery healthy", text(detail.findViewById(R.id.tv_news_detail_title)));
        assertEquals("2024-05-12", text(detail.findViewById(R.id.tv_news_detail_date)));
        served(detail.bannerImage);
        ViewGroup items = detail.findViewById(R.id.linea_news_details);
        // The detail builds one child per content item, and the second one carries its own text
        // and served image.
        assertEquals(2, items.getChildCount());
        assertEquals("Heat is the worst enemy of a battery: do not charge under a pillow.",
                text(items.getChildAt(1).findViewById(R.id.tv_item_news_details)));
        served(items.getChildAt(1).findViewById(R.id.iv_item_news_detail));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.relative_youtube).getVisibility());
        assertEquals("M7lc1UVf-VE", player(detail, R.id.youtube_view_news, true).getPlayer().getCuedVideoId());
        detail.findViewById(R.id.iv_news_detail_share).performClick();
        assertShared();
    }

    @Test
    public void newsWithoutVideoOrItemTextHidesThem() {
        open(R.id.tab_news, R.id.recycler_main_news, 3);
        row(1).performClick();
        MyActivityNewsDetail noVideo = next(MyActivityNewsDetail.class);
        assertEquals(View.GONE, noVideo.findViewById(R.id.relative_youtube).getVisibility());
        row(2).performClick();
        MyActivityNewsDetail noText = next(MyActivityNewsDetail.class);
        ViewGroup items = noText.findViewById(R.id.linea_news_details);
        // In the third news item, the first content entry shows its text and the second hides it,
        // while a video is still cued.
        assertEquals(View.VISIBLE, items.getChildAt(0).findViewById(R.id.tv_item_news_details).getVisibility());
        assertEquals(View.GONE, items.getChildAt(1).findViewById(R.id.tv_item_news_details).getVisibility());
        assertEquals("aqz-KE-bpKQ", player(noText, R.id.youtube_view_news, true).getPlayer().getCuedVideoId());
    }

    @Test
    public void newsItemWithoutTextKeepsItsImage() throws Exception {
        synchronized (server.data()) {
            // Removing desc from the second content entry of the third news item leaves an entry
            // with only an image. It must still produce a row whose image loads.
            server.data().getJSONObject("files").getJSONArray("news").getJSONObject(2)
                    .getJSONArray("content").getJSONObject(1).remove("desc");
        }
        open(R.id.tab_news, R.id.recycler_main_news, 3);
        row(2).performClick();
        ViewGroup items = next(MyActivityNewsDetail.class).findViewById(R.id.linea_news_details);
        assertEquals(2, items.getChildCount());
        assertEquals(View.GONE, items.getChildAt(1).findViewById(R.id.tv_item_news_details).getVisibility());
        served(items.getChildAt(1).findViewById(R.id.iv_item_news_detail));
    }

    @Test
    public void failedNewsReplyShowsTheNoContentText() throws Exception {
        synchronized (server.data()) {
            server.data().getJSONObject("files").remove("news");
        }
        // With the news file removed, the list holds 0 rows and the no-content text shows.
        MyActivityMain main = open(R.id.tab_news, R.id.recycler_main_news, 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_no_content).getVisibility());
    }

    @Test
    public void pullToRefreshShowsEachTabsNewList() throws Exception {
        // The first item of services, news and product types is removed after the services list
        // has loaded. Each refreshed call then expects the old count of 3 and, after the pull, 2.
        MyActivityMain main = open(R.id.tab_services, R.id.recycler_main_service, 3);
        synchronized (server.data()) {
            JSONObject files = server.data().getJSONObject("files");
            files.getJSONArray("services").remove(0);
            files.getJSONArray("news").remove(0);
            files.getJSONObject("products-types").getJSONArray("types").remove(0);
        }
        refreshed(main, R.id.refresh_main_service, 2);
        main.findViewById(R.id.tab_products).performClick();
        // list is pointed at each tab's recycler before refreshed reads it.
        list = main.findViewById(R.id.recycler_main_product);
        refreshed(main, R.id.refresh_product_type, 2);
        main.findViewById(R.id.tab_news).performClick();
        list = main.findViewById(R.id.recycler_main_news);
        refreshed(main, R.id.refresh_news, 2);
    }

    @Test
    public void rowsScrolledIntoViewShowOnlyTheirOwnImage() throws Exception {
        synchronized (server.data()) {
            JSONObject files = server.data().getJSONObject("files");
            for (String name : new String[] {"services", "news"}) {
                for (int i = 0; i < 21; i++) {
                    // Each list grows from 3 to 24 items by copying items 0, 1 and 2 in turn; for
                    // example, i = 4 copies item 1. Going through toString and a new JSONObject
                    // makes each appended item a separate object.
                    files.getJSONArray(name).put(new JSONObject(files.getJSONArray(name).get(i % 3).toString()));
                }
            }
        }
        // 24 rows are more than fit on screen, so scrolling recycles row holders.
        MyActivityMain main = open(R.id.tab_services, R.id.recycler_main_service, 24);
        scrollThrough(R.id.iv_main_service);
        main.findViewById(R.id.tab_news).performClick();
        list = main.findViewById(R.id.recycler_main_news);
        waitUntil("news rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 24);
        scrollThrough(R.id.iv_main_news);
    }

    /** Scrolls to the end with no reply let in: a row bound to another item shows no image yet, then its own. */
    private void scrollThrough(int image) {
        // Row 0's image loads first, so a holder that moves away from it starts out showing a
        // served image.
        served(row(0).findViewById(image));
        Map<RecyclerView.ViewHolder, Integer> seen = new HashMap<>();
        do {
            // No idle() runs inside the loop, so replies are not let in while scrolling. A holder
            // that was just rebound must not still show its old image.
            list.scrollBy(0, 50);
            for (int i = 0; i < list.getChildCount(); i++) {
                RecyclerView.ViewHolder row = list.getChildViewHolder(list.getChildAt(i));
                // The map records each holder's last position. For example, a holder seen at 0 and
                // now at 9 was rebound, so its image must not be 80 pixels wide.
                Integer before = seen.put(row, row.getAdapterPosition());
                assertFalse("row " + before + " bound to " + row.getAdapterPosition() + " keeps its image",
                        before != null && before != row.getAdapterPosition() && isServed(row.itemView.findViewById(image)));
            }
        } while (list.canScrollVertically(1));
        // At the end, each visible row must get its own served image once replies are let in.
        for (int i = 0; i < list.getChildCount(); i++) {
            served(list.getChildAt(i).findViewById(image));
        }
    }

    private void refreshed(MyActivityMain main, int layout, int rows) {
        // Waits for the list as first loaded, one row longer than the edited data, then pulls and
        // waits for the shortened list. For example, 3 rows before the pull and 2 after.
        waitUntil("first load", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows + 1);
        pull(main.findViewById(layout));
        waitUntil("new list", () -> list.getAdapter().getItemCount() == rows);
    }

    /**
     * Starts signed in, switches tabs by clicking and waits for the exact row count. A failed load
     * is expected to give 0.
     */
    private MyActivityMain open(int tab, int recycler, int rows) {
        MyActivityMain main = startSignedIn();
        main.findViewById(tab).performClick();
        list = main.findViewById(recycler);
        waitUntil("rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return main;
    }

    private View row(int position) {
        // Scrolling first makes sure a holder exists for the position, since only laid-out rows
        // have one.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits for a served image (80x40; the placeholder is 48x48). */
    private void served(View image) {
        waitUntil("image", () -> isServed(image));
    }

    private static boolean isServed(View image) {
        // Anything other than a BitmapDrawable, or a bitmap of another width such as the
        // placeholder, counts as not served.
        return ((ImageView) image).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap().getWidth() == 80;
    }

    private YouTubePlayerSupportFragment player(FragmentActivity screen, int id, boolean started) {
        // idle() lets the fragment start. When started is false no wait happens, and the returned
        // fragment's player may be null.
        YouTubePlayerSupportFragment video = (YouTubePlayerSupportFragment) screen.getSupportFragmentManager().findFragmentById(id);
        idle();
        waitUntil("player", () -> !started || video.getPlayer() != null);
        return video;
    }

    private void assertShared() {
        // Reads and consumes the next started activity. It must be a chooser wrapping a plain-text
        // send of the news title and its link on two lines.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("How to keep your battery healthy\nhttps://example.com/news/1", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
