/*
 * Exercises the notification types screen, the list for each type and the two detail screens
 * against the test server's "notifications" array. openTypes signs in once per test instance and
 * opens the types screen from the toolbar menu. row scrolls a list until a position is bound, and
 * waitForBadge polls a type row's unread badge. Tests edit the server data under its lock before
 * or between steps, and readBy returns an item's read_by array as text, so a test can wait for a
 * read to reach the server. Row 0 of the types list is repair tracking (type "0") and row 1
 * promotions.
 */
package com.melrezo.drphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/** The notification types screen, the lists per type and their details. */
public class NotificationListTest extends AppRun {

    @Test
    public void typesShowUnreadCounts() {
        MyActivityNotificationType types = openTypes();
        // With the starting data, 7 tracking items and 2 promotions are unread.
        waitForBadge(types, 0, "7");
        waitForBadge(types, 1, "2");
        assertEquals(app.getString(R.string.repair_tracking), text(row(types, 0), R.id.tv_type_title));
        assertEquals(app.getString(R.string.promotion), text(row(types, 1), R.id.tv_type_title));
    }

    @Test
    public void trackingListPagesRefreshesAndReadingLowersTheCount() {
        MyActivityNotificationType types = openTypes();
        waitForBadge(types, 0, "7");
        row(types, 0).performClick();
        MyActivityNotificationPromotion list = next(MyActivityNotificationPromotion.class);
        RecyclerView recycler = list.findViewById(R.id.recycler_noti_promotion);
        // Tracking pages hold 10 items: the first load shows 10, and scrolling to the bottom
        // fetches the remaining 2, for 12 in all.
        waitUntil("first page", () -> count(recycler) == 10);
        assertEquals("INV-2024-0501: Repair in progress", text(row(list, 0), R.id.tv_notification_title));
        // Unread rows get color_unread as a plain ColorDrawable background and read rows
        // color_white; row 9 is already read in the starting data.
        assertEquals(app.getColor(R.color.color_unread), colour(row(list, 0)));

        recycler.scrollBy(0, 100000);
        waitUntil("second page", () -> count(recycler) == 12);
        assertEquals(app.getColor(R.color.color_white), colour(row(list, 9)));
        assertEquals("INV-2024-0503: Repair received", title(list, 11));
        // Scrolling up and back down after the last page must not ask for a third one, so loading
        // stays false.
        recycler.scrollBy(0, -300);
        recycler.scrollBy(0, 100000);
        assertFalse("no page after the last", list.loading);

        recycler.scrollToPosition(0);
        // A refresh starts over from the first page, dropping the count back to 10, and paging
        // then works again from there.
        pull(list.findViewById(R.id.refresh_notification));
        waitUntil("refreshed first page", () -> count(recycler) == 10);
        recycler.scrollBy(0, 100000);
        waitUntil("second page again", () -> count(recycler) == 12);

        row(list, 0).performClick();
        MyActivityTrackingDetail detail = next(MyActivityTrackingDetail.class);
        waitForText(detail.invoiceIdView, "INV-2024-0501");
        assertEquals(app.getString(R.string.fixing), detail.statusView.getText().toString());
        // Opening the detail marks the item read on the server; the test waits for user "1" in its
        // read_by array before going back, so the count it checks next already includes the read.
        waitUntil("112 read on the server", () -> readBy("112").contains("\"1\""));
        // resume pauses and resumes the types screen as returning to it would; the tracking badge
        // is then expected to fall from 7 to 6 while promotions stay at 2.
        resume(types);
        waitForBadge(types, 0, "6");
        waitForBadge(types, 1, "2");
    }

    @Test
    public void promotionOpensItsDetailAndIsMarkedRead() {
        MyActivityNotificationType types = openTypes();
        waitForBadge(types, 1, "2");
        row(types, 1).performClick();
        MyActivityNotificationPromotion list = next(MyActivityNotificationPromotion.class);
        RecyclerView recycler = list.findViewById(R.id.recycler_noti_promotion);
        waitUntil("promotions", () -> count(recycler) == 3);
        // The third promotion is already read, which is why the badge counts 2 of the 3
        // promotions.
        assertEquals(app.getColor(R.color.color_white), colour(row(list, 2)));
        row(list, 0).performClick();
        MyActivityPromotionDetail detail = next(MyActivityPromotionDetail.class);
        waitForText(detail.titleView, "New shop in Boeung Keng Kang");
        assertEquals("Our third shop is open, 8:00 to 18:00 every day.", detail.descView.getText().toString());
        waitUntil("203 read on the server", () -> readBy("203").contains("\"1\""));
        resume(types);
        // After reading promotion 203, the promotion badge falls from 2 to 1.
        waitForBadge(types, 1, "1");
    }

