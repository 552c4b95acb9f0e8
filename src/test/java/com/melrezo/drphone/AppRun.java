package com.melrezo.drphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.accountkit.AccountKit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/**
 * Runs the app as Android would (application from the manifest, then the launcher screen) against
 * a fresh shop-server stand-in, and follows the screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
    static final String PHONE = "012345678";
    static final String PASSWORD = "secret1";

    ShopServer server;
    Application app;

    @Before
    public void startServer() {
        server = ShopServer.start();
        app = RuntimeEnvironment.getApplication();
        // A fresh process: the app's shared state as it starts, pointed at the stand-in.
        AppConstants.values[0] = server.url();
        AppConstants.values[96] = server.url();
        AppConstants.trackingCount = "0";
        AppConstants.promotionCount = "0";
        AppConstants.dataChanged = true;
        // Android creates the providers the manifest names when the process starts; Robolectric doesn't.
        try {
            for (ProviderInfo provider : app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("stub.accountkit.phone");
        System.clearProperty("stub.facebook.first_name");
        System.clearProperty("stub.facebook.last_name");
        System.clearProperty("stub.facebook.email");
        System.clearProperty("stub.location");
        AccountKit.logOut();
    }

    /** Starts the launcher activity the manifest names. */
    Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("launcher activity", intent);
        return start(intent);
    }

    /** Signs in through the login screen and returns the main screen it opens. */
    MyActivityMain startSignedIn() {
        launch();
        MyActivityLogin login = next(MyActivityLogin.class);
        login.phoneInput.setText(PHONE);
        login.passwordInput.setText(PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        return next(MyActivityMain.class);
    }

    /** Creates and shows the screen the app started next, which must be of the given type. */
    <T extends Activity> T next(Class<T> type) {
        waitUntil("a screen to open", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return type.cast(start(intent));
    }

    /** Whether the app has asked for another screen. */
    boolean opensScreen() {
        idle();
        return shadowOf(app).peekNextStartedActivity() != null;
    }

    /** Runs the screen the caller started for a result (a sign-in stand-in) and hands its result back. */
    void returnResult(Activity caller) {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertNotNull("a screen started for a result", started);
        shadowOf(app).getNextStartedActivity();
        Activity screen = start(started.intent);
        shadowOf(caller).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the main thread run what is due, moving its clock on a little, and runs started services. */
    void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main thread (and the network) until the condition holds. */
    void waitUntil(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for an alert with this message and returns it. */
    AlertDialog alert(String message) {
        waitUntil("alert \"" + message + "\"", () -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Waits for an alert with this string resource as its message. */
    AlertDialog alert(int message) {
        return alert(app.getString(message));
    }

    /** Drags down from the top of the layout, as a user pulls to refresh. */
    void pull(SwipeRefreshLayout layout) {
        idle();
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 1000; y += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, 1000, 0));
        assertTrue("pull recognised", layout.isRefreshing());
        idle();
        // Android ends the spinner's view animation while drawing, which Robolectric doesn't do.
        try {
            Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            for (int i = 0; i < layout.getChildCount(); i++) {
                end.invoke(layout.getChildAt(i));
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the view shows the text. */
    void waitForText(View view, String text) {
        waitUntil("text \"" + text + "\"", () -> text.equals(String.valueOf(((TextView) view).getText())));
    }
}
