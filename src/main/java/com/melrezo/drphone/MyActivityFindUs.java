/*
 * Runs a store-finder screen: it checks the device's location settings and permissions, loads a
 * Google map, and on the first location fix posts the user's coordinates to the server to get
 * nearby locations. Each returned location becomes a map marker and a row in a list; tapping a
 * marker fills a detail card and sets it as the route destination. The direction button rebuilds
 * the markers and starts a chain of two background tasks that download a driving route and draw it
 * as a polyline. The current position, chosen destination and location array live in fields shared
 * by these callbacks.
 */
package com.melrezo.drphone;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The screen's flow is onCreate, then the settings check, then checkLocationPermission, then
 * getMapAsync, then onMapReady, then the first location fix, then requestLocations; each step is
 * triggered from the previous one's callback, so nothing loads if any step stops early.
 */
public class MyActivityFindUs extends MyActivityController implements OnMapReadyCallback {
    public RecyclerView recyclerView;
    /**
     * Marker image scaled once in onCreate and reused for every marker, so it must be set before
     * any marker is added.
     */
    Bitmap markerIcon;
    GoogleMap map;
    double currentLat;
    double currentLng;
    double destLat;
    double destLng;
    public int selectedPosition;
    /**
     * Locations from the last successful server reply; the direction button rebuilds its markers
     * from this array, so it stays empty until a reply has been parsed.
     */
    JSONArray locations;
    ArrayList routePoints;
    /**
     * Makes sure only the first location fix sends the locations request; later fixes only refresh
     * the current coordinates.
     */
    boolean initialLocationSet;
    /**
     * Request code that links the permission request to onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 24;
    /**
     * Request code that links the location-settings resolution dialog to onActivityResult.
     */
    private final int settingsRequestCode = 25;
    private final int defaultZoom = 15;
    private SupportMapFragment mapFragment;
    private ImageView locationMenuIcon;
    private CardView detailCard;
    private TextView titleText;
    private TextView addressText;
    private TextView phoneText;
    private TextView timeText;
    private Button directionButton;
    /**
     * Holds the value of the last tapped marker's a() so a second tap on the same marker closes
     * the card instead of reopening it.
     */
    private String lastMarkerId;

    /**
     * Starts with no locations, no route points and no fix received; the current and destination
     * coordinates stay 0.0 until a fix or a selection sets them.
     */
    public MyActivityFindUs() {
        this.selectedPosition = 0;
        this.lastMarkerId = "";
        this.locations = new JSONArray();
        this.routePoints = new ArrayList();
        this.initialLocationSet = false;
    }

    /**
     * Builds a driving-directions query from two points, e.g. origin (1.5, 2.5) and destination
     * (3.0, 4.0) give origin=1.5,2.5&destination=3.0,4.0&sensor=false&mode=driving.
     */
    private static String getDirectionsUrl(LatLng origin, LatLng dest) {
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
        String parameters = str_origin + "&" + str_dest + "&sensor=false&mode=driving";
        // The query string is appended after a configured base address and the directions JSON
        // path.
        return AppConstants.values[96] + "/maps/api/directions/json?" + parameters;
    }

    /**
     * Returns the input as a JSONObject only when its text parses to an object; a JSON array, a
     * plain value or unparsable text all give null, so callers must handle null.
     */
    public static JSONObject parseJsonObject(Object object) {
        Object parsed = null;
        try {
            // Calls toString on the argument, so a null argument throws a NullPointerException
            // here rather than returning null.
            parsed = new JSONTokener(object.toString()).nextValue();
        } catch (JSONException ignored) {
        }
        if (parsed instanceof JSONObject) {
            return (JSONObject) parsed;
        }
        return null;
    }