    @Test
    public void badgesHideAtZeroCapAt99AndSurviveAFailedReply() throws Exception {
        synchronized (server.data()) {
            JSONArray all = server.data().getJSONArray("notifications");
            // Walks backwards so that removing an item does not shift the ones not yet checked.
            // Removing every type "0" item empties tracking; adding 98 promotions gives 2 + 98 =
            // 100 unread, above 99, so the badge reads "99+".
            for (int i = all.length() - 1; i >= 0; i--) {
                if (all.getJSONObject(i).getString("type").equals("0")) {
                    all.remove(i);
                }
            }
            for (int i = 0; i < 98; i++) {
                all.put(new JSONObject().put("id", "" + (300 + i)).put("type", "1").put("title", "Offer " + i)
                        .put("desc", "").put("date", "2024-01-01 10:00").put("image", "banner-1.png"));
            }
        }
        MyActivityNotificationType types = openTypes();
        waitForBadge(types, 1, "99+");
        // A type with no unread items hides its badge layout instead of showing 0.
        assertEquals(View.GONE, row(types, 0).findViewById(R.id.relative_noti_type_number).getVisibility());
        row(types, 0).performClick();
        MyActivityNotificationPromotion list = next(MyActivityNotificationPromotion.class);
        waitUntil("no-content text", () -> list.findViewById(R.id.tv_no_content).getVisibility() == View.VISIBLE);
        assertEquals(0, count(list.findViewById(R.id.recycler_noti_promotion)));
        list.finish();
        types.finish();

        // The server now answers every call with "-1": the screen keeps the last counts, a list shows none.
        synchronized (server.data()) {
            server.data().put("key", "changed");
        }
        // main is already set, so openTypes skips signing in again and only reopens the types
        // screen, whose badge is expected to keep "99+" from before the refused replies.
        MyActivityNotificationType again = openTypes();
        waitForBadge(again, 1, "99+");
        row(again, 1).performClick();
        MyActivityNotificationPromotion none = next(MyActivityNotificationPromotion.class);
        waitUntil("no-content text", () -> none.findViewById(R.id.tv_no_content).getVisibility() == View.VISIBLE);
        // Nothing further is started after the failed list load.
        assertFalse(opensScreen());
    }

    @Test
    public void refreshAfterAnEmptyListShowsAndPagesItsItems() throws Exception {
        // Moves the tracking items into a local array so the list first loads empty, then puts
        // them back and pulls to refresh; the refreshed list must page 10 then 12 as on a fresh
        // start.
        JSONArray tracking = new JSONArray();
        synchronized (server.data()) {
            JSONArray all = server.data().getJSONArray("notifications");
            for (int i = all.length() - 1; i >= 0; i--) {
                if (all.getJSONObject(i).getString("type").equals("0")) {
                    tracking.put(all.remove(i));
                }
            }
        }
        MyActivityNotificationType types = openTypes();
        row(types, 0).performClick();
        MyActivityNotificationPromotion list = next(MyActivityNotificationPromotion.class);
        RecyclerView recycler = list.findViewById(R.id.recycler_noti_promotion);
        waitUntil("no-content text", () -> list.findViewById(R.id.tv_no_content).getVisibility() == View.VISIBLE);
        synchronized (server.data()) {
            for (int i = 0; i < tracking.length(); i++) {
                server.data().getJSONArray("notifications").put(tracking.get(i));
            }
        }
        pull(list.findViewById(R.id.refresh_notification));
        waitUntil("first page", () -> count(recycler) == 10);
        recycler.scrollBy(0, 100000);
        waitUntil("second page", () -> count(recycler) == 12);
    }

    @Test
    public void failedLoadsStopTheirSpinners() {
        MyActivityNotificationType types = openTypes();
        waitForBadge(types, 1, "2");
        row(types, 1).performClick();
        MyActivityNotificationPromotion list = next(MyActivityNotificationPromotion.class);
        RecyclerView recycler = list.findViewById(R.id.recycler_noti_promotion);
        waitUntil("promotions", () -> count(recycler) == 3);
        SwipeRefreshLayout refresh = list.findViewById(R.id.refresh_notification);
        AppConstants.values[0] = "http://127.0.0.1:1"; // nothing listens there
        pull(refresh);
        // The failed refresh shows the timeout alert; once it is dismissed the spinner must be
        // off, and pointing back at the server lets the next pull load the same 3 promotions.
        alert(R.string.request_timeout).dismiss();
        assertFalse("list spinner stopped", refresh.isRefreshing());
        AppConstants.values[0] = server.url();
        pull(refresh);
        waitUntil("promotions again", () -> !refresh.isRefreshing() && count(recycler) == 3);

        AppConstants.values[0] = "http://127.0.0.1:1";
        // With the address unreachable again, the promotion detail shows the timeout alert, and
        // back still finishes it.
        row(list, 0).performClick();
        MyActivityPromotionDetail detail = next(MyActivityPromotionDetail.class);
        alert(R.string.request_timeout);
        detail.onBackPressed();
        assertTrue("back closes the detail", detail.isFinishing());
    }

