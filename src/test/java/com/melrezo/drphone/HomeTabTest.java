/*
 * Tests the main screen's home tab against the server data. home() starts signed in and waits
 * until the top slide pager has an adapter and the spinner has stopped. Each test then edits the
 * server data under its lock and refreshes with pull(). The tests check section counts and texts,
 * where slides and section headers lead, that empty ad lists hide both ad pagers, each failure's
 * alert and what it clears, the retry after a timeout, and a reply arriving after the main screen
 * is destroyed.
 */
package com.melrezo.drphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.net.ServerSocket;

import ss.com.bannerslider.Slider;

/** The home tab's three-request chain, its links, headers, refresh and failures. */
public class HomeTabTest extends AppRun {
    /**
     * Set by home() and read by every helper below.
     */
    private MyActivityMain main;

    @Test
    public void homeTabFillsEverySectionAndFollowsSlidesAndHeaders() {
        home();
        Slider slider = main.findViewById(R.id.banner_slider);
        ImageView slide = (ImageView) slider.getChildAt(0);
        // The served images are 80x40, the placeholder 48x48.
        waitUntil("slide image", () -> slide.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) slide.getDrawable()).getBitmap().getWidth() == 80);
        assertEquals(3, count(R.id.recycler_home_services));
        assertEquals(2, count(R.id.recycler_home_news));
        assertEquals("How to keep your battery healthy", text(R.id.recycler_home_news, 0, R.id.tv_news_title));
        assertEquals(4, count(R.id.recycler_home_products));
        assertEquals("$55.00", text(R.id.recycler_home_products, 0, R.id.tv_product_price));
        assertEquals(2, main.topSlidePager.getAdapter().getCount());
        ViewPager ads = main.findViewById(R.id.pager_slide_top);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertEquals(1, ads.getAdapter().getCount());

        slide.performClick();
        MyActivityWebView web = next(MyActivityWebView.class);
        assertEquals("https://example.com/offer", shadowOf((WebView) web.findViewById(R.id.activity_main_webview)).getLastLoadedUrl());
        assertEquals("Screen replacement offer", web.getSupportActionBar().getTitle());
        // Slide 1 has no link.
        slider.setSelectedSlide(1);
        slide.performClick();
        assertFalse("a slide without a link opens nothing", opensScreen());

        ViewPager tabs = main.findViewById(R.id.pager_main);
        // Each pair is a section header and the pager_main tab its click selects: services 1, news
        // 3, products 2.
        int[][] headers = {{R.id.relative_home_service, 1}, {R.id.relative_home_news, 3}, {R.id.relative_home_product, 2}};
        for (int[] header : headers) {
            main.findViewById(header[0]).performClick();
            idle();
            assertEquals(header[1], tabs.getCurrentItem());
        }
    }

    @Test
    public void pullToRefreshShowsTheNewContentAndHidesEmptyAdPagers() throws Exception {
        home();
        synchronized (server.data()) {
            JSONObject files = server.data().getJSONObject("files");
            // The new lists hold one news item and one product, and removing a service leaves 2 of
            // the 3.
            files.getJSONObject("home").put("news", new JSONArray("[\"3\"]")).put("products", new JSONArray("[\"26\"]"));
            files.getJSONObject("advertisement").put("ads_top", new JSONArray()).put("ads_bottom", new JSONArray());
            files.getJSONArray("services").remove(2);
        }
        pull();
        assertEquals(View.GONE, main.topSlidePager.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.pager_slide_top).getVisibility());
        assertEquals(1, count(R.id.recycler_home_news));
        assertEquals("Our third shop is open", text(R.id.recycler_home_news, 0, R.id.tv_news_title));
        assertEquals("Lightning Cable 1m", text(R.id.recycler_home_products, 0, R.id.tv_home_product_title));
        assertEquals(2, count(R.id.recycler_home_services));
    }

    @Test
    public void failedRepliesShowTheirMessageAndClearTheirSections() throws Exception {
        home();
        JSONObject files = server.data().getJSONObject("files");
        // The home entry is kept so the later steps can restore it.
        Object home = files.get("home");
        synchronized (server.data()) {
            // Without home, the first request fails with unknown_error. Services keeps its 3 rows,
            // although 2 are now served, because the chain stops before the services request.
            files.remove("home");
            files.getJSONArray("services").remove(2);
        }
        pull();
        ok(alert(R.string.unknown_error));
        assertEquals(0, count(R.id.recycler_home_news));
        assertEquals(0, count(R.id.recycler_home_products));
        // -1 means the slider was emptied.
        assertEquals(-1, ((Slider) main.findViewById(R.id.banner_slider)).getSelectedSlide());
        assertEquals("the chain stopped before services", 3, count(R.id.recycler_home_services));

        synchronized (server.data()) {
            // A copy, so the saved home stays intact; a plain string in "slide" brings
            // unexpected_error.
            files.put("home", new JSONObject(home.toString()).put("slide", "broken"));
        }
        pull();
        ok(alert(R.string.unexpected_error));

        synchronized (server.data()) {
            files.put("home", home);
        }
        String shop = AppConstants.values[0];
        // The socket closes at the end of the block, so requests to its port fail and bring
        // request_timeout.
        try (ServerSocket closed = new ServerSocket(0)) {
            AppConstants.values[0] = "http://127.0.0.1:" + closed.getLocalPort();
        }
        pull();
        AlertDialog timeout = alert(R.string.request_timeout);
        // The address is restored before Retry is clicked, so the retried chain reaches the server
        // and news shows 2 items again.
        AppConstants.values[0] = shop;
        timeout.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("retried chain", () -> !refresh().isRefreshing() && count(R.id.recycler_home_news) == 2);
    }

    @Test
    public void repliesAfterTheMainScreenIsClosedAreDropped() throws Exception {
        home();
        RecyclerView news = main.findViewById(R.id.recycler_home_news);
        RecyclerView.Adapter<?> before = news.getAdapter();
        Object data = server.data();
        // The test holds the data lock for the whole step. Object.wait needs that monitor and
        // releases it for up to 10 ms per pass, while idle() delivers the home reply.
        synchronized (data) {
            pull(refresh());
            // The home reply goes through; the services request it sends waits for the lock.
            while (news.getAdapter() == before) {
                data.wait(10);
                idle();
            }
            // The main screen is taken through back, pause, stop and destroy before the lock is
            // released.
            main.onBackPressed();
            Instrumentation android = InstrumentationRegistry.getInstrumentation();
            android.callActivityOnPause(main);
            android.callActivityOnStop(main);
            android.callActivityOnDestroy(main);
        }
        long end = System.currentTimeMillis() + 1000;
        // One second for the services reply to reach the destroyed screen.
        waitUntil("the services reply", () -> System.currentTimeMillis() > end);
    }

    private void home() {
        main = startSignedIn();
        // The chain counts as done when the top slides have an adapter and the spinner has
        // stopped.
        waitUntil("home chain", () -> main.topSlidePager.getAdapter() != null && !refresh().isRefreshing());
        idle();
    }

    private SwipeRefreshLayout refresh() {
        return main.findViewById(R.id.refresh_home);
    }

    /** A pull to refresh, waited out. */
    private void pull() {
        pull(refresh());
        waitUntil("reload", () -> !refresh().isRefreshing());
        idle();
    }

    /**
     * idle() lets the button's click handler run before the test goes on.
     */
    private void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Counts adapter items, bound or not.
     */
    private int count(int list) {
        return ((RecyclerView) main.findViewById(list)).getAdapter().getItemCount();
    }

    private String text(int list, int row, int view) {
        View item = ((RecyclerView) main.findViewById(list)).findViewHolderForAdapterPosition(row).itemView;
        return ((TextView) item.findViewById(view)).getText().toString();
    }
}
