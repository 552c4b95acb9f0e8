/* Stand-in for Google Play services maps: wrapper handing a marker-click listener to the map. */
package com.google.android.gms.maps;

public final class k {
    final GoogleMap.OnMarkerClickListener listener;

    public k(GoogleMap.OnMarkerClickListener listener) {
        this.listener = listener;
    }
}
