// Stand-in for Firebase Instance ID's cached token entry (the real library is not available).
package com.google.firebase.iid;

public final class r {
    /** How long an entry stays fresh. */
    static final long MAX_AGE_MILLIS = 7L * 24 * 60 * 60 * 1000;

    /** The token. */
    public final String a;
    private final String version;
    final long issuedAtMillis;

    r(String token, String version, long issuedAtMillis) {
        this.a = token;
        this.version = version;
        this.issuedAtMillis = issuedAtMillis;
    }

    /** True when the entry is stale: made for another version/scope, or older than a week. */
    public boolean b(String currentVersion) {
        if (version == null ? currentVersion != null : !version.equals(currentVersion)) {
            return true;
        }
        return System.currentTimeMillis() > issuedAtMillis + MAX_AGE_MILLIS;
    }
}
