/*
 * Tests the contact-us and web-page screens against the test server. A missing contact-us reply
 * brings the unknown-error alert, and leaving the contact screen before its request fails brings
 * no alert. A linked banner slide opens the web page, where back steps through web history before
 * the page closes.
 */
package com.melrezo.drphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.net.ServerSocket;

import ss.com.bannerslider.Slider;

public class ContactWebTest extends AppRun {

    @Test
    public void contactUsOpensFromMenuAndReportsUnknownError() {
        // Server data is edited while holding its lock, so the edit does not interleave with a
        // request being served.
        synchronized (server.data()) {
            server.data().optJSONObject("files").remove("contact-us");
        }
        MyActivityMain main = startSignedIn();
        shadowOf(main).clickMenuItem(R.id.action_contact_us);
        next(MyActivityContactUs.class);
        alert(R.string.unknown_error);
    }

    @Test
    public void contactUsLeftBeforeItsRequestFailsShowsNoAlert() throws IOException {
        // Port 0 takes any free port. Nothing reads from this socket, so the contact request aimed
        // at it stays pending until the socket closes at the end of the block.
        try (ServerSocket silent = new ServerSocket(0)) {
            AppConstants.values[0] = "http://127.0.0.1:" + silent.getLocalPort();
            app.startActivity(new Intent(app, MyActivityContactUs.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            MyActivityContactUs contact = next(MyActivityContactUs.class);
            Dialog loading = ShadowDialog.getLatestDialog();
            // The back key goes to the loading dialog as a down/up pair, as a real press would,
            // before the screen itself handles back.
            loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            contact.onBackPressed();
            assertTrue(contact.isFinishing());
        }
        // The closed server resets the pending request, which fails at once.
        long end = System.currentTimeMillis() + 2000;
        // Polls for two seconds after the screen is finishing and fails as soon as any alert is
        // showing.
        while (System.currentTimeMillis() < end) {
            idle();
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shown == null || !shown.isShowing());
        }
    }

    @Test
    public void bannerLinkOpensWebPageAndBackWalksHistory() {
        MyActivityMain main = startSignedIn();
        Slider banner = main.findViewById(R.id.banner_slider);
        // Clicking child 0 acts on the selected slide, so the test waits for slide 0, which
        // carries a link. After setSelectedSlide(1), the same click opens nothing.
        waitUntil("first banner slide", () -> banner.getSelectedSlide() == 0);
        banner.getChildAt(0).performClick();
        MyActivityWebView page = next(MyActivityWebView.class);
        assertEquals("Screen replacement offer", String.valueOf(page.getSupportActionBar().getTitle()));
        WebView web = page.findViewById(R.id.activity_main_webview);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("https://example.com/offer", shadow.getLastLoadedUrl());
        // The page finishes loading (the shadow WebView loads nothing by itself).
        shadow.getWebViewClient().onPageFinished(web, "https://example.com/offer");

        // With history to go back to, back calls goBack once and keeps the page open. Without
        // history, back finishes the page.
        shadow.setCanGoBack(true);
        page.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadow.setCanGoBack(false);
        page.onBackPressed();
        assertTrue(page.isFinishing());

        banner.setSelectedSlide(1);
        banner.getChildAt(0).performClick();
        assertFalse(opensScreen());
    }
}
