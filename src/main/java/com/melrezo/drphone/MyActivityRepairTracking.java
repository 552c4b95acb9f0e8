/*
 * Lets the user look up repair records by phone number: the check button reads the typed number,
 * posts it as a form field to a server endpoint, and fills the RecyclerView from the JSON array
 * the server returns. Each reply handler hides the loading indicator shown before the send. A "-1"
 * reply, an unparsable body or any Volley error ends in an alert dialog instead. When no network
 * is available, a dialog is shown whose first listener rebuilds and sends the same request and
 * whose second opens the application settings. The views are looked up once in onCreate and kept
 * in fields that the click handler and reply callbacks read later.
 */
package com.melrezo.drphone;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * Uses the inherited showLoading and hideLoading, which every send path pairs: one show before
 * queuing, one hide in whichever callback fires.
 */
public class MyActivityRepairTracking extends MyActivityController {

    private Button checkButton;
    EditText phoneInput;
    RecyclerView trackingList;
    /**
     * Made visible only when the last parsed reply was an empty array, and hidden for a non-empty
     * one; a "-1" reply or an error leaves it as it was.
     */
    TextView noContentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the findViewById calls below, which would otherwise find no views.
        setContentView(R.layout.activity_repair_tracking);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Safe to dereference here because setSupportActionBar has just installed the toolbar as
        // the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_activity_repair_tracking));

        phoneInput = (EditText) findViewById(R.id.edt_tracking_phone);
        checkButton = (Button) findViewById(R.id.btn_tracking_check);
        trackingList = (RecyclerView) findViewById(R.id.recycler_tracking);
        noContentView = (TextView) findViewById(R.id.tv_no_content);

        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Concatenating with "" turns the Editable into a String snapshot. It is final so
                // that the getParams override below, which Volley calls later when it builds the
                // body, sends this value even if the field is edited in the meantime.
                final String phoneNumber = "" + phoneInput.getText();

                // An empty field goes straight to the requirement alert at the bottom. Whitespace
                // such as " " is not empty, so it is sent as typed.
                if (!phoneNumber.isEmpty()) {
                    // Connectivity is checked only here; the retry path further down sends without
                    // checking again.
                    if (AppUtils.getInstance().isNetworkAvailable(MyActivityRepairTracking.this)) {
                        // Hidden again by whichever of the two listeners Volley calls, so every
                        // outcome of this request ends the loading state.
                        showLoading();

                        // The endpoint URL is the concatenation of three entries of
                        // AppConstants.values; the retry path builds the identical URL.
                        StringRequest request = new StringRequest(Request.Method.POST, AppConstants.values[0] + AppConstants.values[1] + AppConstants.values[68], new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // A reply can arrive after the user has left the screen, and
                                // returning early avoids touching views or showing a dialog for a
                                // finishing activity; in that case hideLoading is skipped too.
                                if (isFinishing()) return;
                                hideLoading();

                                try {
                                    // "-1" is the failure marker. Any other body, including an
                                    // empty one, goes to the JSON parser, and a body that is not
                                    // an array lands in the catch below.
                                    if (!response.equals("-1")) {
                                        JSONArray array = new JSONArray(response);
                                        // Example: "[]" has length 0, so the empty-state text
                                        // becomes visible and the list gets an adapter with no
                                        // rows; a two-element array hides the text and gives two
                                        // rows.
                                        noContentView.setVisibility((array.length() > 0 ? View.GONE : View.VISIBLE));
                                        RepairTrackingAdapter adapter = new RepairTrackingAdapter(MyActivityRepairTracking.this, array);
                                        // A fresh layout manager and adapter are set on every
                                        // successful check, replacing the results of any earlier
                                        // number.
                                        trackingList.setLayoutManager(new LinearLayoutManager(MyActivityRepairTracking.this));
                                        trackingList.setAdapter(adapter);
                                    }else {
                                        new AlertMessageDialog(MyActivityRepairTracking.this,"", MyActivityRepairTracking.this.getString(R.string.unknown_error)).show();
                                    }
                                }catch (Exception e) {
                                    // Catches the parser's exception and anything thrown while
                                    // building the adapter, and reports both as an unexpected
                                    // error.
                                    new AlertMessageDialog(MyActivityRepairTracking.this,"", MyActivityRepairTracking.this.getString(R.string.unexpected_error)).show();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Same finishing guard as on the success path.
                                if (isFinishing()) return;
                                hideLoading();
                                // Every VolleyError, whether a timeout, an error status from the
                                // server or a failed connection, is reported with the same timeout
                                // message.
                                new AlertMessageDialog(MyActivityRepairTracking.this,"",MyActivityRepairTracking.this.getString(R.string.request_timeout)).show();
                            }
                        }){
                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {
                                // Declares the body as form fields; getParams supplies the pairs
                                // that Volley encodes into that body.
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("Content-Type", "application/x-www-form-urlencoded");
                                return params;
                            }

                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<String, String>();
                                // Exactly two fields are posted: a fixed pair taken from
                                // AppConstants.values, and the typed phone number under the key at
                                // index 16.
                                params.put(AppConstants.values[6], AppConstants.values[8]);
                                params.put(AppConstants.values[16], phoneNumber);
                                return params;
                            }
                        };

