/*
 * Tests the find-us map screen, with the location given as "lat,lng" in the stub.location system
 * property. Both tests open the screen from menu row 1 and wait for the three shop markers. They
 * then check the shop list toggle, the shop card, the phone-number dialog and the route polyline.
 * The second test also drives refused and granted location permission through
 * onRequestPermissionsResult with request code 24.
 */
package com.melrezo.drphone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class FindUsTest extends AppRun {
    /**
     * The second test compares this order against the permissions the screen requests, so the
     * order matters.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    private MyActivityFindUs openFindUs() {
        // Set before the screen starts: the shop order and the route's first point both come from
        // this point.
        System.setProperty("stub.location", "11.55,104.92");
        return openFindUs(startSignedIn());
    }

    private MyActivityFindUs openFindUs(MyActivityMain main) {
        // Tab 4 is the menu tab, and row 1 of its list is find us.
        main.showTab(4);
        RecyclerView menu = main.findViewById(R.id.recycler_main_menu);
        // Rows bind after layout, so the test waits for the view holder before clicking it.
        waitUntil("menu rows", () -> menu.findViewHolderForAdapterPosition(1) != null);
        menu.findViewHolderForAdapterPosition(1).itemView.performClick();
        return next(MyActivityFindUs.class);
    }

    private GoogleMap shops(MyActivityFindUs screen) {
        // map stays null until the map is ready, and the shops are loaded once it holds one marker
        // for each of the three shops.
        waitUntil("three shop markers", () -> screen.map != null && screen.map.getMarkers().size() == 3);
        return screen.map;
    }

    private static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    @Test
    public void shopsOnMapAndListCardNumbersAndRoute() {
        // Permission is granted before opening, so my-location is on without a permission reply.
        shadowOf(app).grantPermissions(LOCATION);
        MyActivityFindUs screen = openFindUs();
        GoogleMap map = shops(screen);
        assertTrue(map.isMyLocationEnabled());
        // The server orders shops by distance from the location sent: 3, 1, 2 from 11.55,104.92.
        assertEquals(new LatLng(11.548, 104.921), map.getMarkers().get(0).getPosition());
        assertEquals(new LatLng(11.57, 104.928), map.getMarkers().get(1).getPosition());
        // The camera centres on marker 0, the nearest shop.
        assertEquals(new LatLng(11.548, 104.921), map.getCameraTarget());

        RecyclerView list = screen.recyclerView;
        View menuIcon = screen.findViewById(R.id.iv_location_menu);
        // The list starts hidden, and each click on the menu icon toggles it.
        assertEquals(View.GONE, list.getVisibility());
        menuIcon.performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        // idle() lets the rows bind before one is read.
        idle();
        assertEquals(3, list.getAdapter().getItemCount());
        // List row 1 is the same shop as marker 1, so the list follows the marker order.
        assertEquals("Repair Shop - Riverside", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.tv_location_list_title));
        menuIcon.performClick();
        assertEquals(View.GONE, list.getVisibility());

        View card = screen.findViewById(R.id.card_location_detail);
        map.clickMarker(map.getMarkers().get(1));
        waitUntil("shop card", () -> card.getVisibility() == View.VISIBLE);
        assertEquals("Repair Shop - Riverside", text(card, R.id.tv_location_title));
        assertEquals("No. 12, Sisowath Quay, Daun Penh, Phnom Penh", text(card, R.id.tv_location_address));
        assertEquals("012 345 678 / 098 765 432", text(card, R.id.tv_location_phone));
        assertEquals("8:00 - 18:00, Monday to Sunday", text(card, R.id.tv_location_time));
        // Clicking the marker of the open card hides the card, and a third click shows it again.
        map.clickMarker(map.getMarkers().get(1));
        assertEquals(View.GONE, card.getVisibility());
        map.clickMarker(map.getMarkers().get(1));
        waitUntil("shop card again", () -> card.getVisibility() == View.VISIBLE);

        card.findViewById(R.id.tv_location_phone).performClick();
        // The card's "012 345 678 / 098 765 432" becomes two dialog rows, one for each number on
        // either side of the slash.
        LinearLayout numbers = ShadowDialog.getLatestDialog().findViewById(R.id.linea_customer_service);
        assertEquals(2, numbers.getChildCount());
        assertEquals("012 345 678", text(numbers.getChildAt(0), R.id.tv_phone_call));
        assertEquals("098 765 432", text(numbers.getChildAt(1), R.id.tv_phone_call));
        ShadowDialog.getLatestDialog().dismiss();

        // The route runs from the stub location 11.55,104.92 to the card's shop at 11.57,104.928,
        // and drawing it adds no marker.
        card.findViewById(R.id.btn_get_direction).performClick();
        waitUntil("route", () -> map.getPolylines().size() == 1);
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        assertEquals(new LatLng(11.55, 104.92), route.get(0));
        assertEquals(new LatLng(11.57, 104.928), route.get(route.size() - 1));
        assertEquals(3, map.getMarkers().size());
    }

    @Test
    public void refusedPermissionClosesGrantedLoadsAndListRowPicksShop() {
        // No permission is granted here, so the screen asks for both location permissions.
        System.setProperty("stub.location", "11.55,104.92");
        MyActivityMain main = startSignedIn();
        MyActivityFindUs refused = openFindUs(main);
        assertArrayEquals(LOCATION, shadowOf(refused).getLastRequestedPermission().requestedPermissions);
        int denied = PackageManager.PERMISSION_DENIED;
        // Refusing both permissions finishes the screen.
        refused.onRequestPermissionsResult(24, LOCATION, new int[] {denied, denied});
        assertTrue(refused.isFinishing());

        // A second find-us screen is opened from the same main screen, and the granted reply on it
        // loads the shops.
        MyActivityFindUs screen = openFindUs(main);
        assertFalse(screen.isFinishing());
        shadowOf(app).grantPermissions(LOCATION);
        int granted = PackageManager.PERMISSION_GRANTED;
        screen.onRequestPermissionsResult(24, LOCATION, new int[] {granted, granted});
        GoogleMap map = shops(screen);

        screen.findViewById(R.id.iv_location_menu).performClick();
        idle();
        // List row 2 is the farthest shop, Toul Kork. Picking it hides the list and shows its
        // card, and the route then ends at 11.582,104.899.
        screen.recyclerView.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(View.GONE, screen.recyclerView.getVisibility());
        View card = screen.findViewById(R.id.card_location_detail);
        waitUntil("shop card", () -> card.getVisibility() == View.VISIBLE);
        assertEquals("Repair Shop - Toul Kork", text(card, R.id.tv_location_title));
        assertEquals("011 222 333", text(card, R.id.tv_location_phone));

        card.findViewById(R.id.btn_get_direction).performClick();
        waitUntil("route", () -> map.getPolylines().size() == 1);
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        assertEquals(new LatLng(11.582, 104.899), route.get(route.size() - 1));
    }
}
