// Stand-in for Firebase Cloud Messaging's message (the real library is not available): a wrapper
// over the message Bundle (field a_4) with its data entries and an optional notification part (b).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    /** The raw message bundle. */
    public Bundle a_4;
    /** The notification part; null until built. */
    public Notification b;

    public RemoteMessage(Bundle bundle) {
        this.a_4 = bundle != null ? bundle : new Bundle();
    }

    /** The data entries: every String value except notification and transport keys. */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<String, String>();
        for (String key : a_4.keySet()) {
            if (key.startsWith("google.") || key.startsWith("gcm.notification.")
                    || key.startsWith("gcm.n.") || key.equals("from") || key.equals("collapse_key")) {
                continue;
            }
            Object value = a_4.get(key);
            if (value instanceof String) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public static class Notification {
        /** The title. */
        public final String a;

        public Notification(Bundle bundle, byte unused) {
            this.a = read(bundle, "title");
        }

        private static String read(Bundle bundle, String name) {
            if (bundle == null) {
                return null;
            }
            String value = bundle.getString("gcm.notification." + name);
            return value != null ? value : bundle.getString("gcm.n." + name);
        }
    }
}
