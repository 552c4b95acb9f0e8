/* Stand-in for Google Play services location: outcome of a location-settings check. */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class LocationSettingsResult implements Result {
    /** Status of the check; code 0 means the settings are satisfied. */
    public final Status a_4;

    public LocationSettingsResult(Status status) {
        this.a_4 = status;
    }
}
