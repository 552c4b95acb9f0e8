/*
 * Covers the forgot-password path from the login screen to the reset screen, and a later sign-in
 * with the new password. verify puts a phone into a system property, taps the forgot-password link
 * and returns the login screen's result, after which the reset screen shows that phone. open
 * starts the reset screen directly with a phone extra, confirm fills both password fields and
 * submits, and ok dismisses the expected alert. The server data is read under its lock to check
 * which user's password changed.
 */
package com.melrezo.drphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;

/** Forgot password, phone verified by Account Kit, then a new password. */
public class PasswordResetTest extends AppRun {

    @Test
    public void resetPasswordThenSignInWithTheNewOne() throws Exception {
        launch();
        MyActivityResetPassword reset = verify(next(MyActivityLogin.class), "+85512345678");
        assertEquals("+85512345678", reset.phoneView.getText().toString());
        confirm(reset, "newpass1", "newpass1");
        // The success alert's negative button leads on to the main screen, and the saved user data
        // then holds id "1", the reset user.
        alert(R.string.success).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        next(MyActivityMain.class);
        assertEquals("1", new JSONObject(AppUtils.getPreference(app, "user_data.txt")).getString("id"));

        app.deleteFile("user_data.txt"); // signed out: the next start asks for a login
        launch();
        MyActivityLogin login = next(MyActivityLogin.class);
        login.phoneInput.setText(PHONE);
        login.passwordInput.setText(PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        // The old password is now refused, and the new one signs in.
        ok(R.string.incorrect_password);
        login.passwordInput.setText("newpass1");
        login.findViewById(R.id.btn_login).performClick();
        next(MyActivityMain.class);
    }

    @Test
    public void resetRulesAndRefusals() {
        launch();
        MyActivityLogin login = next(MyActivityLogin.class);
        login.findViewById(R.id.tv_forget_password).performClick();
        returnResult(login); // verification cancelled: stays on login
        assertFalse(opensScreen());
        login.findViewById(R.id.tv_forget_password).performClick();
        shadowOf(app).getNextStartedActivity();
        // The second try is answered RESULT_CANCELED with no data on the login activity's pending
        // request, and again no screen opens.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null); // closed with back
        assertFalse(opensScreen());

        // 011000000 belongs to no user on the server, so a valid, matching pair is refused with
        // phone_number_not_existed.
        MyActivityResetPassword reset = verify(login, "011000000");
        confirm(reset, "newpass1", "newpass2");
        ok(R.string.confirm_password_incorrect);
        confirm(reset, "abcde", "abcde");
        ok(R.string.error_invalid_password);
        confirm(reset, "newpass1", "newpass1");
        ok(R.string.phone_number_not_existed); // -6
        assertFalse(opensScreen());
        // Nothing was saved, so the refused reset signed no one in.
        assertEquals("", AppUtils.getPreference(app, "user_data.txt"));
    }

    @Test
    public void resetGoesOnlyForTheVerifiedPhone() throws Exception {
        launch();
        MyActivityLogin login = next(MyActivityLogin.class);
        // Opening the reset screen before any phone has been verified is refused with
        // error_account_kit, even with a phone in the intent.
        confirm(open("099888777"), "newpass1", "newpass1"); // no phone verified
        ok(R.string.error_account_kit);
        verify(login, PHONE);
        MyActivityResetPassword reset = open("099888777");
        // After PHONE is verified, the screen shows the verified phone, not the one in its intent,
        // and the reset changes only the first user; the second keeps "secret2".
        assertEquals(PHONE, reset.phoneView.getText().toString());
        confirm(reset, "newpass1", "newpass1");
        alert(R.string.success);
        synchronized (server.data()) {
            assertEquals("newpass1", server.data().getJSONArray("users").getJSONObject(0).getString("password"));
            assertEquals("secret2", server.data().getJSONArray("users").getJSONObject(1).getString("password"));
        }
    }

    /** The reset screen opened with another phone in its intent. */
    private MyActivityResetPassword open(String phone) {
        app.startActivity(new Intent(app, MyActivityResetPassword.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(AppConstants.values[16], phone));
        return next(MyActivityResetPassword.class);
    }

    /** "Forgot password" on login; the Account Kit stand-in verifies the phone. */
    private MyActivityResetPassword verify(MyActivityLogin login, String phone) {
        System.setProperty("stub.accountkit.phone", phone);
        login.findViewById(R.id.tv_forget_password).performClick();
        returnResult(login);
        return next(MyActivityResetPassword.class);
    }

    private void confirm(MyActivityResetPassword reset, String password, String again) {
        reset.newPasswordInput.setText(password);
        reset.confirmPasswordInput.setText(again);
        reset.findViewById(R.id.btn_reset_password_confirm).performClick();
    }

    private void ok(int message) {
        alert(message).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }
}
