/*
 * Walks from the main screen's products tab into the spare-parts grid and on to product details,
 * checking paging, the brand and category filters, refresh and failure handling against the test
 * server's "products" array. openParts leaves the parts activity and its grid in two fields that
 * scrollToEnd, pick and the assertions use, so each test calls it before touching them. row
 * scrolls a RecyclerView to a position and idles until it is bound, and pick opens a filter popup
 * and clicks an item of its ListView. Failures are made by pointing AppConstants.values[0], the
 * server address, at a port nothing listens on.
 */
package com.melrezo.drphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.net.ServerSocket;

/** Products tab → spare parts (paging, filters, refresh) → product detail. */
public class ProductTabTest extends AppRun {
    /**
     * Set by openParts and null before it runs.
     */
    private MyActivitySparePart parts;
    private RecyclerView grid;

    @Test
    public void partOpensItsDetailAndRelatedProducts() {
        openParts();
        assertEquals("Phone Parts", parts.getSupportActionBar().getTitle());
        // The grid shows two columns.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        row(grid, 0).performClick();
        MyActivityProductDetail detail = next(MyActivityProductDetail.class);
        assertEquals("iPhone 11 Screen", text(detail, R.id.tv_product_detail_title));
        assertEquals("$55.00", text(detail, R.id.tv_product_detail_price));
        assertEquals("Original-grade part, fitted in about an hour. 3-month warranty.", text(detail, R.id.tv_product_detail_desc));
        assertEquals("Display assembly with touch panel and frame.", text(detail, R.id.tv_product_detail_spec));
        ImageView slide = (ImageView) detail.slider.getChildAt(0);
        // The served images are 80x40, the placeholder 48x48.
        waitUntil("slide image", () -> slide.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) slide.getDrawable()).getBitmap().getWidth() == 80);
        Bitmap image = ((BitmapDrawable) slide.getDrawable()).getBitmap();
        // The slider height follows the image's aspect ratio at full screen width; on a 1080-pixel
        // screen an 80x40 image gives 1080 * 40 / 80 = 540. Multiplying before dividing keeps
        // integer division from losing precision.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels * image.getHeight() / image.getWidth(),
                detail.slider.getLayoutParams().height);

        RecyclerView related = detail.findViewById(R.id.recycler_related_product);
        waitUntil("related", () -> related.getAdapter() != null && related.getAdapter().getItemCount() == 4);
        assertEquals("iPhone X Screen", title(related, 2));
        row(related, 2).performClick();
        MyActivityProductDetail other = next(MyActivityProductDetail.class);
        // A related product replaces the current detail: the old screen finishes and the new one
        // shows the tapped item.
        assertTrue(detail.isFinishing());
        assertEquals("iPhone X Screen", text(other, R.id.tv_product_detail_title));
        assertEquals("empty note", View.GONE, other.findViewById(R.id.linea_product_desc).getVisibility());
    }

    @Test
    public void scrollingLoadsPagesUntilTheLastAndRefreshStartsOver() throws Exception {
        openParts();
        scrollToEnd();
        // Pages hold 10 products: the count goes 10, 20, then 25 when the last page brings 5.
        waitUntil("second page", () -> grid.getAdapter().getItemCount() == 20);
        scrollToEnd();
        waitUntil("last page", () -> grid.getAdapter().getItemCount() == 25);
        assertEquals("Oppo Reno 6 Rear Camera", title(grid, 24));
        synchronized (server.data()) {
            // Copying through toString gives an independent object, so changing its id to "31"
            // leaves product 0 as it was. The extra product must not be fetched after the last
            // page, so loading stays false.
            JSONObject extra = new JSONObject(server.data().getJSONArray("products").getJSONObject(0).toString());
            server.data().getJSONArray("products").put(extra.put("id", "31"));
        }
        grid.scrollBy(0, -300);
        scrollToEnd();
        assertFalse("no page is asked for after the last", parts.loading);

        SwipeRefreshLayout refresh = parts.findViewById(R.id.refresh_product);
        grid.scrollToPosition(0);
        pull(refresh);
        // A refresh goes back to the first 10, and paging then restarts from the second page,
        // whose first item is at position 10.
        waitUntil("first page again", () -> !refresh.isRefreshing() && grid.getAdapter().getItemCount() == 10);
        assertEquals("iPhone 11 Screen", title(grid, 0));
        scrollToEnd();
        waitUntil("second page again", () -> grid.getAdapter().getItemCount() == 20);
        assertEquals("iPhone 13 Front Camera", title(grid, 10));
    }

    @Test
    public void filtersGoTogetherAndAnEmptyOrFailedResultSaysSo() throws Exception {
        openParts();
        pick(R.id.relative_part_brand, 1);
        pick(R.id.relative_part_category, 1);
        // Brand and category apply together: brand item 1 with category item 1 gives 5 products,
        // and both choices show in the filter labels.
        waitUntil("Apple screens", () -> grid.getAdapter().getItemCount() == 5);
        assertEquals("Apple", text(parts, R.id.tv_part_brand));
        assertEquals("Screens", text(parts, R.id.tv_part_category));
        assertEquals("iPhone XR Screen", title(grid, 4));
        pick(R.id.relative_part_category, 4);
        waitUntil("no Apple accessories", () -> grid.getAdapter().getItemCount() == 0);
        // An empty result shows the no-content text, and the next non-empty one hides it again.
        assertEquals(View.VISIBLE, parts.findViewById(R.id.tv_no_content).getVisibility());
        pick(R.id.relative_part_brand, 2);
        pick(R.id.relative_part_category, 3);
        waitUntil("Samsung cameras", () -> grid.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, parts.findViewById(R.id.tv_no_content).getVisibility());

        // Opening and closing a ServerSocket yields a free local port with nothing listening, so
        // the next filter request fails to connect and shows request_timeout.
        try (ServerSocket closed = new ServerSocket(0)) {
            AppConstants.values[0] = "http://127.0.0.1:" + closed.getLocalPort();
        }
        pick(R.id.relative_part_brand, 3);
        alert(R.string.request_timeout);
    }

    @Test
    public void failedRelatedReplyShowsItsMessage() throws Exception {
        openParts();
        synchronized (server.data()) {
            // Product 0 is removed from the server while the grid still shows it, so its detail's
            // related-products request fails with unknown_error and the related list stays empty.
            server.data().getJSONArray("products").remove(0);
        }
        row(grid, 0).performClick();
        MyActivityProductDetail detail = next(MyActivityProductDetail.class);
        alert(R.string.unknown_error);
        assertEquals(0, ((RecyclerView) detail.findViewById(R.id.recycler_related_product)).getAdapter().getItemCount());
    }

    @Test
    public void failedRefreshKeepsTheListStopsTheSpinnerAndPagingGoesOn() throws Exception {
        openParts();
        SwipeRefreshLayout refresh = parts.findViewById(R.id.refresh_product);
        String key = server.data().getString("key");
        synchronized (server.data()) {
            // A changed key makes the server refuse; the refused refresh stops its spinner and
            // keeps the 10 listed products.
            server.data().put("key", "changed");
        }
        pull(refresh);
        waitUntil("\"-1\" reply", () -> !refresh.isRefreshing());
        assertEquals(10, grid.getAdapter().getItemCount());
        assertEquals("iPhone 11 Screen", title(grid, 0));
        synchronized (server.data()) {
            // The key is restored so the second failure is only the connection one, reported as
            // request_timeout.
            server.data().put("key", key);
        }
        try (ServerSocket closed = new ServerSocket(0)) {
            AppConstants.values[0] = "http://127.0.0.1:" + closed.getLocalPort();
        }
        pull(refresh);
        alert(R.string.request_timeout);
        assertFalse("spinner stopped", refresh.isRefreshing());
        AppConstants.values[0] = server.url();
        // Paging after both failed refreshes still fetches page two.
        scrollToEnd();
        waitUntil("second page", () -> grid.getAdapter().getItemCount() == 20);
        assertEquals("iPhone 13 Front Camera", title(grid, 10));
    }

    @Test
    public void partsWithoutImagesOrPriceStillShowAndTheDetailUsesTheAppQueue() throws Exception {
        synchronized (server.data()) {
            JSONArray products = server.data().getJSONArray("products");
            // Product 0 loses its images and product 2 its price; the grid must still list them,
            // and a related row with no price shows "N/A".
            products.getJSONObject(0).put("image", new JSONArray());
            products.getJSONObject(2).remove("price");
        }
        openParts();
        assertEquals("iPhone 11 Screen", title(grid, 0));
        // Each Volley request queue starts its own NetworkDispatcher threads, so an unchanged
        // count after opening the detail shows it used the app's existing queue.
        long dispatchers = dispatchers();
        row(grid, 0).performClick();
        MyActivityProductDetail detail = next(MyActivityProductDetail.class);
        RecyclerView related = detail.findViewById(R.id.recycler_related_product);
        waitUntil("related", () -> related.getAdapter() != null && related.getAdapter().getItemCount() == 4);
        assertEquals("N/A", ((TextView) row(related, 1).findViewById(R.id.tv_product_price)).getText().toString());
        assertEquals("no new request queue", dispatchers, dispatchers());
        String name = title(related, 1);
        row(related, 1).performClick();
        assertEquals(name, text(next(MyActivityProductDetail.class), R.id.tv_product_detail_title));
    }

    private static long dispatchers() {
        // NetworkDispatcher extends Thread, so live dispatchers are found among all running
        // threads.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    private void openParts() {
        MyActivityMain main = startSignedIn();
        main.findViewById(R.id.tab_products).performClick();
        RecyclerView types = main.findViewById(R.id.recycler_main_product);
        waitUntil("product types", () -> types.getAdapter() != null && types.getAdapter().getItemCount() == 3);
        assertEquals("Phone Parts", ((TextView) row(types, 0).findViewById(R.id.tv_product_type)).getText().toString());
        row(types, 0).performClick();
        parts = next(MyActivitySparePart.class);
        grid = parts.findViewById(R.id.recycler_part_product);
        // Waits for the first page and then idles so the grid's layout settles before the test
        // scrolls or taps.
        waitUntil("first page", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 10);
        idle();
    }

    private void scrollToEnd() {
        // 100000 pixels is past the end of any list here, so one call reaches the bottom and
        // triggers the next page load.
        grid.scrollBy(0, 100000);
        idle();
    }

    /** Opens a filter's popup and taps its item. */
    private void pick(int filter, int item) {
        parts.findViewById(filter).performClick();
        idle();
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        // getView builds the item view that performItemClick takes, with the item's index passed
        // as both position and id.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        idle();
    }

    private View row(RecyclerView list, int position) {
        // Only bound rows have a view holder, so the list scrolls first and idles to let the
        // layout pass run.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_product_title)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
