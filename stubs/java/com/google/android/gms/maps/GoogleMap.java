/* Stand-in for Google Play services maps: a map that records what is drawn on it and its listeners. */
package com.google.android.gms.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
    /** System property giving the device location as "lat,lng"; unset means no fix. */
    private static final String LOCATION_PROPERTY = "stub.location";

    /** Map-click listener. */
    public interface a {
        void a();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    /** The map's delegate, which the app calls directly. */
    public final Delegate a = new Delegate();

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private int nextMarkerId;
    private LatLng cameraTarget;
    private a mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMyLocationChangeListener myLocationListener;
    private boolean myLocationEnabled;
    private boolean fixScheduled;

    public GoogleMap() {
    }

    public final class Delegate {
        private Delegate() {
        }

        /** Moves the camera; the value is a CameraUpdate's {@code a}. */
        public void a(Object cameraUpdateValue) throws RemoteException {
            if (cameraUpdateValue instanceof LatLng) {
                cameraTarget = (LatLng) cameraUpdateValue;
            }
        }

        /** Sets the map-click listener. */
        public void a(m wrapper) throws RemoteException {
            mapClickListener = wrapper == null ? null : wrapper.listener;
        }

        /** Sets the marker-click listener. */
        public void a(k wrapper) throws RemoteException {
            markerClickListener = wrapper == null ? null : wrapper.listener;
        }

        /** Sets the my-location listener. */
        public void a(l wrapper) throws RemoteException {
            myLocationListener = wrapper == null ? null : wrapper.listener;
            maybeScheduleFix();
        }

        /** Clears markers and polylines. */
        public void a() throws RemoteException {
            markers.clear();
            polylines.clear();
        }

        /** Enables the my-location layer. */
        public void b() throws RemoteException {
            myLocationEnabled = true;
            maybeScheduleFix();
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarkerId++, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    /** Once the layer is on and a listener is set, posts one fix read from stub.location. */
    private void maybeScheduleFix() {
        if (fixScheduled || !myLocationEnabled || myLocationListener == null) {
            return;
        }
        final Location fix = readLocationSetting();
        if (fix == null) {
            return;
        }
        fixScheduled = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (myLocationEnabled && myLocationListener != null) {
                    myLocationListener.onMyLocationChange(fix);
                }
            }
        });
    }

    /** Parses stub.location ("lat,lng"); null when unset or blank. */
    static Location readLocationSetting() {
        String value = System.getProperty(LOCATION_PROPERTY);
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        String[] parts = value.split(",");
        if (parts.length != 2) {
            throw new IllegalArgumentException(LOCATION_PROPERTY + " must be \"lat,lng\", got: " + value);
        }
        try {
            return newLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(LOCATION_PROPERTY + " must be \"lat,lng\", got: " + value, e);
        }
    }

    private static Location newLocation(double lat, double lng) {
        Location location = new Location("stub");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    // ---- For tests ----

    /** Markers currently on the map, in the order added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** Polylines currently on the map, in the order added. */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(polylines));
    }

    /** The last camera target, or null if the camera never moved. */
    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** Simulates a tap on a marker; returns the listener's answer, or false with no listener. */
    public boolean clickMarker(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }
}
