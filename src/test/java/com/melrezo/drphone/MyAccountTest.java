/*
 * Drives the account screen from the main screen and checks the shown profile fields and the
 * change-password dialog against the test server's user data. openAccount signs in, switches the
 * main screen to tab 4 and taps menu row 3. change fills the dialog's three fields, presses OK,
 * accepts the confirmation alert and returns the result alert so the caller can dismiss it. Each
 * test then reads the first user's password from the server data under its lock, to see whether a
 * change reached the server or was refused before sending.
 */
package com.melrezo.drphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MyAccountTest extends AppRun {

    private MyActivityMyAccount openAccount() {
        MyActivityMain main = startSignedIn();
        main.showTab(4);
        RecyclerView menu = main.findViewById(R.id.recycler_main_menu);
        // A RecyclerView binds its view holders only after layout, so
        // findViewHolderForAdapterPosition returns null until row 3 exists; clicking earlier would
        // throw.
        waitUntil("menu rows", () -> menu.findViewHolderForAdapterPosition(3) != null);
        menu.findViewHolderForAdapterPosition(3).itemView.performClick();
        return next(MyActivityMyAccount.class);
    }

    private static String text(View root, int id) {
        // String.valueOf turns a null text into "null" instead of throwing, so an unset field
        // fails the assertion rather than the helper.
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    /** Fills the open change-password dialog, confirms, and waits for the alert with that message. */
    private AlertDialog change(Dialog dialog, String old, String password, String confirm, int message) {
        ((EditText) dialog.findViewById(R.id.edt_old_password)).setText(old);
        ((EditText) dialog.findViewById(R.id.edt_new_password)).setText(password);
        ((EditText) dialog.findViewById(R.id.edt_confirm_password)).setText(confirm);
        dialog.findViewById(R.id.btn_ok).performClick();
        // Two alerts follow OK: the confirmation for changing the password, whose positive button
        // goes on, and then the result alert carrying the expected message.
        alert(R.string.message_change_password).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return alert(message);
    }

    private String serverPassword() throws JSONException {
        // Reads under the same lock as the edits to the server data in this file. The first user
        // is the one these tests sign in as, as the assertions against PASSWORD show.
        synchronized (server.data()) {
            return server.data().getJSONArray("users").getJSONObject(0).getString("password");
        }
    }

    @Test
    public void showsUserAndChangesPassword() throws JSONException {
        MyActivityMyAccount screen = openAccount();
        assertEquals("Sok Dara", text(screen.getWindow().getDecorView(), R.id.tv_user_name));
        assertEquals(PHONE, text(screen.getWindow().getDecorView(), R.id.tv_user_phone));
        assertEquals("dara@example.com", text(screen.getWindow().getDecorView(), R.id.tv_user_email));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linea_user_email).getVisibility());

        screen.findViewById(R.id.relative_change_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The same dialog instance is kept after the success alert, so the test can check
        // afterwards that dismissing that alert closed it.
        change(dialog, PASSWORD, "newpass7", "newpass7", R.string.change_password_success)
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("newpass7", serverPassword());
    }

    @Test
    public void userWithoutEmailShowsNameAndPhone() {
        // Writes a saved user with no email key straight into the preference file and starts the
        // screen directly, without signing in; the email row must then be GONE.
        AppUtils.savePreference(app, "user_data.txt", "{\"id\":\"1\",\"username\":\"Sok Dara\",\"phone\":\"" + PHONE + "\"}");
        app.startActivity(new Intent(app, MyActivityMyAccount.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        View screen = next(MyActivityMyAccount.class).getWindow().getDecorView();
        assertEquals("Sok Dara", text(screen, R.id.tv_user_name));
        assertEquals(PHONE, text(screen, R.id.tv_user_phone));
        assertEquals(View.GONE, screen.findViewById(R.id.linea_user_email).getVisibility());
    }

    @Test
    public void passwordRulesAndWrongOldPasswordAndHiddenEmail() throws JSONException {
        synchronized (server.data()) {
            // An empty email string on the server hides the email row just as a missing key does
            // in the test above.
            server.data().getJSONArray("users").getJSONObject(0).put("email", "");
        }
        MyActivityMyAccount screen = openAccount();
        assertEquals(View.GONE, screen.findViewById(R.id.linea_user_email).getVisibility());

        screen.findViewById(R.id.relative_change_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Four refused attempts on the same dialog, each overwriting the fields: empty new
        // password, mismatched confirmation, the five-letter "abcde", and a wrong old password.
        // After all four the dialog is still open and the server password is still PASSWORD.
        change(dialog, PASSWORD, "", "", R.string.all_requirement_message).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        change(dialog, PASSWORD, "newpass7", "newpass8", R.string.confirm_password_incorrect).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        change(dialog, PASSWORD, "abcde", "abcde", R.string.error_invalid_password).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        change(dialog, "wrong1", "newpass7", "newpass7", R.string.incorrect_password).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(dialog.isShowing());
        assertEquals(PASSWORD, serverPassword());
    }
}
