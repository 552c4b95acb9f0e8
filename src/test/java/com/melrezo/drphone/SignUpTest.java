package com.melrezo.drphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Sign up with a verified phone, and the Facebook prefill. */
public class SignUpTest extends AppRun {

    @Test
    public void signUpVerifiesPhoneStoresUserAndOpensMain() throws Exception {
        MyActivitySignUp signUp = openSignUp();
        System.setProperty("stub.accountkit.phone", "+85512999888");
        submit(signUp, "Keo Vanna", "vanna@example.com", "secret9", "secret9");
        // The success alert is closed with its negative button, and the test expects that to lead
        // to the main screen.
        alert(R.string.sign_up_success).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        next(MyActivityMain.class);
        JSONObject user = new JSONObject(AppUtils.getPreference(app, "user_data.txt"));
        assertEquals("3", user.getString("id"));
        assertEquals("Keo Vanna", user.getString("username"));
        assertEquals("vanna@example.com", user.getString("email"));
        assertEquals("+85512999888", user.getString("phone"));
    }

    @Test
    public void signUpRulesAndRefusals() {
        MyActivitySignUp signUp = openSignUp();
        fill(signUp, "", "", "secret9", "secret9", R.string.all_requirement_message);
        fill(signUp, "Keo Vanna", "", "secret9", "secret8", R.string.confirm_password_incorrect);
        // "abcde" is expected to break the password rule that "secret9" meets.
        fill(signUp, "Keo Vanna", "", "abcde", "abcde", R.string.error_invalid_password);
        assertFalse("no verification before valid input", opensScreen());

        submit(signUp, "Keo Vanna", "", "secret9", "secret9"); // verification cancelled: stays put
        assertFalse(opensScreen());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        type(signUp, "Keo Vanna", "", "secret9", "secret9");
        // Takes the verification start off the application's queue. The activity's own for-result
        // record is read on the next line.
        shadowOf(app).getNextStartedActivity();
        // The result is delivered by hand with null data, so the screen must cope with a cancel
        // that carries no AccountKitLoginResult extra.
        shadowOf(signUp).receiveResult(shadowOf(signUp).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null); // closed with back
        assertFalse(opensScreen());

        // A number the server already has gives phone_number_existed. Next, a name of only spaces
        // passes the form but the server refuses it.
        System.setProperty("stub.accountkit.phone", "+85512345678");
        submit(signUp, "Keo Vanna", "", "secret9", "secret9");
        ok(R.string.phone_number_existed); // -5
        System.setProperty("stub.accountkit.phone", "+85512999888");
        submit(signUp, "   ", "", "secret9", "secret9");
        ok(R.string.sign_up_fail); // -7
        assertFalse(opensScreen());
        // None of the refusals stored a user.
        assertEquals("", AppUtils.getPreference(app, "user_data.txt"));

        server.stop();
        submit(signUp, "Keo Vanna", "", "secret9", "secret9");
        alert(R.string.request_timeout);
        // After the timeout, no dialog other than an AlertDialog may still be showing, so the
        // loading dialog must be gone.
        assertTrue("loading hidden", ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && !(d instanceof AlertDialog)));
    }

    @Test
    public void facebookFillsTheSignUpScreen() {
        launch();
        MyActivityLogin login = next(MyActivityLogin.class);
        System.setProperty("stub.facebook.first_name", "Keo");
        System.setProperty("stub.facebook.last_name", "Vanna");
        System.setProperty("stub.facebook.email", "vanna@example.com");
        login.findViewById(R.id.relative_sign_up_fb).performClick();
        returnResult(login);
        MyActivitySignUp signUp = next(MyActivitySignUp.class);
        // First and last name are expected joined with one space.
        assertEquals("Keo Vanna", signUp.userNameInput.getText().toString());
        assertEquals("vanna@example.com", signUp.emailInput.getText().toString());
    }

    /**
     * Opens the sign-up screen the way a user would: launch, then the login screen's sign-up
     * button.
     */
    private MyActivitySignUp openSignUp() {
        launch();
        next(MyActivityLogin.class).findViewById(R.id.btn_sign_up).performClick();
        return next(MyActivitySignUp.class);
    }

    /** Types the form and taps next, which verifies the phone (the Account Kit stand-in). */
    private void submit(MyActivitySignUp signUp, String name, String email, String password, String confirm) {
        type(signUp, name, email, password, confirm);
        returnResult(signUp);
    }

    /** Types the form and taps next, which refuses it with the message. */
    private void fill(MyActivitySignUp signUp, String name, String email, String password, String confirm, int message) {
        type(signUp, name, email, password, confirm);
        ok(message);
    }

    /**
     * Every call both fills the four fields and taps next, so each use submits the form.
     */
    private static void type(MyActivitySignUp signUp, String name, String email, String password, String confirm) {
        signUp.userNameInput.setText(name);
        signUp.emailInput.setText(email);
        signUp.passwordInput.setText(password);
        signUp.confirmPasswordInput.setText(confirm);
        signUp.findViewById(R.id.btn_next).performClick();
    }

    /**
     * Closes the expected alert with its positive button, then runs queued work so the screen is
     * settled for the next step.
     */
    private void ok(int message) {
        alert(message).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }
}
