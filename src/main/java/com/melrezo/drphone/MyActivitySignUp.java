/*
 * Runs a sign-up screen where the user's name, email and password are checked locally on Next,
 * then a phone-verification screen is started for a result. When that result returns an access
 * token, the verified phone number is fetched and posted as a form to a server URL, together with
 * the typed fields and a device id. The server replies with either a short error code, which is
 * shown in a dialog, or JSON, which is saved as a preference before the main screen opens. The
 * click handler stores the typed values in instance fields, and the request's getParams reads them
 * later, so Next must be tapped before a result arrives.
 */
package com.melrezo.drphone;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class MyActivitySignUp extends MyActivityController {

    private Button nextButton;
    /**
     * Ties startActivityForResult in phoneVerify to the matching branch of onActivityResult, so
     * both must use the same value.
     */
    public static int accountKitRequestCode = 99;
    EditText userNameInput, emailInput, passwordInput, confirmPasswordInput;

    /**
     * These start as empty strings and are overwritten on each Next tap. The anonymous request
     * reads them when Volley builds its body, not when the request is created.
     */
    String userName = "", email = "", password = "", confirmPassword = "";



    /**
     * Only results carrying accountKitRequestCode are handled. Any other request code does nothing
     * beyond the superclass call.
     */
    @Override
    protected void onActivityResult(
            final int requestCode,
            final int resultCode,
            final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the verification screen is closed with back, leaving no result.
        if (requestCode == accountKitRequestCode && data != null) {
            final AccountKitLoginResult loginResult = data.getParcelableExtra(AccountKitLoginResult.RESULT_KEY);
            // An error shows a dialog, but the flow still goes on to the token check below, so
            // both branches reach it.
            if (loginResult.getError() == null) {
                loginResult.wasCancelled();
            } else {
                new AlertMessageDialog(MyActivitySignUp.this, "", getString(R.string.error_account_kit)).show();
            }
            // Only a non-null access token leads to the network call, which matches the TOKEN
            // response type set in phoneVerify.
            if (loginResult.getAccessToken() != null) {
                // Asks Account Kit asynchronously for the signed-in account. The callbacks run
                // after onActivityResult has returned.
                AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
                    @Override
                    public void onSuccess(final Account account) {
                        // phoneNumber and deviceID are final locals so the anonymous request's
                        // getParams can capture them.
                        final String phoneNumber = account.getPhoneNumber().toString();
                        final String deviceID = AppUtils.getInstance().getDeviceId(MyActivitySignUp.this);
                        // Loading is shown here and hidden in both Volley listeners, so either
                        // outcome of the request clears it.
                        showLoading();

                        // The endpoint is three configured strings joined together. The same array
                        // also supplies the form keys and the preference key.
                        String url = AppConstants.values[0] + AppConstants.values[1] + AppConstants.values[4];
                        final StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                hideLoading();
                                // The body is matched as an exact string, so " -5" with a leading
                                // space falls to the default branch, fails JSON parsing and shows
                                // the unexpected-error dialog.
                                switch (response) {
                                    case "-1": // unexpected error
                                        new AlertMessageDialog(MyActivitySignUp.this, "", getString(R.string.unexpected_error)).show();
                                        break;

                                    case "-5": // phone number existed
                                        new AlertMessageDialog(MyActivitySignUp.this, "", getString(R.string.phone_number_existed)).show();
                                        break;

                                    case "-6": // phone number not existed
                                        new AlertMessageDialog(MyActivitySignUp.this, "", getString(R.string.phone_number_not_existed)).show();
                                        break;

                                    case "-7":
                                        new AlertMessageDialog(MyActivitySignUp.this, "", getString(R.string.sign_up_fail)).show();
                                        break;

                                    // Any other body counts as success only if it parses as JSON.
                                    // For example, a body of "ok" makes JSONObject throw, and the
                                    // catch shows the unexpected-error dialog.
                                    default:
                                        try {
                                            final JSONObject object = new JSONObject(response);
                                            new AlertMessageDialog(MyActivitySignUp.this, "",
                                                    getString(R.string.sign_up_success),
                                                    "",
                                                    getString(R.string.ok),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int i) {

                                                        }
                                                    },
                                                    new DialogInterface.OnClickListener() {
                                                        // Only this second listener saves and navigates.
                                                        // Concatenating with "" stores the parsed object
                                                        // through its toString, as compact JSON text.
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int i) {
                                                            // store the sign-up response, then open the main screen
                                                            AppUtils.getInstance().savePreference(MyActivitySignUp.this, AppConstants.values[17], "" + object);
                                                            AppUtils.getInstance().switchActivity(MyActivitySignUp.this, MyActivityMain.class);
                                                        }
                                                    }).show();
                                        } catch (Exception ex) {
                                            new AlertMessageDialog(MyActivitySignUp.this, "", getString(R.string.unexpected_error)).show();
                                        }
                                }
                            }
                        }, new Response.ErrorListener() {
                            // Any Volley failure ends here, not just a timeout, and each one shows
                            // the timeout message.
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                hideLoading();
                                new AlertMessageDialog(MyActivitySignUp.this, "", getString(R.string.request_timeout)).show();
                            }
                        }) {
                            // Declares form encoding to match the key-value body produced by
                            // getParams.
                            @Override
                            public Map<String, String> getHeaders() {
                                Map<String, String> headers = new HashMap<>();
                                headers.put("Content-Type","application/x-www-form-urlencoded");
                                return headers;
                            }

                            // Email may be an empty string here, because the click handler does
                            // not require it.
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String,String> params = new HashMap<>();
                                params.put(AppConstants.values[12], email);
                                params.put(AppConstants.values[13], userName);
                                params.put(AppConstants.values[14], password);
                                params.put(AppConstants.values[15], deviceID);
                                params.put(AppConstants.values[16], phoneNumber);
                                return params;
                            }
                        };
                        // Hands the request to a shared queue. Its response or error listener then
                        // runs and hides the loading indicator.
                        RequestManager.getInstance(MyActivitySignUp.this).addToRequestQueue(stringRequest);
                    }

                    // If the account can't be fetched, the Account Kit error dialog is shown and
                    // no request is sent.
                    @Override
                    public void onError(final AccountKitError error) {
                        // Handle Error
                        new StringBuilder().append(error.getUserFacingMessage());
                        new AlertMessageDialog(MyActivitySignUp.this, "", getString(R.string.error_account_kit)).show();
                    }
                });
            }
        }
    }

    /**
     * Sets up the toolbar with an up arrow, binds the four inputs and the Next button, pre-fills
     * name and email from the intent, and wires up validation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_activity_sign_up));

        userNameInput = (EditText)findViewById(R.id.edt_user_name);
        emailInput = (EditText)findViewById(R.id.edt_user_email);
        passwordInput = (EditText)findViewById(R.id.edt_password);
        confirmPasswordInput = (EditText)findViewById(R.id.edt_confirm_password);
        nextButton = (Button)findViewById(R.id.btn_next);

        // The same keys read here later name the email and user-name form parameters.
        HashMap<String, String> input = AppUtils.getInstance().getIntentValues(getIntent());

        if (input != null) {
            // These locals only fill the text boxes. The fields with the same names stay empty
            // until Next copies the box contents into them.
            String userName = input.get(AppConstants.values[13]);
            String email = input.get(AppConstants.values[12]);
            userNameInput.setText(userName);
            emailInput.setText(email);
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Concatenating with an empty string turns the Editable into a String, giving ""
                // for an empty box.
                userName = "" + userNameInput.getText();
                email = "" + emailInput.getText();
                password = "" + passwordInput.getText();
                confirmPassword = "" + confirmPasswordInput.getText();
                // Email is not checked here, so only the name, password and confirmation are
                // required.
                if (userName.isEmpty() || password.isEmpty() || confirmPassword.isEmpty()) {
                    new AlertMessageDialog(MyActivitySignUp.this, "", getString(R.string.all_requirement_message)).show();
                } else {
                    // Equality is checked before length, so a short mismatched pair reports the
                    // mismatch rather than the length.
                    if (password.equals(confirmPassword)) {
                        // Requires at least six characters: "abc123" (length 6) goes on to
                        // verification, while "abc12" (length 5) shows the invalid-password
                        // dialog.
                        if (password.length() > 5) {
                            phoneVerify(view);
                        } else {
                            new AlertMessageDialog(MyActivitySignUp.this, "", getString(R.string.error_invalid_password)).show();
                        }
                    } else {
                        new AlertMessageDialog(MyActivitySignUp.this, "", getString(R.string.confirm_password_incorrect)).show();
                    }
                }

            }
        });
    }

    public void phoneVerify(View view){
        // Configures phone-number login that returns an access token rather than an authorization
        // code.
        final Intent intent = new Intent(this, AccountKitActivity.class);
        AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
                new AccountKitConfiguration.AccountKitConfigurationBuilder(
                        LoginType.PHONE,
                        AccountKitActivity.ResponseType.TOKEN);
        intent.putExtra(
                AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION,
                configurationBuilder.build());
        // The result comes back to onActivityResult under accountKitRequestCode.
        startActivityForResult(intent, accountKitRequestCode);

    }
}
