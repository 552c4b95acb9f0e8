/*
 * Shows the repair progress of one tracked item, either from a JSON record passed in the intent or
 * from a POST lookup by tracking number. onCreate reads the customer id from a stored preference,
 * binds the views, then takes one of the two paths depending on which intent key is present. Both
 * paths fill the same status, product, date, invoice and remark views and replace the shared
 * remarks array. After a successful lookup whose source is "0", a second POST reports it, and a
 * "1" reply sets AppConstants.dataChanged. The customer service button passes whatever remarks
 * array is held at the moment it is pressed.
 */
package com.melrezo.drphone;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyActivityTrackingDetail extends MyActivityController {
    TextView statusView;
    TextView remarkView;
    TextView dateView;
    TextView invoiceIdView;
    TextView productNameView;
    TextView remarkTitleView;
    TextView remarkSectorView;
    RelativeLayout fixingLayout;
    RelativeLayout doneLayout;
    RelativeLayout pickedUpLayout;
    private Button findUsButton;
    private Button customerServiceButton;
    /**
     * Links the permission request made in onCreate to the check in onRequestPermissionsResult;
     * any value works as long as both places use this field.
     */
    private final int permissionRequestCode = 24;

    /**
     * Starts empty, so the customer service dialog gets an empty array when no remarks were loaded
     * or parsing them failed; each load replaces it and never appends to it.
     */
    JSONArray remarks = new JSONArray();

    /**
     * Used only on the lookup path: trackingNumber, userId and source come from the intent,
     * ticketCode from the first response and customerId from preferences, and getParams reads them
     * when each request body is built.
     */
    String trackingNumber = "";
    String userId = "";
    String customerId = "";
    String ticketCode = "";
    String source = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracking_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_activity_tracking_detail));

        // When READ_PHONE_STATE is not yet granted it is requested, but the screen keeps loading
        // either way; the result only produces a toast.
        int phoneStatePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        if (!(phoneStatePermission == PackageManager.PERMISSION_GRANTED)) {

            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, permissionRequestCode);

        }

        // The stored preference is expected to be a JSON object; if it is missing or malformed,
        // the exception is swallowed and customerId stays "", which is then sent as-is in the
        // follow-up report.
        String userPref = AppUtils.getPreference(this, AppConstants.values[17]);
        try {
            JSONObject mainObj = new JSONObject(userPref);
            // Concatenating with "" turns any JSON value into its text, so a numeric id 42 becomes
            // "42".
            customerId = "" + mainObj.get(AppConstants.values[26]);

        } catch (Exception ex) {
        }

        statusView = (TextView) findViewById(R.id.tv_tracking_detail_status);
        remarkView = (TextView) findViewById(R.id.tv_tracking_detail_remark);
        remarkTitleView = (TextView) findViewById(R.id.tv_remark_title);
        remarkSectorView = (TextView) findViewById(R.id.tv_remark_sector);
        dateView = (TextView) findViewById(R.id.tv_tracking_detail_date);
        invoiceIdView = (TextView) findViewById(R.id.tv_tracking_detail_invoice_id);
        productNameView = (TextView) findViewById(R.id.tv_tracking_detail_product_name);
        fixingLayout = (RelativeLayout) findViewById(R.id.relative_fixing);
        doneLayout = (RelativeLayout) findViewById(R.id.relative_done);
        pickedUpLayout = (RelativeLayout) findViewById(R.id.relative_picked_up);
        findUsButton = (Button) findViewById(R.id.btn_find_us);
        customerServiceButton = (Button) findViewById(R.id.btn_customer_service);

        // Two intent shapes are handled: a full JSON record under one key, or a tracking number
        // under another that triggers a server lookup. The record wins if both are present, and
        // with neither only the two buttons are wired.
        HashMap<String, String> values = AppUtils.getIntentValues(getIntent());
        if (values != null) {
            if (values.get(AppConstants.values[73])!=null) {
                try {
                    JSONObject mainObj = new JSONObject(values.get(AppConstants.values[73]));

                    // If any of these four keys is missing, get throws and control jumps to the
                    // outer catch, which shows the unexpected-error dialog; only the remark is
                    // optional.
                    String invoiceId = "" + mainObj.get(AppConstants.values[70]);
                    String status = "" + mainObj.get(AppConstants.values[40]);
                    String productName = "" + mainObj.get(AppConstants.values[71]);
                    String date = "" + mainObj.get(AppConstants.values[95]);
                    String remark = "";
                    // A missing remark leaves it as "", which hides the whole remark section
                    // below.
                    try {
                        remark = "" + mainObj.get(AppConstants.values[74]);

                    } catch (JSONException e) {

                    }

                    // Status "1", "2" and "3" each give exactly one of the three stage rows the
                    // gray background and clear the other two; any other value leaves the status
                    // text and backgrounds as the layout set them.
                    if (status.equals("1")) {
                        statusView.setText(getString(R.string.fixing));
                        fixingLayout.setBackgroundResource(R.color.color_gray_transparent);
                        doneLayout.setBackgroundResource(R.color.color_transparent);
                        pickedUpLayout.setBackgroundResource(R.color.color_transparent);
                    } else if (status.equals("2")) {
                        statusView.setText(getString(R.string.done));
                        fixingLayout.setBackgroundResource(R.color.color_transparent);
                        doneLayout.setBackgroundResource(R.color.color_gray_transparent);
                        pickedUpLayout.setBackgroundResource(R.color.color_transparent);
                    } else if (status.equals("3")) {
                        statusView.setText(getString(R.string.picked_up));
                        fixingLayout.setBackgroundResource(R.color.color_transparent);
                        doneLayout.setBackgroundResource(R.color.color_transparent);
                        pickedUpLayout.setBackgroundResource(R.color.color_gray_transparent);
                    }

                    productNameView.setText(productName);
                    dateView.setText(date);
                    invoiceIdView.setText(invoiceId);

                    // The remark title, separator and text are shown or hidden together, so an
                    // empty remark leaves no blank section.
                    if (!remark.isEmpty()) {
                        remarkTitleView.setVisibility(View.VISIBLE);
                        remarkSectorView.setVisibility(View.VISIBLE);
                        remarkView.setVisibility(View.VISIBLE);
                        remarkView.setText(remark);
                    } else {
                        remarkTitleView.setVisibility(View.GONE);
                        remarkSectorView.setVisibility(View.GONE);
                        remarkView.setVisibility(View.GONE);
                    }

                    // Remarks are optional: get + "" turns either a nested JSONArray or a string
                    // holding JSON into text that is re-parsed. If the key is absent or the text
                    // is not an array, the previous array is kept.
                    try {

                        String remarksText = mainObj.get(AppConstants.values[77]) + "";

                        remarks = new JSONArray(remarksText);

                    } catch (Exception ex) {
                    }

                } catch (Exception ex) {
                    new AlertMessageDialog(this, "", getString(R.string.unexpected_error), (byte) 0).show();
                }
            } else if (values.get(AppConstants.values[88])!=null) {

                // Lookup path: these intent values are captured in fields because getParams runs
                // later, when Volley sends the request.
                trackingNumber = values.get(AppConstants.values[88]);
                userId = values.get(AppConstants.values[26]);
                source = values.get(AppConstants.values[92]);

                String url = AppConstants.values[0] + AppConstants.values[1] + AppConstants.values[85];

                // Every path in both response listeners reaches hideLoading while the screen is
                // open, so the loading indicator is always cleared.
                showLoading();

                // The response is a raw string: "" means unknown error, "-1" is a failure
                // sentinel, and anything else must be a JSON object holding the record.
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                        new com.android.volley.Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // A reply that arrives after the activity started finishing is
                                // dropped, so no dialog or view update is attempted on a closing
                                // screen.
                                if (isFinishing()) return;

                                String result = response;

                                if (result.length() > 0) {
                                    if (!result.equals("-1")) {
                                        try {


                                            JSONObject mainObj = new JSONObject(result);

                                            // ticketCode is required here because the follow-up
                                            // report sends it; a missing key aborts through the
                                            // catch below.
                                            ticketCode = "" + mainObj.get(AppConstants.values[94]);
                                            String invoiceId = "" + mainObj.get(AppConstants.values[70]);
                                            String status = "" + mainObj.get(AppConstants.values[40]);
                                            String productName = "" + mainObj.get(AppConstants.values[71]);
                                            String date = "" + mainObj.get(AppConstants.values[95]);
                                            String remark = "";
                                            try {
                                                remark = "" + mainObj.get(AppConstants.values[74]);
                                            } catch (Exception ex) {
                                            }

                                            if (status.equals("1")) {
                                                statusView.setText(getString(R.string.fixing));
                                                fixingLayout.setBackgroundResource(R.color.color_gray_transparent);
                                                doneLayout.setBackgroundResource(R.color.color_transparent);
                                                pickedUpLayout.setBackgroundResource(R.color.color_transparent);
                                            } else if (status.equals("2")) {
                                                statusView.setText(getString(R.string.done));
                                                fixingLayout.setBackgroundResource(R.color.color_transparent);
                                                doneLayout.setBackgroundResource(R.color.color_gray_transparent);
                                                pickedUpLayout.setBackgroundResource(R.color.color_transparent);
                                            } else if (status.equals("3")) {
                                                statusView.setText(getString(R.string.picked_up));
                                                fixingLayout.setBackgroundResource(R.color.color_transparent);
                                                doneLayout.setBackgroundResource(R.color.color_transparent);
                                                pickedUpLayout.setBackgroundResource(R.color.color_gray_transparent);
                                            }

                                            productNameView.setText(productName);
                                            dateView.setText(date);
                                            invoiceIdView.setText(invoiceId);

                                            if (!remark.isEmpty()) {
                                                remarkTitleView.setVisibility(View.VISIBLE);
                                                remarkSectorView.setVisibility(View.VISIBLE);
                                                remarkView.setVisibility(View.VISIBLE);
                                                remarkView.setText(remark);
                                            } else {
                                                remarkTitleView.setVisibility(View.GONE);
                                                remarkSectorView.setVisibility(View.GONE);
                                                remarkView.setVisibility(View.GONE);
                                            }


                                            try {

                                                String remarksText = mainObj.get(AppConstants.values[77]) + "";

                                                remarks = new JSONArray(remarksText);
                                                remarksText = remarks + "";

                                            } catch (Exception ex) {
                                            }

                                        } catch (Exception ex) {
                                            // On a parse failure, the loading indicator is cleared
                                            // here and the method returns, which skips both the
                                            // report request and the shared hideLoading at the
                                            // end.
                                            new AlertMessageDialog(MyActivityTrackingDetail.this, "", getString(R.string.unexpected_error), (byte) 0).show();
                                            hideLoading();
                                            return;
                                        }

                                        // Only when source is "0" is the server told about this
                                        // lookup; a reply that failed to parse above returned first.
                                        if (source.equals("0")) {
                                            String url = AppConstants.values[0] + AppConstants.values[1] + AppConstants.values[93];

                                            // This reply touches only the static
                                            // AppConstants.dataChanged flag and no views, and
                                            // errors are ignored, so the screen does not wait on
                                            // this request.
                                            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                                                    new com.android.volley.Response.Listener<String>() {
                                                        @Override
                                                        public void onResponse(String response) {

                                                            if (response.equals("1")){
                                                                AppConstants.dataChanged = true;
                                                            }

                                                        }
                                                    },
                                                    new com.android.volley.Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {

                                                        }
                                                    }) {
                                                @Override
                                                protected Map<String, String> getParams() {
                                                    Map<String, String> params = new HashMap<>();
                                                    params.put(AppConstants.values[6], AppConstants.values[8]);
                                                    params.put(AppConstants.values[26], customerId);
                                                    params.put(AppConstants.values[46], trackingNumber);
                                                    params.put(AppConstants.values[94], ticketCode);

                                                    return params;
                                                }
                                            };
                                            RequestManager.getInstance(MyActivityTrackingDetail.this).addToRequestQueue(stringRequest);
                                        }


                                    } else {
                                        // On the "-1" sentinel, the dialog's OK button closes this
                                        // screen through AppUtils.closeActivity.
                                        AlertMessageDialog messageDialog = new AlertMessageDialog(MyActivityTrackingDetail.this, "", getString(R.string.unexpected_error),
                                                getString(R.string.ok), null, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {

                                                AppUtils.closeActivity(MyActivityTrackingDetail.this);
                                            }
                                        }, null);

                                        messageDialog.show();
                                    }
                                } else {
                                    new AlertMessageDialog(MyActivityTrackingDetail.this, "", getString(R.string.unknown_error), (byte) 0).show();
                                }

                                // Reached after a successful parse, after the "-1" dialog and
                                // after the empty-body dialog; only the parse-failure branch hid
                                // the indicator earlier and returned.
                                hideLoading();
                            }
                        },
                        new com.android.volley.Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (isFinishing()) return;

                                // Every Volley error, not only timeouts, shows the timeout message
                                // here before the indicator is cleared.
                                new AlertMessageDialog(MyActivityTrackingDetail.this, "", getString(R.string.request_timeout), (byte) 0).show();
                                hideLoading();

                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() {
                        // Volley calls this when it builds the body, so trackingNumber and userId
                        // must be set before queueing, as they are above.
                        Map<String, String> params = new HashMap<>();
                        params.put(AppConstants.values[6], AppConstants.values[8]);
                        params.put(AppConstants.values[26], userId);
                        params.put(AppConstants.values[46], trackingNumber);

                        return params;
                    }
                };
                RequestManager.getInstance(this).addToRequestQueue(stringRequest);
            }

        }


        findUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openActivity(MyActivityTrackingDetail.this, MyActivityFindUs.class, null);
            }
        });

        customerServiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // remarks is read at click time, so a press before the lookup reply arrives passes
                // the initial empty array.
                final CustomerServiceDialog dialog = new CustomerServiceDialog(MyActivityTrackingDetail.this, remarks);
                dialog.show();
            }
        });


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == permissionRequestCode) {
            // An empty grantResults array, which comes from an interrupted request, counts as not
            // granted; a denial shows nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), getString(R.string.permission_allowed), Toast.LENGTH_SHORT).show();
            }
        }

    }
}
