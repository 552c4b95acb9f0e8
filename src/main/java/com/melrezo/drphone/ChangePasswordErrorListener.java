/*
 * Reports any Volley failure of the password-change request as a timeout message, whatever the
 * actual error, using the owning dialog's context.
 */
package com.melrezo.drphone;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class ChangePasswordErrorListener implements Response.ErrorListener {
    final ChangePasswordDialog dialog;

    ChangePasswordErrorListener(ChangePasswordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        new AlertMessageDialog(this.dialog.context, "", this.dialog.context.getString(R.string.request_timeout), (byte) 0).show();
    }
}