    /**
     * Downloads the whole response body as one string; line breaks are dropped because readLine
     * strips them and lines are joined directly.
     */
    private static String downloadUrl(String spec) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(spec);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            while (true) {
                String line = br.readLine();
                if (line != null) {
                    sb.append(line);
                } else {
                    // The body is complete once readLine returns null; the finally block still
                    // runs after this return and closes the stream and connection.
                    data = sb.toString();
                    br.close();
                    return data;
                }
            }
        } catch (Exception e) {
            return data;
        } finally {
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Posts the current coordinates and fills the map and list from the reply; the loading
     * indicator shown here is hidden by the success or error listener.
     */
    private void requestLocations(String url) {
        showLoading();
        // Volley method code 1 is POST, so getParams below supplies a form-encoded body.
        StringRequest request = new StringRequest(1, url, new Response.Listener() {
            @Override
            public final void onResponse(Object response) {
                // Skips all UI work if the screen is already closing by the time the reply
                // arrives.
                if (MyActivityFindUs.this.isFinishing()) return;
                String reply = (String) response;
                hideLoading();
                try {
                    // A reply of exactly -1 is treated as a server-side failure and shows the
                    // unknown-error dialog below instead of parsing.
                    if (!reply.equals("-1")) {
                        JSONObject location;
                        // The reply must be a JSON array of location objects; anything else throws
                        // and falls to the unexpected-error dialog.
                        MyActivityFindUs.this.locations = new JSONArray(reply);
                        if (MyActivityFindUs.this.locations.length() > 0) {
                            for (int i = 0; i < MyActivityFindUs.this.locations.length(); i++) {
                                location = MyActivityFindUs.this.locations.getJSONObject(i);
                                // Coordinates are read with get and turned into text first, so
                                // both numeric and string JSON values parse with
                                // Double.parseDouble.
                                String lat = "" + location.get(AppConstants.values[58]);
                                String lng = "" + location.get(AppConstants.values[59]);
                                LatLng ll = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
                                // Only the first location becomes the initial destination, which
                                // also centres the camera on it and registers the map and marker
                                // click listeners.
                                if (i == 0) {
                                    MarkerOptions markerOptions = new MarkerOptions();
                                    markerOptions.b_3 = BitmapDescriptorFactory.fromBitmap(MyActivityFindUs.this.markerIcon);
                                    markerOptions.a_4 = ll;
                                    MyActivityFindUs.this.map.addMarker(markerOptions).a(location);
                                    MyActivityFindUs.this.setDestination(Double.parseDouble(lat), Double.parseDouble(lng));
                                } else {
                                    MarkerOptions markerOptions = new MarkerOptions();
                                    markerOptions.b_3 = BitmapDescriptorFactory.fromBitmap(MyActivityFindUs.this.markerIcon);
                                    markerOptions.a_4 = ll;
                                    MyActivityFindUs.this.map.addMarker(markerOptions).a(location);
                                }
                            }
                        }
                        // The list is shown even when the array is empty; then no marker is added
                        // and setDestination is never called, so no click listeners are set.
                        MyActivityFindUs.this.showLocationList();
                        return;
                    }
                    new AlertMessageDialog(MyActivityFindUs.this, "", getString(R.string.unknown_error), (byte) 0).show();
                } catch (Exception e) {
                    new AlertMessageDialog(MyActivityFindUs.this, "", getString(R.string.unexpected_error), (byte) 0).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                if (MyActivityFindUs.this.isFinishing()) return;
                MyActivityFindUs.this.hideLoading();
                // A network error offers a retry that repeats the same request, or a cancel that
                // closes the screen.
                new AlertMessageDialog(MyActivityFindUs.this, "", getString(R.string.request_timeout), getString(R.string.retry), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Rebuilds the same URL as the first request from onMyLocationChange, so a
                        // retry sends the coordinates held at that moment.
                        MyActivityFindUs.this.requestLocations(AppConstants.values[0] + AppConstants.values[1] + AppConstants.values[65]);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AppUtils.closeActivity(MyActivityFindUs.this);
                    }
                }).show();
            }
        }) {
            @Override
            protected final Map<String, String> getParams() {
                Map<String, String> params = new HashMap();
                params.put(AppConstants.values[6], AppConstants.values[8]);
                params.put(AppConstants.values[58], "" + MyActivityFindUs.this.currentLat);
                params.put(AppConstants.values[59], "" + MyActivityFindUs.this.currentLng);
                return params;
            }

            @Override
            public final Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        // Queues the request on the shared request manager; the listeners run later on the main
        // thread.
        RequestManager.getInstance(this).addToRequestQueue(request);
    }

    /**
     * A new adapter and layout manager are attached on every successful reply, replacing any
     * earlier list.
     */
    private void showLocationList() {
        LocationListAdapter locationListAdapter = new LocationListAdapter(this, this.locations);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.recyclerView.setAdapter(locationListAdapter);
    }

    /**
     * Stores the chosen destination for the direction button, moves the camera to it and installs
     * the map tap and marker click handling.
     */
    public final void setDestination(double lat, double lng) {
        LatLng destPos = new LatLng(lat, lng);
        this.destLat = lat;
        this.destLng = lng;
        // newLatLng keeps the current zoom level and only changes the camera centre.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(destPos);
        try {
            this.map.a.a(cameraUpdate.a);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        // This listener hides the detail card; it is wrapped and handed to the map in the call
        // after it.
        GoogleMap.a mapListener = new GoogleMap.a() {
            @Override
            public final void a() {
                // Clearing lastMarkerId means the next tap on any marker,
                // including the last one, opens the card again.
                MyActivityFindUs.this.detailCard.setVisibility(View.GONE);
                MyActivityFindUs.this.lastMarkerId = "";
            }
        };
        try {
            this.map.a.a(new com.google.android.gms.maps.m(mapListener));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        // Tapping a marker either closes the open card, when it is the same marker, or loads that
        // marker's stored location and shows its details.
        GoogleMap.OnMarkerClickListener markerClickListener = new GoogleMap.OnMarkerClickListener() {
            @Override
            public final boolean onMarkerClick(Marker marker) {
                new StringBuilder().append(MyActivityFindUs.this.lastMarkerId).append(" -- ").append(marker.a());
                JSONObject property;
                if (marker.a().equals(MyActivityFindUs.this.lastMarkerId)) {
                    MyActivityFindUs.this.detailCard.setVisibility(View.GONE);
                    MyActivityFindUs.this.lastMarkerId = "";
                } else {
                    try {
                        // The marker's stored object is the location JSON attached when the marker
                        // was added; if it is not a JSON object the result is null and the catch
                        // below swallows the NullPointerException, leaving the card as it was.
                        property = MyActivityFindUs.parseJsonObject(marker.b());
                        String name = "" + property.get(AppConstants.values[27]);
                        String address = "" + property.get(AppConstants.values[60]);
                        String phone = "" + property.get(AppConstants.values[16]);
                        String time = "" + property.get(AppConstants.values[61]);
                        String lat = "" + property.get(AppConstants.values[58]);
                        String lng = "" + property.get(AppConstants.values[59]);
                        // Tapping a marker changes the route destination, so the direction button
                        // routes to the last tapped location.
                        MyActivityFindUs.this.destLat = Double.parseDouble(lat);
                        MyActivityFindUs.this.destLng = Double.parseDouble(lng);
                        MyActivityFindUs.this.showLocationDetails(name, address, phone, time);
                        // Recorded only after the details are shown, so a failed parse does not
                        // count as an open card.
                        MyActivityFindUs.this.lastMarkerId = marker.a();
                    } catch (Exception e) {
                    }
                }
                // Returning false lets the map also run its default marker handling, which centres
                // the camera on the marker and shows its info window.
                return false;
            }
        };
        try {
            this.map.a.a(new com.google.android.gms.maps.k(markerClickListener));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public final void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        // This accepts either fine or coarse permission, while checkLocationPermission needs both
        // before it loads the map.
        if (ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            try {
                googleMap.a.b();
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
            GoogleMap.OnMyLocationChangeListener locationListener = new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public final void onMyLocationChange(Location location) {
                    MyActivityFindUs.this.currentLat = location.getLatitude();
                    MyActivityFindUs.this.currentLng = location.getLongitude();
                    // The flag is set after the request is queued, so only the first fix sends it;
                    // each later fix only updates the coordinates and hides the loading indicator.
                    if (!MyActivityFindUs.this.initialLocationSet) {
                        MyActivityFindUs.this.requestLocations(AppConstants.values[0] + AppConstants.values[1] + AppConstants.values[65]);
                        MyActivityFindUs.this.initialLocationSet = true;
                        return;
                    }
                    MyActivityFindUs.this.hideLoading();
                }
            };
            try {
                this.map.a.a(new com.google.android.gms.maps.l(locationListener));
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        } else {
            // Requests permission again; a grant leads back here through getMapAsync.
            checkLocationPermission();
        }
    }

    /**
     * Text is set at once, while the card fades in 100 ms later. Visibility becomes VISIBLE
     * when the animation starts, so the card does not flash before fading.
     */
    public final void showLocationDetails(String name, String address, final String phone, String openTime) {
        // Views are looked up on every call, so the text fields always point at the current
        // layout.
        this.titleText = (TextView) findViewById(R.id.tv_location_title);
        this.addressText = (TextView) findViewById(R.id.tv_location_address);
        this.phoneText = (TextView) findViewById(R.id.tv_location_phone);
        this.timeText = (TextView) findViewById(R.id.tv_location_time);
        // The delayed fade is posted on a Handler created on the calling thread, which is the main
        // thread in the marker click path.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                Animation fadeIn = AnimationUtils.loadAnimation(MyActivityFindUs.this, android.R.anim.fade_in);
                MyActivityFindUs.this.detailCard.startAnimation(fadeIn);
                fadeIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public final void onAnimationStart(Animation animation) {
                        MyActivityFindUs.this.detailCard.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public final void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public final void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        }, 100);
        // Text is filled before the delayed fade runs, so the card already shows the new values
        // when it appears.
        this.titleText.setText(name);
        this.addressText.setText(address);
        this.phoneText.setText(phone);
        this.timeText.setText(openTime);
        // The click listener is replaced on every call, so it always uses the phone string of the
        // location shown last.
        this.phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                try {
                    // Several numbers in one field are split on slashes and trimmed, e.g. "111 /
                    // 222" gives the list ["111", "222"] for the dialog.
                    String[] phoneStr = phone.split("/");
                    JSONArray phones = new JSONArray();
                    for (int x = 0; x < phoneStr.length; x++) {
                        phones.put(phoneStr[x].trim());
                    }
                    new CustomerServiceDialog(MyActivityFindUs.this, phones).show();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Toggles the location list. Showing the list also hides the detail card so the two never
     * overlap, and the icon swaps to show which state a tap will switch to.
     */
    public final void toggleLocationList() {
        // isShown is true only when the list and all its parents are visible, so the first branch
        // hides a list that is currently on screen.
        if (this.recyclerView.isShown()) {
            this.recyclerView.setVisibility(View.GONE);
            this.locationMenuIcon.setImageResource(R.drawable.icon_location_menu_list);
            return;
        }
        this.recyclerView.setVisibility(View.VISIBLE);
        this.detailCard.setVisibility(View.GONE);
        this.locationMenuIcon.setImageResource(R.drawable.icon_menu_location);
    }

    /**
     * Loads the map only when both coarse and fine location are granted and a network is
     * available; otherwise it asks for both permissions.
     */
    public final void checkLocationPermission() {
        boolean coarseLocPermission;
        boolean fineLocPermission = true;
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            coarseLocPermission = true;
        } else {
            coarseLocPermission = false;
        }
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            fineLocPermission = false;
        }
        if (coarseLocPermission && fineLocPermission) {
            if (AppUtils.isNetworkAvailable(this)) {
                // getMapAsync calls onMapReady later; the loading indicator shown next stays until
                // a location fix or a server reply hides it.
                this.mapFragment.getMapAsync(this);
                showLoading();
                return;
            }
            // Without a network the map is not requested, and nothing retries after the dialog.
            new AlertMessageDialog(this, "", getString(R.string.error_internet_message)).show();
            return;
        }
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_COARSE_LOCATION")) {
            ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_FINE_LOCATION");
        }
        // Both permissions are asked for together under one request code; the answer arrives in
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, this.permissionRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the settings-resolution result is handled; other request codes are passed to the
        // superclass only.
        if (requestCode == this.settingsRequestCode) {
            // Declining the location-settings dialog closes the screen.
            if (resultCode == Activity.RESULT_OK) {
                checkLocationPermission();
                return;
            }
            AppUtils.closeActivity(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_us);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_activity_find_us));
        this.mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.icon_marker);
        // The marker bitmap is scaled to 100 by 100 pixels without filtering, and every marker
        // uses this one bitmap.
        this.markerIcon = Bitmap.createScaledBitmap(drawable.getBitmap(), 100, 100, false);
        this.locationMenuIcon = (ImageView) findViewById(R.id.iv_location_menu);
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler_find_us);
        this.detailCard = (CardView) findViewById(R.id.card_location_detail);
        this.directionButton = (Button) findViewById(R.id.btn_get_direction);
        // A client with only the location services API is built and passed to the settings check
        // below.
        GoogleApiClient.Builder clientBuilder = new GoogleApiClient.Builder(this);
        Api<?> locationApi = LocationServices.API;
        com.google.android.gms.common.internal.z.a(locationApi, "Api must not be null");
        clientBuilder.c_3.put(locationApi, null);
        List emptyList = Collections.emptyList();
        clientBuilder.b.addAll(emptyList);
        clientBuilder.a_4.addAll(emptyList);
        GoogleApiClient apiClient = clientBuilder.build();
        apiClient.b();
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.a_4 = 100;
        LocationRequest.a(10000L);
        locationRequest.b = 10000L;
        // While d is still false, c is set to one sixth of b, e.g. 10000 / 6.0 gives 1666; the
        // lines after it then set d to true and c to 5000.
        if (!locationRequest.d) {
            locationRequest.c = (long) (locationRequest.b / 6.0);
        }
        LocationRequest.a(5000L);
        locationRequest.d = true;
        locationRequest.c = 5000L;
        // The settings request is built from the single location request set up above.
        LocationSettingsRequest.Builder settingsBuilder = new LocationSettingsRequest.Builder();
        settingsBuilder.a.add(locationRequest);
        settingsBuilder.b = true;
        // The settings result decides the next step: go on to the permission check, show the
        // system dialog to change settings, or close the screen.
        LocationServices.SettingsApi.checkLocationSettings(apiClient, new LocationSettingsRequest(settingsBuilder.a, settingsBuilder.b, settingsBuilder.c, null)).setResultCallback(new ResultCallback<Result>() {
            @Override
            public final void onResult(Result result) {
                Status status = ((LocationSettingsResult) result).a_4;
                // 0: settings satisfied, 6: resolution required, 8502: settings change unavailable
                switch (status.g) {
                    case 0:
                        MyActivityFindUs.this.checkLocationPermission();
                        break;
                    case 6:
                        try {
                            // The resolution dialog's result comes back to onActivityResult under
                            // settingsRequestCode.
                            if (status.b()) {
                                MyActivityFindUs.this.startIntentSenderForResult(status.i.getIntentSender(), settingsRequestCode, null, 0, 0, 0);
                            }
                        } catch (IntentSender.SendIntentException e) {
                        }
                        break;
                    // When settings cannot be changed the screen closes, because no map or
                    // location data can be loaded.
                    case 8502:
                        AppUtils.closeActivity(MyActivityFindUs.this);
                        break;
                    default:
                }
            }
        });
        // The menu icon switches between the location list and the map.
        this.locationMenuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MyActivityFindUs.this.toggleLocationList();
            }
        });
        // The direction button redraws the markers and fetches a driving route from the current
        // position to the chosen destination.
        this.directionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                int x;
                MarkerOptions markerOpts;
                // routePoints is cleared so each press starts from an empty list of the current
                // position and destination.
                MyActivityFindUs.this.routePoints.clear();
                try {
                    MyActivityFindUs.this.map.a.a();
                } catch (RemoteException e2) {
                    throw new RuntimeRemoteException(e2);
                }
                try {
                    // Markers are rebuilt from the stored locations with their JSON attached, so
                    // marker taps still load details; an error in one entry stops the rest
                    // silently.
                    for (x = 0; x < MyActivityFindUs.this.locations.length(); x++) {
                        JSONObject farLocation = MyActivityFindUs.this.locations.getJSONObject(x);
                        String lat = "" + farLocation.get(AppConstants.values[58]);
                        String lng = "" + farLocation.get(AppConstants.values[59]);
                        LatLng farLatLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
                        GoogleMap markerMap;
                        if (x == 0) {
                            markerMap = MyActivityFindUs.this.map;
                            markerOpts = new MarkerOptions();
                            markerOpts.b_3 = BitmapDescriptorFactory.fromBitmap(MyActivityFindUs.this.markerIcon);
                            markerOpts.a_4 = farLatLng;
                        } else {
                            markerMap = MyActivityFindUs.this.map;
                            markerOpts = new MarkerOptions();
                            markerOpts.b_3 = BitmapDescriptorFactory.fromBitmap(MyActivityFindUs.this.markerIcon);
                            markerOpts.a_4 = farLatLng;
                        }
                        markerMap.addMarker(markerOpts).a(farLocation);
                    }
                } catch (Exception e) {
                }
                // The route starts at the last location fix and ends at the destination set by the
                // first server location or the last tapped marker; both are 0.0 if never set.
                LatLng curPos = new LatLng(MyActivityFindUs.this.currentLat, MyActivityFindUs.this.currentLng);
                MyActivityFindUs.this.routePoints.add(curPos);
                LatLng latLng = new LatLng(MyActivityFindUs.this.destLat, MyActivityFindUs.this.destLng);
                MyActivityFindUs.this.routePoints.add(latLng);
                // Downloading and parsing run in two tasks one after the other, and the drawing
                // happens in the second task's onPostExecute.
                String url = MyActivityFindUs.getDirectionsUrl(curPos, latLng);
                new FetchRouteTask().execute(new String[]{url});
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == this.permissionRequestCode) {
            // Only the first result, for coarse location in the order requested, decides; an empty
            // result such as a cancelled request closes the screen.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                AppUtils.closeActivity(this);
                return;
            }
            // On a grant the map loads the same way as in checkLocationPermission, with the same
            // network check.
            if (AppUtils.isNetworkAvailable(this)) {
                this.mapFragment.getMapAsync(this);
                showLoading();
            } else {
                new AlertMessageDialog(this, "", getString(R.string.error_internet_message)).show();
            }
            // The confirmation toast shows after any grant, even when the network check fails.
            Toast.makeText(getApplicationContext(), getString(R.string.permission_allowed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * First of the two route tasks: downloads the directions JSON off the main thread and hands
     * the text to ParseRouteTask.
     */
    final class FetchRouteTask extends AsyncTask {
        private FetchRouteTask() {
        }

        /**
         * Any download failure turns into an empty string, so the next task always receives a
         * string.
         */
        private String fetchUrl(String... url) {
            MyActivityFindUs.this.showLoading();
            try {
                return MyActivityFindUs.downloadUrl(url[0]);
            } catch (Exception e) {
                return "";
            }
        }

        @Override
        protected final Object doInBackground(Object[] objects) {
            return fetchUrl((String[]) objects);
        }

        @Override
        protected final void onPostExecute(Object o) {
            // The downloaded text, empty on failure, goes unchanged to the parse task.
            super.onPostExecute((String) o);
            new ParseRouteTask().execute(new String[]{(String) o});
        }
    }

    /**
     * Second route task: parses the directions JSON in the background and draws the route on the
     * map when done.
     */
    private final class ParseRouteTask extends AsyncTask {
        private ParseRouteTask() {
        }

        /**
         * Returns one list of points per route, each point a map with lat and lng text; any parse
         * failure, including an empty download, gives null.
         */
        private List<List<HashMap<String, String>>> parseRoutes(String... jsonData) {
            try {
                JSONObject jsonObject = new JSONObject(jsonData[0]);
                return DirectionsParser.parseDirections(jsonObject);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected final Object doInBackground(Object[] objects) {
            return parseRoutes((String[]) objects);
        }

        @Override
        protected final void onPostExecute(Object o) {
            List<List<HashMap<String, String>>> result = (List) o;
            // A null result, from a failed download or parse, draws nothing.
            if (result == null) {
                return;
            }
            PolylineOptions polyLineOptions = new PolylineOptions();
            // Each route gets a fresh options object with its points and fixed style values; the
            // object from the final loop pass is the one added after the loop.
            for (int i = 0; i < result.size(); i++) {
                List<LatLng> points = new ArrayList();
                polyLineOptions = new PolylineOptions();
                List<HashMap<String, String>> path = result.get(i);
                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);
                    // The parser stores coordinates as text, so each point is parsed back to a
                    // double here; a missing lat or lng key throws.
                    points.add(new LatLng(Double.parseDouble(point.get("lat")), Double.parseDouble(point.get("lng"))));
                }
                polyLineOptions.addAll(points);
                polyLineOptions.a_4 = 12.0f;
                polyLineOptions.b = Color.RED;
                polyLineOptions.c = true;
            }
            // Runs on the main thread; with an empty route list an options object with no points
            // is added.
            MyActivityFindUs.this.map.addPolyline(polyLineOptions);
        }
    }
}
