/*
 * Shows a custom dialog with three password fields. OK first asks for confirmation through an
 * AlertMessageDialog, and only that dialog's positive button validates the input and sends the
 * change. The checks run in order: network, all fields non-empty, new password equal to the
 * confirmation, new password at least 6 characters long. The first failing check picks the error
 * message. When every check passes, the user id from a stored JSON preference goes into userId,
 * which ChangePasswordRequest reads when it builds its form, and the request is queued with
 * listeners that hold this dialog.
 */
package com.melrezo.drphone;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONObject;

/**
 * Dialog for change password
 */
public final class ChangePasswordDialog extends Dialog {
    /**
     * Package-visible so the response and error listeners can build alerts and reach the activity
     * through it.
     */
    Context context;
    private Button okButton;
    private Button cancelButton;
    private EditText oldPasswordField;
    private EditText newPasswordField;
    private EditText confirmPasswordField;
    /**
     * Starts empty and is filled just before the request is queued. If the stored user JSON cannot
     * be read, it keeps its previous value.
     */
    String userId = "";

    public ChangePasswordDialog(final Context context) {
        super(context, R.style.Theme_AppCompat_Dialog_Alert);
        // Must run before setContentView, as the platform requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_change_password);
        // Only outside touches are blocked; back can still close the dialog.
        setCanceledOnTouchOutside(false);
        this.context = context;

        cancelButton = (Button) findViewById(R.id.btn_cancel);
        okButton = (Button) findViewById(R.id.btn_ok);
        oldPasswordField = (EditText) findViewById(R.id.edt_old_password);
        newPasswordField = (EditText) findViewById(R.id.edt_new_password);
        confirmPasswordField = (EditText) findViewById(R.id.edt_confirm_password);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The negative button only dismisses this confirmation; the positive listener
                // below does the work.
                new AlertMessageDialog(context, "", context.getString(R.string.message_change_password), context.getString(R.string.ok), context.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int arg) {
                                // Concatenating with an empty string turns each field's Editable
                                // into a String.
                                String oldPassword = "" + oldPasswordField.getText();
                                String newPassword = "" + newPasswordField.getText();
                                String confirmPassword = "" + confirmPasswordField.getText();
                                AlertMessageDialog alrtDiag;
                                if (AppUtils.isNetworkAvailable(context)) {
                                    // A field holding only spaces counts as filled; only a fully
                                    // empty field fails this check.
                                    if (!oldPassword.isEmpty() && !newPassword.isEmpty() && !confirmPassword.isEmpty()) {
                                        if (newPassword.equals(confirmPassword)) {
                                            // A new password of 5 characters such as "abcde" fails
                                            // here and shows the invalid-password message, while
                                            // "abcdef" passes.
                                            if (newPassword.length() >= 6) {
                                                try {
                                                    // The URL is the concatenation of three entries of
                                                    // AppConstants.values.
                                                    String serverAddress = AppConstants.values[0] + AppConstants.values[1] + AppConstants.values[78];
                                                    String userDetail = AppUtils.getPreference(context, AppConstants.values[17]);
                                                    try {
                                                        JSONObject userJson = new JSONObject(userDetail);
                                                        // A parse failure or a missing key is swallowed,
                                                        // leaving userId unchanged.
                                                        userId = "" + userJson.get(AppConstants.values[26]);
                                                    } catch (Exception e) {

                                                    }

                                                    // showLoading only runs when the context is a
                                                    // MyActivityMyAccount. With any other context the
                                                    // cast throws, the exception is caught, and the
                                                    // request is still sent.
                                                    try {
                                                        ((MyActivityMyAccount) context).showLoading();
                                                    } catch (Exception e) {

                                                    }
                                                    // The listeners hold this dialog so they can reach
                                                    // its context and, on success, dismiss it.
                                                    RequestManager.getInstance(context).addToRequestQueue(new ChangePasswordRequest(ChangePasswordDialog.this, serverAddress,
                                                            new ChangePasswordResponseListener(ChangePasswordDialog.this),
                                                            new ChangePasswordErrorListener(ChangePasswordDialog.this),
                                                            oldPassword, newPassword));
                                                    // Returning skips alrtDiag.show(), because no error
                                                    // message applies once the request is queued.
                                                    return;
                                                } catch (Exception e) {
                                                    // Reached if building the URL, reading the
                                                    // preference or queuing the request throws.
                                                    alrtDiag = new AlertMessageDialog(context, "", context.getString(R.string.unexpected_error), (byte) 0);
                                                }
                                            } else {
                                                alrtDiag = new AlertMessageDialog(context, "", context.getString(R.string.error_invalid_password), (byte) 0);
                                            }
                                        } else {
                                            alrtDiag = new AlertMessageDialog(context, "", context.getString(R.string.confirm_password_incorrect), (byte) 0);
                                        }
                                    } else {
                                        alrtDiag = new AlertMessageDialog(context, "", context.getString(R.string.all_requirement_message), (byte) 0);
                                    }
                                } else {
                                    alrtDiag = new AlertMessageDialog(context, "", context.getString(R.string.error_internet_message), (byte) 0);
                                }
                                // Every path that does not return assigns alrtDiag, so it is set
                                // here.
                                alrtDiag.show();
                            }
                        }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
            }
        });
    }
}
