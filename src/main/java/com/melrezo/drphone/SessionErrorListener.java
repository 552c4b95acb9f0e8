package com.melrezo.drphone;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Errors are ignored; no retry and no user message follow.
 */
final class SessionErrorListener implements Response.ErrorListener {
    final UserSession session;

    SessionErrorListener(UserSession session) {
        this.session = session;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
    }
}
