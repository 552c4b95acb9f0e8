/*
 * Shows a full-screen splash, sets the "km" locale, then checks in with the server before moving
 * on. onCreate builds a URL from three entries of AppConstants.values and passes it to
 * sendRequest, which posts a form-encoded request through the shared RequestManager queue. The
 * JSON reply holds a status object and a version object. A status error shows the server's message
 * with retry or close; a server release code above the installed version code offers a Play Store
 * update. Otherwise, after half a second, the user goes to the main screen if a stored preference
 * is non-empty, or to login.
 */
package com.melrezo.drphone;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Has no fields, so every retry rebuilds its URL from the constants and starts the whole check
 * again from scratch.
 */
public class MyActivitySplashScreen extends MyActivityController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the fullscreen flag before setContentView, so the splash layout is shown without
        // the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);
        // Passes the fixed language code "km" on every launch, before any of the getString calls
        // below build dialog text.
        AppUtils.getInstance().setLocale(this, "km");

        // Network state is checked here and again inside sendRequest. A retry from this dialog
        // therefore goes through sendRequest's own offline branch if the device is still
        // disconnected.
        if (AppUtils.getInstance().isNetworkAvailable(this))
        {
            // The URL joins entries 0, 1 and 5. The same expression is rebuilt in each retry
            // listener, so changing the endpoint means changing every copy.
            String url = AppConstants.values[0] + AppConstants.values[1] +
                    AppConstants.values[5];
            sendRequest(url);

        }
        else
        {
            // Retry calls sendRequest with a freshly built URL. Close dismisses the dialog and
            // exits through AppUtils.exitApp.
            new AlertMessageDialog(MyActivitySplashScreen.this, "", getString(R.string.error_internet_message),
                    getString(R.string.retry), getString(R.string.close),
                    new OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String url = AppConstants.values[0] + AppConstants.values[1] +
                                    AppConstants.values[5];
                            sendRequest(url);
                        }
                    }, new OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    AppUtils.getInstance().exitApp(MyActivitySplashScreen.this);
                }
            }).show();

        }


    }

    /**
     * When online, it only queues the request and returns at once; all later decisions happen in
     * the Volley callbacks. When offline, it shows a dialog whose retry restarts the whole
     * activity instead of calling sendRequest again.
     */
    final void sendRequest(String url) {

        if (AppUtils.getInstance().isNetworkAvailable(MyActivitySplashScreen.this)) {
            StringRequest postRequest = new StringRequest(Request.Method.POST,
                    url,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response) {
                            // A reply that arrives after the splash has been closed is dropped, so
                            // no dialog or navigation is started from a finishing activity.
                            if (isFinishing()) return;
                            // A null or empty body is ignored: neither a dialog nor navigation
                            // follows.
                            if (response != null && response.length() > 0)
                            {
                                try
                                {
                                    JSONObject json = new JSONObject(response);
                                    JSONObject responseStatus = json.getJSONObject(AppConstants.values[39]);
                                    // Prefixing with an empty string turns any JSON value into
                                    // text. A server value of 1 or "1" both become "1", so the
                                    // check below works for either. A missing key makes get throw,
                                    // which lands in the catch at the end.
                                    String AC_isError = "" + responseStatus.get(AppConstants.values[40]);
                                    String AC_status = "" + responseStatus.get(AppConstants.values[27]);
                                    String AC_message = "" + responseStatus.get(AppConstants.values[31]);
                                    // All version fields are read before the error flag is tested.
                                    // A reply that lacks the version object therefore falls into
                                    // the catch even when its status reports an error.
                                    JSONObject responseVersion = json.getJSONObject(AppConstants.values[41]);
                                    String SWV_releaseCode = "" + responseVersion.get(AppConstants.values[42]);
                                    String SWV_status = "" + responseVersion.get(AppConstants.values[27]);
                                    String SWV_message = "" + responseVersion.get(AppConstants.values[31]);
                                    // Only the exact text "1" counts as an error; "0", "true" or
                                    // anything else goes on to the version check.
                                    if(AC_isError.equals("1"))
                                    {

                                        new AlertMessageDialog(MyActivitySplashScreen.this, AC_status, AC_message,
                                                getString(R.string.retry), getString(R.string.close),
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        String url = AppConstants.values[0] + AppConstants.values[1] +
                                                                AppConstants.values[5];
                                                        sendRequest(url);
                                                    }
                                                }, new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                AppUtils.getInstance().exitApp(MyActivitySplashScreen.this);
                                            }
                                        }).show();
                                    }
                                    else
                                    {
                                        // parseInt throws for non-numeric text such as "12a",
                                        // which is caught below as an unexpected error. For
                                        // example, server 15 against installed 14 shows the update
                                        // dialog, while 14 against 14 continues.
                                        int iSWV_releaseCode = Integer.parseInt(SWV_releaseCode);
                                        int iAPP_releaseCode = AppUtils.getInstance().getAppVersionCode(MyActivitySplashScreen.this);

                                        if(iSWV_releaseCode > iAPP_releaseCode)
                                        {
                                            new AlertMessageDialog(MyActivitySplashScreen.this, SWV_status, SWV_message,
                                                    getString(R.string.update), getString(R.string.close),
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            try {
                                                                // Setting the package to the Play Store app makes
                                                                // the market URI open there rather than offering
                                                                // other handlers. If that app is absent,
                                                                // ActivityNotFoundException is caught and the app
                                                                // stays open.
                                                                Intent i = new Intent(Intent.ACTION_VIEW);
                                                                i.setPackage("com.android.vending");
                                                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                i.setData(Uri.parse("market://details?id="
                                                                        + getPackageManager()
                                                                        .getPackageInfo(getPackageName(), 0).packageName));
                                                                startActivity(i);
                                                                // The app exits right after the store is launched,
                                                                // so the user never continues with the outdated
                                                                // version.
                                                                AppUtils.getInstance().exitApp(MyActivitySplashScreen.this);
                                                            } catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {
                                                                new AlertMessageDialog(MyActivitySplashScreen.this, "",
                                                                        getString(R.string.unexpected_error)).show();
                                                            }

                                                        }
                                                    }, new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    AppUtils.getInstance().exitApp(MyActivitySplashScreen.this);
                                                }
                                            }).show();
                                        }
                                        else
                                        {
                                            // A Handler built without a looper binds to the
                                            // current thread's looper. Volley delivers responses
                                            // on the main thread, so run executes there after 500
                                            // ms.
                                            new Handler().postDelayed(new Runnable() {

                                                public void run() {
                                                    // A non-empty preference under entry 17 sends the
                                                    // user to the main screen; an empty one sends them
                                                    // to login.
                                                    if (!AppUtils.getInstance().getPreference(MyActivitySplashScreen.this, AppConstants.values[17]).isEmpty()) {
                                                        Bundle extras = getIntent().getExtras();
                                                        // Only when the launch intent carries a string under
                                                        // entry 88 are both it and entry 26 forwarded.
                                                        // forwardPage may be null, and HashMap stores that
                                                        // null as a value.
                                                        if (extras != null && extras.getString(AppConstants.values[88]) != null) {

                                                            String notify_id = extras.getString(AppConstants.values[88]);
                                                            String forwardPage = extras.getString(AppConstants.values[26]);
                                                            HashMap<String, String> params = new HashMap<String, String>();
                                                            params.put(AppConstants.values[88], notify_id);
                                                            params.put(AppConstants.values[26], forwardPage);
                                                            AppUtils.getInstance().openActivity(MyActivitySplashScreen.this, MyActivityMain.class, params);
                                                        } else {
                                                            AppUtils.getInstance().openActivity(MyActivitySplashScreen.this, MyActivityMain.class, null);
                                                        }
                                                    } else {
                                                        AppUtils.getInstance().openActivity(MyActivitySplashScreen.this, MyActivityLogin.class, null);
                                                    }
                                                    // Finishing removes the splash from the back stack,
                                                    // so pressing back from the next screen does not
                                                    // return here.
                                                    MyActivitySplashScreen.this.finish();

                                                }
                                            }, 500L);
                                        }
                                    }
                                }
                                catch (Exception e)
                                {
                                    // Catches JSON parsing errors, missing keys and the parseInt
                                    // failure alike. This dialog is built without retry listeners.
                                    new AlertMessageDialog(MyActivitySplashScreen.this, "",
                                            getString(R.string.unexpected_error)).show();
                                }
                            }
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            // Once the splash is closed no dialog can be shown on it.
                            if (isFinishing()) return;
                            // error
                            // Should showing the dialog fail, the catch tries a second, simpler
                            // dialog.
                            try{
                                // Every VolleyError, not only a timeout, is reported with the
                                // request_timeout text.
                                new AlertMessageDialog(MyActivitySplashScreen.this, "",
                                        getString(R.string.request_timeout),
                                        getString(R.string.retry), getString(R.string.cancel),
                                        new OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                String url = AppConstants.values[0] + AppConstants.values[1] +
                                                        AppConstants.values[5];
                                                sendRequest(url);
                                            }
                                        }, new OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancel exits directly, unlike the other close buttons,
                                        // which first dismiss their dialog.
                                        AppUtils.getInstance().exitApp(MyActivitySplashScreen.this);
                                    }
                                }).show();
                            }catch(Exception e){
                                new AlertMessageDialog(MyActivitySplashScreen.this, "",
                                        getString(R.string.unexpected_error)).show();
                            }
                        }
                    }
            )
            {
                // Volley calls getHeaders and getParams when it sends the request. Volley encodes
                // the map from getParams as the POST body.
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    return params;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // Sends the same two fixed pairs on every call: keys 6 and 7 with values 8 and
                    // 9.
                    params.put(AppConstants.values[6], AppConstants.values[8]);
                    params.put(AppConstants.values[7], AppConstants.values[9]);
                    return params;
                }
            };

            // The request runs on the queue's own threads. The listeners above fire later, after
            // onCreate has already returned.
            RequestManager.getInstance(MyActivitySplashScreen.this).addToRequestQueue(postRequest);
        }
        else
        {
            // Any failure while building or showing this dialog is swallowed, leaving the splash
            // on screen with no prompt.
            try {

                new AlertMessageDialog(MyActivitySplashScreen.this, "", getString(R.string.error_internet_message),
                        getString(R.string.retry), getString(R.string.cancel),
                        new OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // restart the splash screen in a fresh process
                                Context context = MyActivitySplashScreen.this;
                                try {
                                    // The splash is started first and the process is killed
                                    // afterwards, so the system brings up a new process for the
                                    // queued activity.
                                    context.startActivity(new Intent(context, MyActivitySplashScreen.class));
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                    System.exit(0);
                                } catch (Exception e) {
                                }
                                // Reached only if one of the calls above throws, because
                                // killProcess and System.exit otherwise end the process before
                                // this line.
                                AppUtils.getInstance().exitApp(MyActivitySplashScreen.this);
                            }
                        }, new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Exits without dismissing the dialog; exitApp decides how the activity
                        // closes.
                        AppUtils.getInstance().exitApp(MyActivitySplashScreen.this);
                    }
                }).show();
            } catch (Exception e) {
            }

        }
    }

}
