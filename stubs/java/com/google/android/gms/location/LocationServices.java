/* Stand-in for Google Play services location: the location API and a settings check that always passes. */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class LocationServices {
    public static final Api<Object> API = new Api<>("LocationServices.API");

    public static final SettingsCheck SettingsApi = new SettingsCheck();

    private LocationServices() {
    }

    public static final class SettingsCheck {
        private SettingsCheck() {
        }

        /** Answers "satisfied" (status 0), delivered via the main looper. */
        public PendingResult<LocationSettingsResult> checkLocationSettings(
                GoogleApiClient client, LocationSettingsRequest request) {
            return new PendingResult<>(new LocationSettingsResult(new Status(0)));
        }
    }
}
