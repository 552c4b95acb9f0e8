/*
 * Robolectric tests drive the app's push handling end to end. They start the messaging and token
 * services with hand-built intents and send the push broadcast as an ordered broadcast. Then they
 * check the notifications shown, the stored preferences and the JSON kept by the server object
 * inherited from AppRun. Background or foreground is set by replacing the process list that the
 * shadow ActivityManager reports. Shown notifications are read from the shadow
 * NotificationManager. Edits of server.data() are made while holding its lock.
 */
package com.melrezo.drphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.firebase.iid.AppVersion;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Collections;
import java.util.List;

/** Pushes, the push token and the device's registration. */
public class PushTest extends AppRun {

    @Test
    public void pushNotificationOpensItsItem() throws Exception {
        startSignedIn();
        // The notification takes its title from the data "title" extra and its text from the
        // notification title, so here the title is INV-2024-0501 and the text is "Repair in
        // progress". The type "0" comes back as the tap intent's "promotion" extra.
        app.startService(push("Repair in progress", "INV-2024-0501", "0", "112")
                .setClassName(app, FCMMessagingService.class.getName()));
        idle();
        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("INV-2024-0501", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Repair in progress", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The pending intent's saved intent is read through its shadow, so the extras can be
        // checked without sending it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("0", tap.getStringExtra("promotion"));
        assertEquals("112", tap.getStringExtra("id"));

        // The tap leads through the splash and main screens before the detail screen, and the next
        // calls must follow that order.
        notification.contentIntent.send();
        next(MyActivitySplashScreen.class);
        next(MyActivityMain.class);
        MyActivityTrackingDetail detail = next(MyActivityTrackingDetail.class);
        waitForText(detail.invoiceIdView, "INV-2024-0501");
        // read_by is compared as JSON text, so the quoted "1" matches a list holding user "1". For
        // example, ["1"] contains "1" in quotes, while ["11"] does not.
        waitUntil("112 read on the server", () -> readers("112").contains("\"1\""));
    }

    @Test
    public void dataOnlyPushIsShown() {
        launch();
        // Only data extras are set, with no notification keys, yet a notification must still
        // appear with the data title.
        app.startService(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("title", "Promotion")
                .putExtra("type", "1").putExtra("id", "202").setClassName(app, FCMMessagingService.class.getName()));
        idle();
        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        assertEquals("Promotion", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("202", shadowOf(shown.get(0).contentIntent).getSavedIntent().getStringExtra("id"));
    }

    @Test
    public void tokenRefreshStoresTheCurrentToken() {
        launch();
        // The token issued at launch must already be stored under token.txt.
        String first = FirebaseInstanceId.getInstance().getToken();
        assertEquals(first, AppUtils.getPreference(app, "token.txt"));

        // The cached token goes stale (another app version): the push service issues a new one.
        FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
        // The field's value is saved so the finally block can put it back. The instance is shared,
        // so leaving the changed value would affect later tests.
        AppVersion version = instanceId.e;
        try {
            instanceId.e = new AppVersion("2");
            // The refresh event goes to the app's instance-ID service. waitUntil covers a store of
            // the new token that lands after idle().
            app.startService(new Intent("com.google.firebase.INSTANCE_ID_EVENT")
                    .setClassName(app, FCMInstanceIDService.class.getName()));
            idle();
            String fresh = instanceId.getToken();
            assertNotEquals(first, fresh);
            waitUntil("fresh token stored", () -> fresh.equals(AppUtils.getPreference(app, "token.txt")));
        } finally {
            instanceId.e = version;
        }
    }

    @Test
    public void signedInDeviceIsRegisteredForPush() throws Exception {
        startSignedIn();
        String token = AppUtils.getPreference(app, "token.txt");
        assertFalse(token.isEmpty());
        // send_nid.txt turning "1" marks the registration as accepted, and only then is the
        // server's registration list read.
        waitUntil("send_nid.txt", () -> AppUtils.getPreference(app, "send_nid.txt").equals("1"));
        JSONArray registrations = server.data().getJSONArray("registrations");
        assertEquals(1, registrations.length());
        JSONObject registration = registrations.getJSONObject(0);
        assertEquals("1", registration.getString("user"));
        assertEquals(token, registration.getString("nid"));
        assertEquals(AppUtils.getDeviceId(app), registration.getString("device_id"));
    }

    @Test
    public void rejectedRegistrationIsTriedAgainOnTheNextStart() throws Exception {
        launch();
        MyActivityLogin login = next(MyActivityLogin.class);
        login.phoneInput.setText(PHONE);
        login.passwordInput.setText(PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        // Login is done once it starts its next activity. The user is removed before
        // MyActivityMain is created, so the registration sent from there fails.
        waitUntil("signed in", () -> shadowOf(app).peekNextStartedActivity() != null);
        JSONObject user;
        synchronized (server.data()) {
            // Removing the user makes the server reject the registration. The removed object is
            // kept so it can be put back later.
            user = (JSONObject) server.data().getJSONArray("users").remove(0);
        }
        boolean[] answered = {false};
        RequestManager manager = RequestManager.getInstance(app);
        // The listener is added to RequestManager's private Volley queue through reflection. It
        // flags when any SessionRequest finishes, whether it succeeded or failed, so the test
        // knows the rejection has been handled.
        java.lang.reflect.Field queue = RequestManager.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        ((com.android.volley.RequestQueue) queue.get(manager)).addRequestFinishedListener(
                request -> answered[0] |= (Object) request instanceof SessionRequest);
        next(MyActivityMain.class);
        waitUntil("registration answered", () -> answered[0]);
        // An empty send_nid.txt after the answer shows that a rejection leaves the device
        // unregistered.
        assertEquals("", AppUtils.getPreference(app, "send_nid.txt"));

        synchronized (server.data()) {
            server.data().getJSONArray("users").put(user);
        }
        // A second launch with the user restored must send the registration again. The single
        // entry on the server shows that the rejected try stored nothing.
        launch();
        next(MyActivityMain.class);
        waitUntil("send_nid.txt", () -> AppUtils.getPreference(app, "send_nid.txt").equals("1"));
        assertEquals(1, server.data().getJSONArray("registrations").length());
    }

    @Test
    public void backgroundPushRaisesTheBadgeAndShowsIt() {
        startSignedIn();
        inBackground(true);
        // With the process cached, the app's receiver takes the push itself. It stops the
        // broadcast, sets the badge count to 1 and shows a notification that opens the splash
        // screen.
        boolean[] passedOn = pushBroadcast();
        assertFalse("handled here", passedOn[0]);
        assertEquals("1", AppUtils.getPreference(app, "notification"));
        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        assertEquals("Battery week", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MyActivitySplashScreen.class.getName(),
                shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void pushBroadcastIsLeftAloneSignedOutOrInForeground() {
        launch();
        next(MyActivityLogin.class);
        inBackground(true);
        // Signed out, the broadcast is stopped, yet no badge or notification results. Signed in
        // and in the foreground, the broadcast reaches the lower receiver untouched.
        assertFalse("signed out: stopped", pushBroadcast()[0]);
        assertEquals("", AppUtils.getPreference(app, "notification"));
        assertTrue(notifications().isEmpty());

        startSignedIn();
        inBackground(false);
        assertTrue("in foreground: passed on", pushBroadcast()[0]);
        assertEquals("", AppUtils.getPreference(app, "notification"));
        assertTrue(notifications().isEmpty());

        // Each background push adds one to the badge, so two pushes give "2" and two
        // notifications.
        inBackground(true);
        pushBroadcast();
        pushBroadcast();
        assertEquals("2", AppUtils.getPreference(app, "notification"));
        assertEquals(2, notifications().size());
    }

    // ---------------------------------------------------------------- helpers

    private Intent push(String title, String subject, String type, String id) {
        // The first argument goes in as the notification title and the second as the data "title".
        // Type and id are plain data extras.
        return new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.notification.title", title).putExtra("gcm.n.e", "1")
                .putExtra("title", subject).putExtra("type", type).putExtra("id", id);
    }

    /** Sends a push as the push service does; tells whether a lower receiver still got it. */
    private boolean[] pushBroadcast() {
        // A one-element array lets the anonymous receiver report back, and callers read index 0.
        boolean[] passedOn = {false};
        BroadcastReceiver lower = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                passedOn[0] = true;
            }
        };
        IntentFilter filter = new IntentFilter("com.google.android.c2dm.intent.RECEIVE");
        filter.setPriority(-1); // below the manifest receiver (Robolectric registers it at 0)
        app.registerReceiver(lower, filter);
        Intent intent = push("Battery week", "Promotion", "1", "202");
        // Robolectric registers manifest receivers by their actions alone, so no category here.
        intent.setAction("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        // Ordered delivery is what lets the manifest receiver abort the broadcast so the lower
        // receiver never runs. idle() lets delivery finish before the receiver is removed.
        app.sendOrderedBroadcast(intent, null);
        idle();
        app.unregisterReceiver(lower);
        return passedOn;
    }

    private void inBackground(boolean background) {
        // The shadow is told the app runs as one process with the given importance, replacing any
        // list set earlier. IMPORTANCE_CACHED stands for background and IMPORTANCE_FOREGROUND for
        // foreground.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, new String[]{app.getPackageName()});
        process.importance = background ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Returns the read_by array of the notification with this id as JSON text. It returns "null"
     * when that notification has no read_by array, and "" when no id matches, which keeps the
     * caller's wait going.
     */
    private String readers(String id) {
        synchronized (server.data()) {
            JSONArray all = server.data().optJSONArray("notifications");
            for (int i = 0; i < all.length(); i++) {
                if (id.equals(all.optJSONObject(i).optString("id"))) {
                    return String.valueOf(all.optJSONObject(i).optJSONArray("read_by"));
                }
            }
            return "";
        }
    }
}
