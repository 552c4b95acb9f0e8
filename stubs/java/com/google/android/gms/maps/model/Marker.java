/* Stand-in for Google Play services maps: a marker drawn on the stand-in map. */
package com.google.android.gms.maps.model;

public final class Marker {
    private final String id;
    private final LatLng position;
    private Object tag;

    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.position = options.a_4;
    }

    /** The marker's id, unique on its map ("m0", "m1", ...). */
    public String a() {
        return id;
    }

    /** Sets the tag. */
    public void a(Object tag) {
        this.tag = tag;
    }

    /** Returns the tag. */
    public Object b() {
        return tag;
    }

    public LatLng getPosition() {
        return position;
    }

    @Override
    public String toString() {
        return "Marker(" + id + " at " + position + ")";
    }
}
