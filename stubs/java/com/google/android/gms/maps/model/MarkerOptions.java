/* Stand-in for Google Play services maps: what a new marker looks like and where it goes. */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    /** Position of the marker. */
    public LatLng a_4;
    /** Icon of the marker. */
    public BitmapDescriptor b_3;
}
