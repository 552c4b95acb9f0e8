/*
 * Stand-in for the directions server (and part of the stand-in for the shop's server): builds a
 * driving route between two points in the shape of the directions JSON the app's
 * DirectionsParser reads, with each step's geometry in the standard encoded-polyline format.
 */
package shopserver;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Routes run along the latitude first, then along the longitude: two straight steps. */
final class Directions {
    private static final Pattern NUMBER = Pattern.compile("[-+]?\\d+(\\.\\d*)?([eE][-+]?\\d+)?");
    private static final double EARTH_RADIUS_METRES = 6_371_000;

    private Directions() {
    }

    /** The reply for origin=LAT,LNG and destination=LAT,LNG; INVALID_REQUEST when either is bad. */
    static JSONObject route(String origin, String destination) throws JSONException {
        double[] from = point(origin);
        double[] to = point(destination);
        if (from == null || to == null) {
            return new JSONObject().put("status", "INVALID_REQUEST").put("routes", new JSONArray());
        }
        double[][] corners = {from, {to[0], from[1]}, to};
        JSONArray steps = new JSONArray();
        for (int i = 0; i + 1 < corners.length; i++) {
            double[] start = corners[i];
            double[] end = corners[i + 1];
            if (encode(start).equals(encode(end))) {
                continue; // no movement along this axis
            }
            double[] middle = {(start[0] + end[0]) / 2, (start[1] + end[1]) / 2};
            steps.put(step(encode(start, middle, end)));
        }
        if (steps.length() == 0) {
            steps.put(step(encode(from)));
        }
        JSONObject route = new JSONObject().put("legs", new JSONArray().put(new JSONObject().put("steps", steps)));
        return new JSONObject().put("status", "OK").put("routes", new JSONArray().put(route));
    }

    /** Straight-line (great-circle) distance in metres. */
    static double distanceMetres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_METRES * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /**
     * Google's encoded-polyline format: each coordinate rounded to 1e-5 degrees, stored as the
     * difference from the previous point, zig-zag signed, in 5-bit chunks (0x20 = more follows),
     * each chunk + 63 as a character.
     */
    static String encode(double[]... points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            encodeValue(out, lat - lastLat);
            encodeValue(out, lng - lastLng);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(StringBuilder out, long delta) {
        long value = delta < 0 ? ~(delta << 1) : delta << 1;
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }

    /** "LAT,LNG" as {lat, lng}, or null when it is not two in-range decimal numbers. */
    static double[] point(String text) {
        String[] parts = text == null ? new String[0] : text.split(",", -1);
        if (parts.length != 2 || !NUMBER.matcher(parts[0].trim()).matches()
                || !NUMBER.matcher(parts[1].trim()).matches()) {
            return null;
        }
        double lat = Double.parseDouble(parts[0].trim());
        double lng = Double.parseDouble(parts[1].trim());
        return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[] {lat, lng} : null;
    }

    private static JSONObject step(String points) throws JSONException {
        return new JSONObject().put("polyline", new JSONObject().put("points", points));
    }
}
