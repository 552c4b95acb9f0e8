/* Stand-in for Google Play services common API: an API client that only records that it was connected. */
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class GoogleApiClient {
    private final Context context;
    private final Map<Api<?>, Object> apis;
    private boolean connected;

    GoogleApiClient(Context context, Map<Api<?>, Object> apis) {
        this.context = context;
        this.apis = apis;
    }

    /** Connects. */
    public void b() {
        // Only sets the flag, unlike the real client, which connects to Google Play services
        // asynchronously and reports through callbacks; nothing is contacted here.
        connected = true;
    }

    public boolean isConnected() {
        return connected;
    }

    public Context getContext() {
        return context;
    }

    public boolean hasApi(Api<?> api) {
        return apis.containsKey(api);
    }

    public static final class Builder {
        private final Context context;
        /** APIs to use, with their options. */
        public final Map<Api<?>, Object> c_3 = new HashMap<>();
        public final Set<Object> b = new HashSet<>();
        public final Set<Object> a_4 = new HashSet<>();

        public Builder(Context context) {
            this.context = context;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, new HashMap<>(c_3));
        }
    }
}
