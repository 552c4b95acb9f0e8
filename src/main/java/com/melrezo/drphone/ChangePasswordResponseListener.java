/*
 * Handles the server's plain-string reply to the password change. It first hides the account
 * screen's loading indicator when the context allows, then picks a message by code. "1" shows
 * success and closes the password dialog when OK is pressed, "-4" reports a wrong old password,
 * and any other body reports an unexpected error.
 */
package com.melrezo.drphone;

import com.android.volley.Response;

import android.content.DialogInterface;

final class ChangePasswordResponseListener implements Response.Listener {
    final ChangePasswordDialog dialog;

    ChangePasswordResponseListener(ChangePasswordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onResponse(Object response) {
        // StringRequest delivers the body as a String, so this cast holds for these requests.
        String code = (String) response;
        try {
            ((MyActivityMyAccount) dialog.context).hideLoading();
        } catch (Exception e) {

        }
        AlertMessageDialog alrtDiag;
        // Codes are compared as exact strings, so a body of " 1" or "1\n" falls through to the
        // unexpected-error branch.
        if (code.equals("1")) {
            alrtDiag = new AlertMessageDialog(dialog.context, "", dialog.context.getString(R.string.change_password_success),
                    dialog.context.getString(R.string.ok), null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Dismisses the ChangePasswordDialog itself, not only this alert.
                    dialog.dismiss();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
        } else if (code.equals("-4")) {
            alrtDiag = new AlertMessageDialog(dialog.context, "", dialog.context.getString(R.string.incorrect_password), (byte) 0);
        } else {
            alrtDiag = new AlertMessageDialog(dialog.context, "", dialog.context.getString(R.string.unexpected_error), (byte) 0);
        }
        alrtDiag.show();
    }
}
