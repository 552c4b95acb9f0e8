/*
 * Resets the password for the phone number that Account Kit reports for the current account.
 * onCreate asks Account Kit for that account asynchronously, and its success callback fills
 * verifiedPhone and the phone label, while a number passed in the intent is only displayed. The
 * confirm button checks that both password fields match and have at least six characters, and it
 * refuses to send while verifiedPhone is still null. Otherwise it posts the phone number and the
 * new password as form fields. A "-6" or "-1" reply, or one that does not parse, ends in an error
 * alert; a JSON object reply shows a success dialog whose second listener stores the object in
 * preferences and moves to the main activity.
 */
package com.melrezo.drphone;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.PhoneNumber;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyActivityResetPassword extends MyActivityController {

    /**
     * Written both from the intent extras and from the Account Kit success callback; whichever
     * runs last decides what is shown.
     */
    TextView phoneView;
    // The phone number Account Kit verified; the reset is sent for it alone, never for the intent's.
    String verifiedPhone;
    private Button confirmButton;
    EditText newPasswordInput, confirmPasswordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reset_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_activity_reset_password);

        // The account arrives through the callback, not as a return value, so verifiedPhone stays
        // null until onSuccess runs. A tap before then, or after onError, gets the Account Kit
        // error alert.
        AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
            @Override
            public void onSuccess(Account account) {
                String accountKitId = account.getId();
                PhoneNumber phoneNumber = account.getPhoneNumber();
                // The toString form of the PhoneNumber is both stored and displayed, so the server
                // receives the number in that form.
                String phoneNumberString = phoneNumber.toString();
                verifiedPhone = phoneNumberString;
                phoneView.setText(phoneNumberString);
            }

            @Override
            public void onError(AccountKitError accountKitError) {
            }
        });

        confirmButton = (Button) findViewById(R.id.btn_reset_password_confirm);
        newPasswordInput = (EditText) findViewById(R.id.edt_reset_new_password);
        confirmPasswordInput = (EditText) findViewById(R.id.edt_reset_confirm_password);
        phoneView = (TextView) findViewById(R.id.tv_phone);

        // Null extras leave the label empty until the Account Kit callback fills it.
        HashMap<String, String> extras = AppUtils.getInstance().getIntentValues(getIntent());

        if (extras != null) {
            // Read under the same key (index 16) that the reset request uses for its phone field,
            // but used here only for display.
            String phoneNumber = extras.get(AppConstants.values[16]);

            phoneView.setText(phoneNumber);
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // final so the getParams override can read it when Volley builds the body.
                final String newPassword = "" + newPasswordInput.getText();
                String confirmPassword = "" + confirmPasswordInput.getText();

                // Checks run in this order: match, then length, then verified phone. Example:
                // "secret1" and "secret2" fail the match even though both are long enough, and
                // "abc12" typed twice matches but has length 5, so it gets the invalid-password
                // alert.
                if (newPassword.equals(confirmPassword)) {
                    if (newPassword.length() >= 6) {
                        // Returns before showLoading, so no loading indicator is left showing when
                        // Account Kit has not answered yet.
                        if (verifiedPhone == null) {
                            new AlertMessageDialog(MyActivityResetPassword.this, "",
                                    MyActivityResetPassword.this.getString(R.string.error_account_kit)).show();
                            return;
                        }
                        // Built from three entries of AppConstants.values.
                        final String url = AppConstants.values[0] + AppConstants.values[1] + AppConstants.values[3];
                        // Copied into a final local, so the request carries the number as it was
                        // at tap time.
                        final String phoneNumber = verifiedPhone;

                        showLoading();

                        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String result) {
                                // Called first on every reply, so the indicator from showLoading
                                // is cleared whichever branch follows.
                                hideLoading();

                                AlertMessageDialog dialog;

                                // Switches on the raw body. Example: "-6" gives the not-existed
                                // message, "-1" the unexpected-error message, and "{}" parses as
                                // an object and leads to the success dialog.
                                switch (result) {
                                    case "-6":
                                        dialog = new AlertMessageDialog(MyActivityResetPassword.this, "", MyActivityResetPassword.this.getString(R.string.phone_number_not_existed));
                                        break;
                                    case "-1":
                                        dialog = new AlertMessageDialog(MyActivityResetPassword.this, "", MyActivityResetPassword.this.getString(R.string.unexpected_error));
                                        break;
                                    default:
                                        try {
                                            // Throws for a body that is not a JSON object, such as
                                            // "[1]" or "ok", which drops into the catch.
                                            final JSONObject object = new JSONObject(result);
                                            String successMessage = MyActivityResetPassword.this.getString(R.string.success);
                                            String okString = MyActivityResetPassword.this.getString(R.string.ok);

                                            new AlertMessageDialog(
                                                    MyActivityResetPassword.this, "",
                                                    successMessage, "",
                                                    okString,
                                                    new DialogInterface.OnClickListener() {
                                                        // Empty listener: choosing it saves nothing and does
                                                        // not leave this screen.
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {

                                                        }
                                                    },
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // Stores the server's object as a string under the
                                                            // preference key at index 17, then switches to
                                                            // MyActivityMain; the save happens before the
                                                            // switch.
                                                            AppUtils.getInstance().savePreference(MyActivityResetPassword.this, AppConstants.values[17], "" + String.valueOf(object));
                                                            AppUtils.getInstance().switchActivity(MyActivityResetPassword.this, MyActivityMain.class);
                                                        }
                                                    }
                                            ).show();

                                            // The success dialog is already shown and dialog is
                                            // unassigned on this path, so this return skips the
                                            // shared show call below.
                                            return;
                                        } catch (Exception e) {
                                            dialog = new AlertMessageDialog(MyActivityResetPassword.this, "", MyActivityResetPassword.this.getString(R.string.unexpected_error));
                                        }
                                        break;
                                }

                                // Reached after either error code or a failed parse, each of which
                                // assigned dialog.
                                dialog.show();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Any Volley failure is reported with the timeout message.
                                hideLoading();
                                new AlertMessageDialog(MyActivityResetPassword.this, "",
                                        MyActivityResetPassword.this.getString(R.string.request_timeout)).show();
                            }
                        }) {
                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {
                                // Declares the body as form fields built from getParams.
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("Content-Type", "application/x-www-form-urlencoded");
                                return params;
                            }

                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> param = new HashMap<String, String>();
                                // Posts exactly two fields: the verified phone under index 16 and
                                // the new password under index 14.
                                param.put(AppConstants.values[16], phoneNumber);
                                param.put(AppConstants.values[14], newPassword);
                                return param;
                            }
                        };
                        RequestManager.getInstance(MyActivityResetPassword.this).addToRequestQueue(request);
                    } else {
                        // The passwords match but have fewer than six characters.
                        new AlertMessageDialog(MyActivityResetPassword.this, "",
                                MyActivityResetPassword.this.getString(R.string.error_invalid_password)).show();
                    }
                } else {
                    // The two password fields differ; length is not checked on this path.
                    new AlertMessageDialog(MyActivityResetPassword.this, "",
                            MyActivityResetPassword.this.getString(R.string.confirm_password_incorrect)).show();
                }
            }
        });
    }
}
