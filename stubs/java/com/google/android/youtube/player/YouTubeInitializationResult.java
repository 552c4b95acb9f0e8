// Stand-in for the YouTube Android Player API's initialisation result (the real library is not
// available). The stand-in only ever reports DEVELOPER_KEY_INVALID (an empty key), which the user
// can't fix.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    DEVELOPER_KEY_INVALID;

    /** Whether the user can fix the problem through the dialog of a(Activity). */
    public boolean a() {
        return false;
    }

    /** An error dialog for this result. */
    public Dialog a(Activity activity) {
        return new AlertDialog.Builder(activity).setMessage(toString())
                .setPositiveButton(android.R.string.ok, null).create();
    }
}