                        // Queued on the shared queue from RequestManager; the listeners above run
                        // once the response or error comes back.
                        RequestManager.getInstance(MyActivityRepairTracking.this).addToRequestQueue(request);

                    }else {
                        // Offline branch: the message and the retry and cancel labels are passed
                        // along with two listeners, in that order.
                        new AlertMessageDialog(MyActivityRepairTracking.this,
                                "",MyActivityRepairTracking.this.getString(R.string.error_internet_message),
                                MyActivityRepairTracking.this.getString(R.string.retry),
                                MyActivityRepairTracking.this.getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // First listener: repeats the online branch exactly, with
                                        // the same URL, fields and handlers, using the phoneNumber
                                        // captured before the dialog appeared. If the device is
                                        // still offline, the error listener then reports the
                                        // timeout message.
                                        showLoading();

                                        StringRequest request = new StringRequest(Request.Method.POST, AppConstants.values[0] + AppConstants.values[1] + AppConstants.values[68], new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                if (isFinishing()) return;
                                                hideLoading();

                                                try {
                                                    if (!response.equals("-1")) {
                                                        JSONArray array = new JSONArray(response);
                                                        noContentView.setVisibility((array.length() > 0 ? View.GONE : View.VISIBLE));
                                                        RepairTrackingAdapter adapter = new RepairTrackingAdapter(MyActivityRepairTracking.this, array);
                                                        trackingList.setLayoutManager(new LinearLayoutManager(MyActivityRepairTracking.this));
                                                        trackingList.setAdapter(adapter);
                                                    }else {
                                                        new AlertMessageDialog(MyActivityRepairTracking.this,"", MyActivityRepairTracking.this.getString(R.string.unknown_error)).show();
                                                    }
                                                }catch (Exception e) {
                                                    new AlertMessageDialog(MyActivityRepairTracking.this,"", MyActivityRepairTracking.this.getString(R.string.unexpected_error)).show();
                                                }
                                            }
                                        }, new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                if (isFinishing()) return;
                                                hideLoading();
                                                new AlertMessageDialog(MyActivityRepairTracking.this,"",MyActivityRepairTracking.this.getString(R.string.request_timeout)).show();
                                            }
                                        }){
                                            @Override
                                            public Map<String, String> getHeaders() throws AuthFailureError {
                                                Map<String, String> params = new HashMap<String, String>();
                                                params.put("Content-Type", "application/x-www-form-urlencoded");
                                                return params;
                                            }

                                            @Override
                                            protected Map<String, String> getParams() {
                                                Map<String, String> params = new HashMap<String, String>();
                                                params.put(AppConstants.values[6], AppConstants.values[8]);
                                                params.put(AppConstants.values[16], phoneNumber);
                                                return params;
                                            }
                                        };
                                        RequestManager.getInstance(MyActivityRepairTracking.this).addToRequestQueue(request);
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Second listener: closes the dialog, then calls
                                        // AppUtils.openApplicationSetting. It sends no request and
                                        // does not touch the loading indicator.
                                        dialog.dismiss();
                                        AppUtils.getInstance().openApplicationSetting(MyActivityRepairTracking.this);
                                    }
                                }).show();
                    }

                }else {
                    // Reached only when the phone field is empty; no request is sent.
                    new AlertMessageDialog(MyActivityRepairTracking.this, "",
                            MyActivityRepairTracking.this.getString(R.string.all_requirement_message)).show();
                }
            }
        });
    }
}
