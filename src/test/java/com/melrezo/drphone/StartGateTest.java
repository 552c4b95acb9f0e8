/*
 * Robolectric tests of the splash screen's start-up gate, driven by the "app-option" entry in the
 * test server's data. Tests change that entry inside synchronized (server.data()) blocks, so the
 * edits do not interleave with other code locking the same object. Depending on the gate, the
 * splash shows a maintenance or update alert, an internet or request error with retry, or goes on
 * to login or main. Retry is shown to ask the server again. Push extras "promotion" and "id" on
 * the launch intent lead from main to a tracking or promotion detail.
 */
package com.melrezo.drphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONObject;
import org.junit.Test;

import shopserver.ShopServer;

/** The splash screen's gate (app-option) and where it sends the user. */
public class StartGateTest extends AppRun {

    @Test
    public void storedUserGoesToMainAndPushOpensItsItem() {
        startSignedIn();
        launch();
        next(MyActivityMain.class);
        // A plain launch carries no push extras, so main opens nothing further.
        assertFalse("no item without push extras", opensScreen());

        // Type "0" is expected to open the tracking detail.
        openPush("0", "101");
        Intent item = next(MyActivityTrackingDetail.class).getIntent();
        assertEquals("0", item.getStringExtra("promotion"));
        assertEquals("101", item.getStringExtra("id"));
        // The app adds "read" = "0" itself; openPush does not send it.
        assertEquals("0", item.getStringExtra("read"));
        shadowOf(app).clearNextStartedActivities(); // the detail's phone-state permission request

        // Type "1" is expected to open the promotion detail instead.
        openPush("1", "202");
        assertEquals("202", next(MyActivityPromotionDetail.class).getIntent().getStringExtra("id"));
    }

    @Test
    public void maintenanceShowsServerTextRetryAsksAgainCloseExits() throws Exception {
        synchronized (server.data()) {
            // Status 1 switches maintenance on.
            option("maintenance").put("status", 1);
            option("update").put("android", 99); // maintenance is told before an update
        }
        Activity splash = launch();
        // The alert first shows the default maintenance text, because no "desc" has been set yet.
        AlertDialog dialog = alert("The shop service is being updated. Please try again later.");
        assertEquals("Under maintenance", String.valueOf(shadowOf(dialog).getTitle()));
        synchronized (server.data()) {
            // Changing the text before retry shows that retry fetches the gate again: the next
            // alert must show "Back at noon.".
            option("maintenance").put("desc", "Back at noon.");
        }
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // The negative button closes the app: the splash finishes and starts nothing.
        click(alert("Back at noon."), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());
        assertFalse(opensScreen());
    }

    @Test
    public void newerReleaseAsksForUpdate() throws Exception {
        synchronized (server.data()) {
            // Release 2 is expected to be newer than this build, so the update alert appears.
            option("update").put("android", 2);
        }
        Activity splash = launch();
        AlertDialog dialog = alert("A new version of the app is available.");
        assertEquals("New version", String.valueOf(shadowOf(dialog).getTitle()));
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(app).getNextStartedActivity();
        // The positive button opens the store page for the app's package, and the splash finishes.
        assertEquals("market://details?id=com.melrezo.drphone", String.valueOf(store.getData()));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void updateWithoutStoreShowsError() throws Exception {
        synchronized (server.data()) {
            option("update").put("android", 2);
        }
        Activity splash = launch();
        // With this on, Robolectric fails the market intent because nothing resolves it. The
        // splash is expected to show unexpected_error and stay open.
        shadowOf(app).checkActivities(true); // no app store on this device
        click(alert("A new version of the app is available."), AlertDialog.BUTTON_POSITIVE);
        alert(R.string.unexpected_error);
        assertFalse(splash.isFinishing());
    }

    @Test
    public void noNetworkThenRetryGoesOn() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored before retry.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        launch();
        AlertDialog dialog = alert(R.string.error_internet_message);
        assertEquals(app.getString(R.string.close), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertFalse(opensScreen());
        // The network is back before retry is tapped, so the retry passes the check and goes on to
        // login.
        shadowOf(cm).setActiveNetworkInfo(network);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        next(MyActivityLogin.class);
    }

    @Test
    public void requestErrorOffersRetryAndCancel() {
        server.stop();
        Activity splash = launch();
        // On a request error, the negative button finishes the splash.
        click(alert(R.string.request_timeout), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());

        launch();
        AlertDialog dialog = alert(R.string.request_timeout);
        // On this alert the negative button reads cancel, not close as in the no-network alert.
        assertEquals(app.getString(R.string.cancel), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        server = ShopServer.start();
        // The new server's URL may differ from the old one, so the app's server address in
        // AppConstants.values[0] is updated before retry asks again.
        AppConstants.values[0] = server.url();
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        next(MyActivityLogin.class);
    }

    /**
     * Reads files → app-option → name from the server's data; it throws if any level is missing.
     */
    private JSONObject option(String name) throws Exception {
        return server.data().getJSONObject("files").getJSONObject("app-option").getJSONObject(name);
    }

    /** What tapping a push does: the splash screen with the item's type and id; it goes on to main. */
    private void openPush(String type, String id) {
        // Uses the package's launch intent, as the launcher would, and adds the push's type and id
        // as extras.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("promotion", type).putExtra("id", id));
        // The splash and main come first; the detail is left for the caller to read with next().
        next(MyActivitySplashScreen.class);
        next(MyActivityMain.class);
    }

    /**
     * Taps the button, then runs the work it posted.
     */
    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }
}
