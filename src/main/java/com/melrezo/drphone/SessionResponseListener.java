/*
 * Stores the reply in preferences under a fixed key only when the body is exactly "1"; any other
 * reply leaves the stored value as it was.
 */
package com.melrezo.drphone;

import android.content.Context;

import com.android.volley.Response;

final class SessionResponseListener implements Response.Listener {
    final UserSession session;
    final Context context;

    SessionResponseListener(UserSession session, Context context) {
        this.session = session;
        this.context = context;
    }

    @Override
    public final void onResponse(Object response) {
        String code = (String)response;
        if (code.equals("1")) {
            AppUtils.savePreference(this.context, AppConstants.values[82], code);
        }
    }
}