    @Test
    public void emptyPageReplyEndsTheLoading() throws Exception {
        MyActivityNotificationType types = openTypes();
        // The badges are loaded here, from the real server address, so the first request through
        // the front server below is the list's first page.
        waitForBadge(types, 0, "7");
        // In front of the stand-in: passes the first call on, then answers "null".
        AtomicInteger calls = new AtomicInteger();
        // Port 0 lets the system pick a free port, read back from getAddress when the address is
        // switched.
        HttpServer front = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        front.createContext("/", exchange -> {
            byte[] reply = "null".getBytes(StandardCharsets.UTF_8);
            if (calls.incrementAndGet() == 1) {
                HttpURLConnection call = (HttpURLConnection) new URL(server.url() + exchange.getRequestURI()).openConnection();
                // setDoOutput makes HttpURLConnection send a POST, carrying the original request
                // body and URI on to the test server unchanged.
                call.setDoOutput(true);
                call.getOutputStream().write(exchange.getRequestBody().readAllBytes());
                reply = call.getInputStream().readAllBytes();
            }
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        front.start();
        try {
            AppConstants.values[0] = "http://127.0.0.1:" + front.getAddress().getPort();
            row(types, 0).performClick();
            MyActivityNotificationPromotion list = next(MyActivityNotificationPromotion.class);
            RecyclerView recycler = list.findViewById(R.id.recycler_noti_promotion);
            waitUntil("first page", () -> count(recycler) == 10);
            recycler.scrollBy(0, 100000);
            // The second-page request is out, so loading is set; the "null" reply must clear it
            // instead of leaving the list stuck loading.
            assertTrue(list.loading);
            waitUntil("loading ended", () -> !list.loading);
        } finally {
            // Stopped in finally so a failed wait does not leave the front server bound to its
            // port.
            front.stop(0);
        }
    }

    @Test
    public void detailThatCannotLoadSaysSoAndClosesOnOk() throws Exception {
        synchronized (server.data()) {
            JSONArray all = server.data().getJSONArray("notifications");
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getString("id").equals("112")) {
                    all.getJSONObject(i).put("ticket", "999"); // its repair ticket is gone
                }
            }
        }
        MyActivityNotificationType types = openTypes();
        waitForBadge(types, 0, "7");
        row(types, 0).performClick();
        MyActivityNotificationPromotion list = next(MyActivityNotificationPromotion.class);
        waitUntil("first page", () -> count(list.findViewById(R.id.recycler_noti_promotion)) == 10);
        row(list, 0).performClick();
        MyActivityTrackingDetail detail = next(MyActivityTrackingDetail.class);
        // The detail cannot load, so it shows unexpected_error; OK finishes it, and item 112 stays
        // unread with an empty read_by array.
        alert(R.string.unexpected_error).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(detail.isFinishing());
        assertEquals("still unread", "[]", readBy("112"));
    }

    // ---------------------------------------------------------------- helpers

    private MyActivityMain main;

    /** Signs in (the first time) and opens the types screen from the main screen's toolbar. */
    private MyActivityNotificationType openTypes() {
        // JUnit creates a new instance for each test, so main is null at each test's first call
        // and reused after that.
        if (main == null) {
            main = startSignedIn();
        }
        shadowOf(main).clickMenuItem(R.id.action_notification);
        return next(MyActivityNotificationType.class);
    }

    private View row(Activity screen, int position) {
        // The types screen and the list screens hold their rows in different RecyclerViews, chosen
        // by the activity's class.
        RecyclerView recycler = screen.findViewById(screen instanceof MyActivityNotificationType
                ? R.id.recycler_promotion_type : R.id.recycler_noti_promotion);
        // Scrolls only while the holder is missing and checks again on each poll, since
        // scrollToPosition binds the row only after a later layout pass.
        waitUntil("row " + position, () -> {
            if (recycler.findViewHolderForAdapterPosition(position) == null) {
                recycler.scrollToPosition(position);
            }
            return recycler.findViewHolderForAdapterPosition(position) != null;
        });
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private void waitForBadge(MyActivityNotificationType types, int position, String count) {
        // Both visibility and text are polled because counts can arrive after the rows are bound;
        // row is looked up again each time so a rebound holder is picked up.
        waitUntil("badge " + count, () -> {
            View row = row(types, position);
            return row.findViewById(R.id.relative_noti_type_number).getVisibility() == View.VISIBLE
                    && count.equals(text(row, R.id.tv_noti_type_number));
        });
    }

    private String title(Activity list, int position) {
        return text(row(list, position), R.id.tv_notification_title);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int colour(View row) {
        // Row backgrounds are expected to be a ColorDrawable; any other drawable fails the cast
        // and so the test.
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    private static int count(RecyclerView recycler) {
        // An adapter not set yet counts as 0 items, so a wait for a count can start before the
        // first reply.
        return recycler.getAdapter() == null ? 0 : recycler.getAdapter().getItemCount();
    }

    private String readBy(String id) {
        synchronized (server.data()) {
            // Gives "null" when the item has no read_by array, "[]" when it is empty, and an empty
            // string when no item has that id.
            JSONArray all = server.data().optJSONArray("notifications");
            for (int i = 0; i < all.length(); i++) {
                JSONObject n = all.optJSONObject(i);
                if (id.equals(n.optString("id"))) {
                    return String.valueOf(n.optJSONArray("read_by"));
                }
            }
            return "";
        }
    }

    /** Back on a screen: it pauses when another opens and resumes when that one closes. */
    private void resume(Activity screen) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
    }
}
