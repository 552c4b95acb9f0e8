/* Stand-in for Google Play services maps: wrapper handing a map-click listener to the map. */
package com.google.android.gms.maps;

public final class m {
    final GoogleMap.a listener;

    public m(GoogleMap.a listener) {
        this.listener = listener;
    }
}
