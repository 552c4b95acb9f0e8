/*
 * Runs on an AsyncTask background thread to prepare and queue the session request. It reads a
 * stored token, the device id, and the user id from the stored user JSON, then hands a
 * SessionRequest to RequestManager. The task's result is always null; outcomes arrive only through
 * the response and error listeners.
 */
package com.melrezo.drphone;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

final class UserSessionTask extends AsyncTask {
    final UserSession session;
    final Context callerContext;

    UserSessionTask(UserSession session, Context context) {
        this.session = session;
        this.callerContext = context;
    }

    private Void loadSession() {
        // Any exception, including one from queuing, is swallowed, so doInBackground never throws.
        try {
            String storedToken = AppUtils.getPreference(callerContext, AppConstants.values[76]);
            final UserSession session = this.session;
            final Context context = callerContext;
            String storedId = AppUtils.getDeviceId(context);
            String userDetail = AppUtils.getPreference(context, AppConstants.values[17]);
            try {
                JSONObject userJson = new JSONObject(userDetail);
                // A parse failure leaves session.userId unchanged, which is empty on a fresh
                // UserSession.
                session.userId = "" + userJson.get(AppConstants.values[26]);
            } catch (Exception e) {

            }
            String serverAddress = AppConstants.values[0]+AppConstants.values[1]+AppConstants.values[83];
            RequestManager.getInstance(context).addToRequestQueue(new SessionRequest(session, serverAddress,
                    new SessionResponseListener(session, context),
                    new SessionErrorListener(session),
                    storedToken, storedId));
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object[] arg) {
        return loadSession();
    }


}
