// Stand-in for Firebase Instance ID (the real library is not available). A singleton that makes
// random tokens locally: e() is the cached entry or null, c() makes and caches a fresh one.
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    /** The version/scope token entries are checked against; tests may swap it to make one stale. */
    public AppVersion e = new AppVersion("1");

    private final String instanceId = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
    private r entry;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The cached token entry, or null when none has been issued. */
    public synchronized r e() {
        return entry;
    }

    /** Makes, caches and returns a fresh token. */
    public synchronized String c() {
        String token = instanceId + ":" + UUID.randomUUID().toString().replace("-", "");
        entry = new r(token, e.b(), System.currentTimeMillis());
        return token;
    }

    /** Test hook: the cached token, or null. */
    public synchronized String getToken() {
        return entry == null ? null : entry.a;
    }

    /** Test hook: forgets the cached token. */
    public synchronized void deleteToken() {
        entry = null;
    }
}
