// Stand-in for the YouTube Android Player API's initialisation result (the real library is not
// available). The stand-in itself only ever reports DEVELOPER_KEY_INVALID (empty key).
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public enum YouTubeInitializationResult {
    SERVICE_MISSING(true, "The YouTube service is missing. Install it to play videos."),
    DEVELOPER_KEY_INVALID(false, "The developer key is invalid.");

    /** Request code the recovery flow of a(Activity) returns with. */
    public static final int RECOVERY_REQUEST_CODE = 1;

    private final boolean userRecoverable;
    private final String message;

    YouTubeInitializationResult(boolean userRecoverable, String message) {
        this.userRecoverable = userRecoverable;
        this.message = message;
    }

    /** Whether the user can fix the problem through the dialog of a(Activity). */
    public boolean a() {
        return userRecoverable;
    }

    /**
     * An error dialog for this result. For a recoverable result its button starts the recovery
     * screen for result with RECOVERY_REQUEST_CODE.
     */
    public Dialog a(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message);
        if (userRecoverable) {
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.google.android.youtube"));
                    try {
                        activity.startActivityForResult(intent, RECOVERY_REQUEST_CODE);
                    } catch (RuntimeException e) {
                        // Nothing can handle the recovery intent: the dialog just closes.
                    }
                }
            });
            builder.setNegativeButton(android.R.string.cancel, null);
        } else {
            builder.setPositiveButton(android.R.string.ok, null);
        }
        return builder.create();
    }
}
