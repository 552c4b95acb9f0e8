package com.melrezo.drphone;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * Only queues the request on a background thread; Volley delivers the outcome to the listeners
 * afterwards.
 */
final class UserSessionTask extends AsyncTask {
    final UserSession session;
    final Context callerContext;

    UserSessionTask(UserSession session, Context mContext) {
        this.session = session;
        this.callerContext = mContext;
    }

    private Void loadSession() {
        try {
            AppUtils.getInstance();
            String storedToken = AppUtils.getPreference(callerContext, AppConstants.values[76]);
            new StringBuilder().append(storedToken).append("-");
            final UserSession session = this.session;
            final Context mContext = callerContext;
            AppUtils.getInstance();
            String storedId = AppUtils.getDeviceId(mContext);
            AppUtils.getInstance();
            String userDetail = AppUtils.getPreference(mContext, AppConstants.values[17]);
            try {
                JSONObject jsonObject2 = new JSONObject(userDetail);
                // If the detail cannot be parsed, userId is left unchanged and the request is
                // still sent.
                session.userId = "" + jsonObject2.get(AppConstants.values[26]);
            } catch (Exception e) {

            }
            String serverAddress = AppConstants.values[0]+AppConstants.values[1]+AppConstants.values[83];
            RequestManager.getInstance(mContext).addToRequestQueue(new SessionRequest(session, serverAddress,
                    new SessionResponseListener(session, mContext),
                    new SessionErrorListener(session),
                    storedToken, storedId));
        } catch (Exception e) {
            new StringBuilder("Error = ").append(e.getMessage());
        }
        // The request is queued but not finished here, so the task result means nothing.
        return null;
    }

    @Override
    protected Object doInBackground(Object[] arg) {
        return loadSession();
    }


}
