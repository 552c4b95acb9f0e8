/*
 * Shows the contact screen and, when a network is available, posts a form request to a URL built
 * by joining three AppConstants.values entries, with the shared loading overlay shown meanwhile.
 * The Volley listeners run later on the main thread. On success the overlay is hidden and only the
 * reply "-1" gets a message. On failure a retry-or-cancel dialog appears, and its cancel button
 * leaves the screen. With no network no request is sent and the screen stays as laid out.
 */
package com.melrezo.drphone;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class MyActivityContactUs extends MyActivityController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_contact_us);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        if (AppUtils.isNetworkAvailable(this)) {
            String url = AppConstants.values[0] + AppConstants.values[1] + AppConstants.values[5];

            // The overlay goes up before the request is queued, and each listener below hides it
            // before showing any dialog unless the screen is already finishing.
            showLoading();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // A reply that arrives after the screen began finishing is ignored, so no
                    // dialog is attached to a closing window.
                    if (isFinishing()) return;
                    hideLoading();

                    try {
                        // Any other reply, an empty string included, leaves the screen as it is
                        // with only the overlay hidden.
                        if (response.equals("-1")) {
                            new AlertMessageDialog(MyActivityContactUs.this, "", getString(R.string.unknown_error)).show();
                        }
                    } catch (Exception e) {
                        new AlertMessageDialog(MyActivityContactUs.this, "", getString(R.string.unexpected_error)).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (isFinishing()) return;
                    hideLoading();
                    new AlertMessageDialog(
                            MyActivityContactUs.this,
                            "",
                            getString(R.string.request_timeout),
                            getString(R.string.retry),
                            getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel both dismisses the dialog and closes this screen
                                    // through AppUtils, so the user returns to the previous
                                    // screen.
                                    dialog.dismiss();
                                    AppUtils.closeActivity(MyActivityContactUs.this);
                                }
                            }
                    ).show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    // The body is sent as form fields, built from the name-value pairs that
                    // getParams returns.
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // Both field names and both values are fixed AppConstants.values entries, so
                    // every request from this screen carries the same two fields.
                    params.put(AppConstants.values[6], AppConstants.values[8]);
                    params.put(AppConstants.values[7], AppConstants.values[69]);
                    return params;
                }
            };

            // Adding request to request queue
            RequestManager.getInstance(this).addToRequestQueue(stringRequest);
        }
    }
}
