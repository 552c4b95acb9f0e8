// Stand-in for Firebase Instance ID's app-version/scope holder (the real library is not available):
// b() is the version string token entries are checked against.
package com.google.firebase.iid;

public final class AppVersion {
    private final String version;

    public AppVersion(String version) {
        this.version = version;
    }

    public String b() {
        return version;
    }
}
