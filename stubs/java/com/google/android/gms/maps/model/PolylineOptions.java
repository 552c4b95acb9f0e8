/* Stand-in for Google Play services maps: points and style of a line to draw. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();
    /** Line width. */
    public float a_4;
    /** Line colour (ARGB). */
    public int b;
    /** Geodesic flag. */
    public boolean c;

    public PolylineOptions addAll(Iterable<LatLng> more) {
        for (LatLng point : more) {
            points.add(point);
        }
        return this;
    }

    public List<LatLng> getPoints() {
        return Collections.unmodifiableList(points);
    }
}
