/* Stand-in for Google Play services maps: wrapper handing a my-location listener to the map. */
package com.google.android.gms.maps;

public final class l {
    final GoogleMap.OnMyLocationChangeListener listener;

    public l(GoogleMap.OnMyLocationChangeListener listener) {
        this.listener = listener;
    }
}
