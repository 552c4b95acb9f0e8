/*
 * Form-encoded POST, built by UserSessionTask, that sends the user id, a stored token and a device
 * id. Volley reads getParams when it sends the request, so session.userId is taken at that moment.
 */
package com.melrezo.drphone;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

final class SessionRequest extends StringRequest {
    final UserSession session;
    final String storedToken;
    final String deviceId;

    SessionRequest(UserSession session, String serverAddress, Response.Listener sessionResponse,
                   Response.ErrorListener sessionError, String storedToken, String deviceId) {
        super(Request.Method.POST, serverAddress, sessionResponse, sessionError);
        this.session = session;
        this.storedToken = storedToken;
        this.deviceId = deviceId;
    }

    @Override
    public final Map<String, String> getHeaders() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Content-Type","application/x-www-form-urlencoded");
        return params;
    }

    @Override
    protected final Map<String, String> getParams()
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put(AppConstants.values[6], AppConstants.values[8]);
        // Entries of AppConstants.values are paired with the session's user id, the token read
        // from preferences and the device id.
        params.put(AppConstants.values[26], session.userId);
        params.put(AppConstants.values[81], storedToken);
        params.put(AppConstants.values[15], deviceId);
        return params;
    }
}
