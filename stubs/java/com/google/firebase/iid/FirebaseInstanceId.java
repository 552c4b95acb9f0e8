// Stand-in for Firebase Instance ID (the real library is not available). It makes random tokens
// locally and keeps the current one in the app's storage (given by the start-up provider), so each
// install has its own: e() is the cached entry or null, c() makes and caches a fresh one and tells
// the app's INSTANCE_ID_EVENT service, as the push service does after issuing a token.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import java.util.List;
import java.util.UUID;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    /** The version/scope token entries are checked against; tests may swap it to make one stale. */
    public AppVersion e = new AppVersion("1");

    private SharedPreferences store;
    private Context context;
    private r entry;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Attaches the app's storage and reads the token kept there. */
    public synchronized void a(Context context) {
        this.context = context.getApplicationContext();
        store = context.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
        String token = store.getString("token", null);
        entry = token == null ? null
                : new r(token, store.getString("version", null), store.getLong("issued", 0L));
    }

    /** The cached token entry, or null when none has been issued. */
    public synchronized r e() {
        return entry;
    }

    /** Makes, caches and returns a fresh token, and tells the app of it. */
    public synchronized String c() {
        String token = UUID.randomUUID().toString().replace("-", "").substring(0, 11) + ":"
                + UUID.randomUUID().toString().replace("-", "");
        entry = new r(token, e.b(), System.currentTimeMillis());
        if (store != null) {
            store.edit().putString("token", token).putString("version", e.b())
                    .putLong("issued", entry.issuedAtMillis).apply();
        }
        if (context != null) {
            Intent notice = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(context.getPackageName());
            List<ResolveInfo> services = context.getPackageManager().queryIntentServices(notice, 0);
            if (!services.isEmpty()) {
                notice.setClassName(context.getPackageName(), services.get(0).serviceInfo.name);
                context.startService(notice);
            }
        }
        return token;
    }

    /** Test hook: the cached token, or null. */
    public synchronized String getToken() {
        return entry == null ? null : entry.a;
    }
}
