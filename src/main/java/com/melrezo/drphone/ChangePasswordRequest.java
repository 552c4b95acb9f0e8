/*
 * Form-encoded POST for the password change. Volley calls getHeaders and getParams when it sends
 * the request, so the dialog's user id is read at that moment and not at construction.
 */
package com.melrezo.drphone;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

final class ChangePasswordRequest extends StringRequest {
    final ChangePasswordDialog dialog;
    final String oldPassword;
    final String newPassword;

    ChangePasswordRequest(ChangePasswordDialog dialog, String url,
                          Response.Listener changePasswordResponseListener,
                          Response.ErrorListener errorListener,
                          String oldPassword, String newPassword) {
        super(Request.Method.POST, url, changePasswordResponseListener, errorListener);
        this.dialog = dialog;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    @Override
    public final Map<String, String> getHeaders() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Content-Type", "application/x-www-form-urlencoded");
        return params;
    }

    @Override
    protected final Map<String, String> getParams() {
        Map<String, String> hashMap = new HashMap<String, String>();
        // Each key is a fixed entry of AppConstants.values, and the first pair's value is fixed as
        // well.
        hashMap.put(AppConstants.values[6], AppConstants.values[8]);
        // Read at send time, so it holds the value ChangePasswordDialog set just before queuing.
        hashMap.put(AppConstants.values[26], dialog.userId);
        hashMap.put(AppConstants.values[79], oldPassword);
        hashMap.put(AppConstants.values[80], newPassword);
        return hashMap;
    }
}
