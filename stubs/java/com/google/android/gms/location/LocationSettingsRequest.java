/* Stand-in for Google Play services location: the location requests whose settings are to be checked. */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LocationSettingsRequest {
    private final List<LocationRequest> requests;
    private final boolean b;
    private final boolean c;
    private final Object extra;

    public LocationSettingsRequest(List<LocationRequest> requests, boolean b, boolean c, Object extra) {
        this.requests = Collections.unmodifiableList(new ArrayList<>(requests));
        this.b = b;
        this.c = c;
        this.extra = extra;
    }

    public List<LocationRequest> getLocationRequests() {
        return requests;
    }

    /**
     * This builder has no build() method, unlike the library's, so requests are made with the
     * constructor.
     */
    public static final class Builder {
        public final List<LocationRequest> a = new ArrayList<>();
        public boolean b;
        public boolean c;

        public Builder() {
        }
    }
}
