/*
 * Login screen offering three routes: phone-and-password login against the server, sign-up (plain,
 * or prefilled from a Facebook profile), and password reset after verifying a phone number with
 * Account Kit. Password login posts the two fields with Volley, maps known negative codes to
 * messages, and otherwise stores the reply as the user's JSON before switching to the main screen.
 * The Facebook and Account Kit routes both start other activities whose results come back through
 * onActivityResult. Results for phoneVerifyRequestCode are handled there directly, and every
 * result is then forwarded to the Facebook CallbackManager once one exists. The
 * MyActivityController loading overlay is shown only around the password request.
 */
package com.melrezo.drphone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyActivityLogin extends MyActivityController {
    /**
     * Request code tying the verification started by phoneVerify to its handling in
     * onActivityResult.
     */
    public static int phoneVerifyRequestCode = 99;

    EditText phoneInput, passwordInput;
    private Button loginButton, signUpButton;
    private RelativeLayout facebookSignUpLayout;
    private TextView forgetPasswordText;
    /**
     * Null until the Facebook sign-up area is tapped; onActivityResult skips forwarding while it
     * is null, and each tap replaces it with a new instance.
     */
    CallbackManager callbackManager;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the verification screen is closed with back, leaving no result.
        if (requestCode == phoneVerifyRequestCode && data != null) { // confirm that this response matches your request
            // Account Kit returns its result as a parcelable under the "account_kit_log_in_result"
            // extra.
            AccountKitLoginResult loginResult = (AccountKitLoginResult) data.getParcelableExtra("account_kit_log_in_result");
            if (loginResult.getError() == null) {
                loginResult.wasCancelled();
            } else {
                // An error only shows a dialog; the token check below still runs on the same
                // result.
                new AlertMessageDialog(MyActivityLogin.this, "", getString(R.string.error_account_kit)).show();
            }

            // The verified account is fetched only when a token is present, and the lookup is
            // asynchronous, so its callbacks run after this method has returned.
            if (loginResult.getAccessToken() != null) {
                AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
                    @Override
                    public void onSuccess(Account account) {

                        // The verified number is the only value carried to the reset screen.
                        String accountPhoneNumber = account.getPhoneNumber().toString();

                        // An empty number cannot drive a reset, so the generic error is shown
                        // instead.
                        if (!accountPhoneNumber.isEmpty()) {
                            HashMap<String, String> params = new HashMap<String, String>();
                            // The number goes under values[16], the same key the password login
                            // uses for the phone field.
                            params.put(AppConstants.values[16], accountPhoneNumber);

                            AppUtils.openActivity(MyActivityLogin.this, MyActivityResetPassword.class, params);
                        } else {
                            new AlertMessageDialog(MyActivityLogin.this, "", getString(R.string.unexpected_error)).show();
                        }
                    }

                    @Override
                    public void onError(AccountKitError accountKitError) {
                        new AlertMessageDialog(
                                MyActivityLogin.this,
                                "",
                                getString(R.string.error_account_kit)).show();
                    }
                });
            }
        }
        // Facebook results, cancels and errors too, are forwarded once the Facebook button has
        // created callbackManager.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The Facebook SDK is initialised before the views are wired, so the LoginManager calls in
        // the click handler below can use it.
        FacebookSdk.sdkInitialize(this);

        phoneInput = (EditText) findViewById(R.id.edt_phone);
        passwordInput = (EditText) findViewById(R.id.edt_password);
        loginButton = (Button) findViewById(R.id.btn_login);
        signUpButton = (Button) findViewById(R.id.btn_sign_up);
        facebookSignUpLayout = (RelativeLayout) findViewById(R.id.relative_sign_up_fb);
        forgetPasswordText = (TextView) findViewById(R.id.tv_forget_password);

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plain sign-up opens with no prefilled values.
                AppUtils.openActivity(MyActivityLogin.this, MyActivitySignUp.class, null);
            }
        });


        facebookSignUpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login is started first and the callback registered right after; the result only
                // arrives later through onActivityResult, after this handler returns, so it still
                // reaches the new callbackManager.
                LoginManager.getInstance().logInWithReadPermissions(MyActivityLogin.this, Arrays.asList("email", "public_profile"));
                callbackManager = CallbackManager.Factory.create();
                LoginManager.getInstance().registerCallback(callbackManager,
                        new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                Bundle parameters = new Bundle();
                                // The Graph "me" request asks for these profile fields, but only
                                // the name fields and the email are read from the reply.
                                parameters.putString("fields", "id, first_name, last_name ,email, gender, birthday");
                                GraphRequest request = null;
                                request = GraphRequest.newMeRequest(
                                        loginResult.getAccessToken(),
                                        new GraphRequest.GraphJSONObjectCallback() {
                                            @Override
                                            public void onCompleted(JSONObject object, GraphResponse response) {
                                                try {
                                                    if (response.getError() != null) {
                                                        // A Graph error and any failure while reading the
                                                        // fields both end in the same profile-data message.
                                                        new AlertMessageDialog(MyActivityLogin.this, "", getString(R.string.error_get_facebook_data)).show();
                                                    } else {
                                                        // The response body is copied into a fresh
                                                        // JSONObject through its string form before any
                                                        // field is read.
                                                        JSONObject json = new JSONObject(String.valueOf(response.getJSONObject()));

                                                        // get() throws when a name field is absent; the
                                                        // outer catch then shows the profile error.
                                                        String firstName = "" + json.get(AppConstants.values[10]);
                                                        String lastName = "" + json.get(AppConstants.values[11]);
                                                        String email = "";
                                                        // Email is optional: when it is missing the inner
                                                        // catch leaves it empty and sign-up still opens.
                                                        try {
                                                            email = "" + json.get(AppConstants.values[12]);
                                                        } catch (Exception ex) {

                                                        }

                                                        HashMap<String, String> params = new HashMap<String, String>();
                                                        params.put(AppConstants.values[12], email);
                                                        // The full name is the first and last name joined by
                                                        // one space, stored under values[13], the key
                                                        // MyActivityMyAccount also reads as the name.
                                                        params.put(AppConstants.values[13], firstName + " " + lastName);

                                                        AppUtils.openActivity(MyActivityLogin.this, MyActivitySignUp.class, params);
                                                    }
                                                } catch (Exception ex) {
                                                    new AlertMessageDialog(MyActivityLogin.this, "", getString(R.string.error_get_facebook_data)).show();
                                                }

                                            }
                                        });
                                // Parameters must be set before executeAsync; the completion
                                // callback runs later with the reply.
                                request.setParameters(parameters);
                                request.executeAsync();
                            }

                            @Override
                            public void onCancel() {
                                // Cancelling the Facebook login only shows a short toast and
                                // leaves the screen as it is.
                                Toast.makeText(MyActivityLogin.this, getText(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(FacebookException exception) {
                                // A Facebook login error is reported with the same timeout text
                                // used for failed server requests.
                                new AlertMessageDialog(MyActivityLogin.this, "", getString(R.string.request_timeout)).show();
                            }
                        });
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network no request is built; instead a dialog with close and retry
                // labels is shown.
                if (AppUtils.isNetworkAvailable(MyActivityLogin.this)) {
                    // Concatenating with an empty string turns each Editable into a plain String.
                    final String phone = "" + phoneInput.getText();
                    final String password = "" + passwordInput.getText();
                    // Both fields must be non-empty, but whitespace-only input still passes and is
                    // sent as typed.
                    if (!phone.isEmpty() && !password.isEmpty()) {
                        String url = AppConstants.values[0] + AppConstants.values[1] + AppConstants.values[2];
                        showLoading();
                        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                hideLoading();

                                // The server answers either with a negative status code as plain
                                // text or with the user's JSON object. For example, the reply "-4"
                                // shows the wrong-password message and keeps the user here, while
                                // a JSON object is saved and the main screen opens.
                                switch (response) {
                                    case "-3":
                                        new AlertMessageDialog(MyActivityLogin.this, "", getString(R.string.incorrect_phone_number)).show();
                                        break;
                                    case "-6":
                                        new AlertMessageDialog(MyActivityLogin.this, "", getString(R.string.phone_number_not_existed)).show();
                                        break;
                                    case "-4":
                                        new AlertMessageDialog(MyActivityLogin.this, "", getString(R.string.incorrect_password)).show();
                                        break;
                                    case "-1":
                                        new AlertMessageDialog(MyActivityLogin.this, "", getString(R.string.unexpected_error)).show();
                                        break;
                                    // Any reply not listed above is treated as the user record; if
                                    // it is not a JSON object the parse throws, nothing is saved
                                    // and the generic error is shown.
                                    default:
                                        try {
                                            JSONObject json = new JSONObject(response);
                                            // The user JSON is stored as a string under
                                            // values[17], the same preference MyActivityMyAccount
                                            // parses to fill its profile fields.
                                            AppUtils.savePreference(MyActivityLogin.this, AppConstants.values[17], "" + json);

                                            AppUtils.switchActivity(MyActivityLogin.this, MyActivityMain.class);
                                        } catch (Exception ex) {
                                            new AlertMessageDialog(MyActivityLogin.this, "", getString(R.string.unexpected_error)).show();
                                        }
                                        break;
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Every Volley failure, not only a timeout, hides the overlay and
                                // shows the timeout message.
                                hideLoading();
                                new AlertMessageDialog(MyActivityLogin.this, "", getString(R.string.request_timeout)).show();
                            }
                        }) {
                            @Override
                            public Map<String, String> getHeaders() {
                                Map<String, String> headers = new HashMap<>();
                                // The body is sent form-encoded, carrying the phone and password
                                // from getParams.
                                headers.put("Content-Type", "application/x-www-form-urlencoded");
                                return headers;
                            }

                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<>();
                                // phone and password are the final values captured at the tap, so
                                // later edits do not change a queued request.
                                params.put(AppConstants.values[16], phone);
                                params.put(AppConstants.values[14], password);
                                return params;
                            }
                        };
                        RequestManager.getInstance(MyActivityLogin.this).addToRequestQueue(stringRequest);
                    } else {
                        // Empty fields stop here, before any loading indicator is shown.
                        new AlertMessageDialog(MyActivityLogin.this, "", getString(R.string.all_requirement_message)).show();
                    }

                } else {
                    //no internet
                    new MessageAlertDialog(
                            MyActivityLogin.this,
                            getString(R.string.error_internet_title),
                            getString(R.string.error_internet_message),
                            getString(R.string.close),
                            getString(R.string.retry)).show();
                }
            }
        });


        forgetPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A forgotten password starts with phone verification; the reset screen opens from
                // onActivityResult only once a verified account is fetched.
                phoneVerify(v);
            }
        });


    }

    /**
     * Launches Account Kit phone verification and asks for an access token as the response type,
     * which is what onActivityResult checks with getAccessToken before fetching the account.
     */
    public void phoneVerify(View view) {

        final Intent intent = new Intent(this, AccountKitActivity.class);
        AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder = new AccountKitConfiguration.AccountKitConfigurationBuilder(
                LoginType.PHONE,
                AccountKitActivity.ResponseType.TOKEN
        );
        intent.putExtra(
                AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION,
                configurationBuilder.build());
        // The request code routes the result to the verification branch at the start of
        // onActivityResult.
        startActivityForResult(intent, phoneVerifyRequestCode);
    }
}
