/*
 * Wraps a platform AlertDialog that the full constructor builds, with a positive button and, only
 * when a negative listener is given, a negative button. The two shorter constructors delegate to
 * it with an OK label whose handler just dismisses. The three-string constructor also calls
 * AppUtils.onAlertDismissed on dismissal, while the byte variant, called here as (byte) 0, does
 * not. Callers then call show(), which makes the dialog non-cancelable before displaying it.
 */
package com.melrezo.drphone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialog message
 */
public final class AlertMessageDialog {
    /**
     * Kept so that show() can look up resources.
     */
    private Context context;
    AlertDialog dialog;

    public AlertMessageDialog(final Context context, String title, String message) {
        this(context, title, message, context.getString(android.R.string.ok), null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }, null);
        // Set after delegation because the dialog object only exists once the full constructor has
        // returned.
        this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AppUtils.onAlertDismissed(context);
            }
        });

    }

    /**
     * The byte argument only selects this overload; its value is never read.
     */
    public AlertMessageDialog(Context context, String title, String message, byte b) {
        this(context, title, message, context.getString(android.R.string.ok), null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }, null);
    }

    public AlertMessageDialog(Context context, String title, String message,
                              final String positiveText, final String negativeText,
                              DialogInterface.OnClickListener positiveListener,
                              DialogInterface.OnClickListener negativeListener) {
        this.context = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // When a negative listener exists, the builder is reused and create() runs a second time,
        // so the field ends up holding the second dialog, which has both buttons.
        this.dialog = builder.setPositiveButton(positiveText, positiveListener).create();
        // A negative label with a null listener adds no negative button.
        if (negativeListener != null) {
            this.dialog = builder.setNegativeButton(negativeText, negativeListener).create();
        }
        this.dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (positiveText != null) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                }
                if (negativeText != null) {
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                }
            }
        });
    }

    /**
     * Show the message.
     */
    public void show() {
        // Exceptions from showing or from the view lookups are swallowed, so show() never throws
        // to its caller.
        try {
            // Back presses and outside taps cannot close the dialog, so it closes through its
            // buttons.
            this.dialog.setCancelable(false);
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.show();
            this.dialog.findViewById(android.R.id.message);
            int titleId = context.getResources().getIdentifier("alertTitle", "id", "android");
            this.dialog.findViewById(titleId);
        } catch (Exception e) {

        }

    }
}
