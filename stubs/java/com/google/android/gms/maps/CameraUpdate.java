/* Stand-in for Google Play services maps: a camera move, here just the new target. */
package com.google.android.gms.maps;

public final class CameraUpdate {
    /** The camera move; holds the target LatLng. */
    public final Object a;

    CameraUpdate(Object a) {
        this.a = a;
    }
}
