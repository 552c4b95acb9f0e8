// Stand-in for a Firebase Cloud Messaging helper (the real library is not available):
// a(bundle) tells whether a message bundle carries a notification part.
package com.google.firebase.messaging;

import android.os.Bundle;

public final class c {
    private c() {
    }

    public static boolean a(Bundle bundle) {
        if (bundle == null) {
            return false;
        }
        if ("1".equals(bundle.getString("gcm.n.e"))) {
            return true;
        }
        for (String key : bundle.keySet()) {
            if (key.startsWith("gcm.notification.")) {
                return true;
            }
        }
        return false;
    }
}
