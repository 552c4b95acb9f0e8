/*
 * Robolectric tests of the phone-and-password login screen, built on the AppRun base, which
 * supplies the app, the test server and the launch, dialog and idle helpers. The first test signs
 * in through startSignedIn and reads the stored user back as JSON from the "user_data.txt"
 * preference. The second keeps one login screen open through a run of refused attempts, each
 * dismissed through signIn. It then stops the server and finally removes the network, so the steps
 * that need the server's answers must come before server.stop().
 */
package com.melrezo.drphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Login with phone and password. */
public class SignInTest extends AppRun {

    @Test
    public void signInStoresUserAndOpensMain() throws Exception {
        startSignedIn();
        // The stored user is a JSON string, and the id and name checked here are the values the
        // test expects the server to return for PHONE.
        JSONObject user = new JSONObject(AppUtils.getPreference(app, "user_data.txt"));
        assertEquals("1", user.getString("id"));
        assertEquals("Sok Dara", user.getString("username"));
        assertEquals(PHONE, user.getString("phone"));
    }

    @Test
    public void refusedSignInsShowTheirMessages() {
        launch();
        MyActivityLogin login = next(MyActivityLogin.class);
        signIn(login, "", PASSWORD, R.string.all_requirement_message);
        signIn(login, "011000000", PASSWORD, R.string.phone_number_not_existed); // -6
        signIn(login, PHONE, "secret9", R.string.incorrect_password); // -4
        signIn(login, "12ab", PASSWORD, R.string.incorrect_phone_number); // -3
        signIn(login, "   ", PASSWORD, R.string.unexpected_error); // -1
        // With the server gone, the same valid credentials are expected to end in the timeout
        // message. The next two assertions then cover every attempt above: no screen opened and no
        // user was stored.
        server.stop();
        signIn(login, PHONE, PASSWORD, R.string.request_timeout);
        assertFalse(opensScreen());
        assertEquals("", AppUtils.getPreference(app, "user_data.txt"));

        // Removing the active network makes the tap show a MessageAlertDialog rather than an
        // AlertDialog, so it is checked by its type and by its message view.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        login.findViewById(R.id.btn_login).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MessageAlertDialog && dialog.isShowing());
        assertEquals(app.getString(R.string.error_internet_message),
                ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
    }

    /**
     * Fills both fields and taps login. It expects an alert with the given message, closes it with
     * the positive button and calls idle() so the next attempt starts after queued work has run.
     */
    private void signIn(MyActivityLogin login, String phone, String password, int message) {
        login.phoneInput.setText(phone);
        login.passwordInput.setText(password);
        login.findViewById(R.id.btn_login).performClick();
        alert(message).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }
}
