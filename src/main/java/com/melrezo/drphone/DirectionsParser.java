package com.melrezo.drphone;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Helper class to parse directions json data and decode point.
 */
public final class DirectionsParser {
    /** Get decoded points list from the json data
     *
     * @param directions - directions json data.
     * @return list points from decoded data
     */
    public static List<List<HashMap<String, String>>> parseDirections(JSONObject directions) {
        // Holds one path per route; the steps of all its legs are merged into that path.
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        JSONArray jsonRoutes;
        JSONArray jsonLegs;
        JSONArray jsonSteps;
        try {
            jsonRoutes = directions.getJSONArray("routes");
            for (int i = 0; i < jsonRoutes.length(); i++) {
                jsonLegs = ((JSONObject)jsonRoutes.get(i)).getJSONArray("legs");
                List<HashMap<String, String>> path = new ArrayList<>();
                for (int j = 0; j < jsonLegs.length(); j++) {
                    jsonSteps = ((JSONObject)jsonLegs.get(j)).getJSONArray("steps");
                    for (int k = 0; k < jsonSteps.length(); k++) {
                        String polyline;
                        // Each step stores its geometry as an encoded polyline string under
                        // polyline.points.
                        polyline = (String)((JSONObject)((JSONObject)jsonSteps.get(k)).get("polyline")).get("points");
                        List list = decodePolyline(polyline);

                        for (int j1 = 0; j1 < list.size(); j1++) {
                            HashMap<String, String> hm = new HashMap<>();
                            hm.put("lat", Double.toString(((LatLng)list.get(j1)).latitude));
                            hm.put("lng", Double.toString(((LatLng)list.get(j1)).longitude));
                            path.add(hm);
                        }
                    }
                }
                routes.add(path);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e){
        }
        return routes;
    }

    /** Decode utility method
     *
     * @param encodedString : encoded data.
     * @return decoded data form encoded string.
     */
    private static List decodePolyline(String encodedString) {
        List points = new ArrayList();
        // A truncated string makes charAt throw past the end; parseDirections catches that and
        // keeps the earlier paths.
        int length = encodedString.length();
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < length) {
            int result = 0;
            int shift = 0;
            int chunk;
            // each coordinate delta is stored in 5-bit chunks, offset by 63
            do {
                chunk = encodedString.charAt(index++) - 63;
                result |= (chunk & 0x1f) << shift;
                shift += 5;
            } while (chunk >= 32);
            // Zigzag decoding: an odd result is negative. For example, 3 gives ~1 = -2, and 4
            // gives 2.
            lat += (result & 1) != 0 ? ~(result >> 1) : result >> 1;

            result = 0;
            shift = 0;
            do {
                chunk = encodedString.charAt(index++) - 63;
                result |= (chunk & 0x1f) << shift;
                shift += 5;
            } while (chunk >= 32);
            lng += (result & 1) != 0 ? ~(result >> 1) : result >> 1;

            // Values are running sums of deltas in units of 1e-5 degrees; for example, 3850000
            // gives 38.5.
            points.add(new LatLng(lat / 100000.0, lng / 100000.0));
        }
        return points;
    }
}
