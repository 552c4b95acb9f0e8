/*
 * Robolectric tests cover the repair-tracking screen: reaching it from the main menu, looking up
 * tickets by phone number, opening a ticket's detail, and following its find-us and
 * customer-service actions. The check helper types a number, presses the check button and waits
 * for the list to hold the expected row count. The other helpers read row text, the highlighted
 * status step and started call intents. Error paths come from a number with no tickets, a blank
 * number that yields an unknown-error alert, and a null active network.
 */
package com.melrezo.drphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RepairTrackingTest extends AppRun {

    /**
     * Tab 4 holds the menu whose first row opens tracking. That row's holder only exists once the
     * recycler has laid it out, hence the wait before the click.
     */
    private MyActivityRepairTracking openTracking() {
        MyActivityMain main = startSignedIn();
        main.showTab(4);
        RecyclerView menu = main.findViewById(R.id.recycler_main_menu);
        waitUntil("menu header", () -> menu.findViewHolderForAdapterPosition(0) != null);
        menu.findViewHolderForAdapterPosition(0).itemView.performClick();
        return next(MyActivityRepairTracking.class);
    }

    /**
     * Returns the holder at the given position once the list has exactly the expected number of
     * items. idle() lets the new rows lay out before the lookup. With 0 rows the holder is null,
     * and callers ignore it.
     */
    private RecyclerView.ViewHolder check(MyActivityRepairTracking screen, String phone, int rows, int row) {
        screen.phoneInput.setText(phone);
        screen.findViewById(R.id.btn_tracking_check).performClick();
        RecyclerView list = screen.trackingList;
        waitUntil(rows + " tickets", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        idle();
        return list.findViewHolderForAdapterPosition(row);
    }

    private static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    private boolean highlighted(View row) {
        // The row's background must be a ColorDrawable. A step counts as highlighted only when its
        // color equals color_gray_transparent.
        return ((ColorDrawable) row.getBackground()).getColor() == app.getColor(R.color.color_gray_transparent);
    }

    /** Whether a call to 098 765 432 was started since the last look. */
    private boolean callStarted() {
        idle();
        boolean call = false;
        // Each look drains the whole started-activity queue, so a later look only sees activities
        // started after it. A tel URI such as tel:098 765 432 has the bare number as its
        // scheme-specific part.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            call |= Intent.ACTION_CALL.equals(i.getAction()) && "098 765 432".equals(i.getData().getSchemeSpecificPart());
        }
        return call;
    }

    @Test
    public void phoneTicketsOpenDetailAndCallCustomerService() {
        MyActivityRepairTracking screen = openTracking();
        // Checking with an empty number first brings up the requirement alert, which is closed
        // before the real lookup.
        screen.findViewById(R.id.btn_tracking_check).performClick();
        alert(R.string.all_requirement_message).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        RecyclerView.ViewHolder first = check(screen, PHONE, 3, 0);
        assertEquals(View.GONE, screen.noContentView.getVisibility());
        assertEquals("INV-2024-0501", text(first.itemView, R.id.tv_tracking_invoice_id));
        assertEquals("iPhone 12 - screen replacement", text(first.itemView, R.id.tv_tracking_product_name));
        assertEquals("2024-04-25", text(first.itemView, R.id.tv_tracking_date));
        // The three tickets for PHONE come back in this status order: fixing, done, picked up.
        String[] labels = {app.getString(R.string.fixing), app.getString(R.string.done), app.getString(R.string.picked_up)};
        for (int i = 0; i < 3; i++) {
            assertEquals(labels[i], text(screen.trackingList.findViewHolderForAdapterPosition(i).itemView, R.id.tv_tracking_status));
        }

        first.itemView.performClick();
        MyActivityTrackingDetail detail = next(MyActivityTrackingDetail.class);
        assertEquals(labels[0], detail.statusView.getText().toString());
        assertEquals("INV-2024-0501", detail.invoiceIdView.getText().toString());
        // Only the step matching the ticket's status is highlighted, which for this ticket is the
        // fixing row.
        assertTrue(highlighted(detail.fixingLayout));
        assertFalse(highlighted(detail.doneLayout) || highlighted(detail.pickedUpLayout));
        assertEquals(View.VISIBLE, detail.remarkView.getVisibility());
        assertEquals("Waiting for the replacement screen to arrive.", detail.remarkView.getText().toString());

        detail.findViewById(R.id.btn_find_us).performClick();
        assertEquals(MyActivityFindUs.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        detail.findViewById(R.id.btn_customer_service).performClick();
        Dialog numbers = ShadowDialog.getLatestDialog();
        LinearLayout list = numbers.findViewById(R.id.linea_customer_service);
        assertEquals(2, list.getChildCount());
        assertEquals("098 765 432", text(list.getChildAt(1), R.id.tv_phone_call));
        // The second row holds the number, and tapping it only asks for confirmation.
        list.getChildAt(1).performClick();
        AlertDialog ask = alert("098 765 432");
        // This first look empties the queue, so the later look can only find a call started by the
        // positive button.
        assertFalse(callStarted());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(callStarted());
    }

    @Test
    public void noTicketsServerErrorAndTicketWithoutRemark() {
        MyActivityRepairTracking screen = openTracking();
        // This number yields no tickets and shows the no-content view. A blank number then yields
        // zero rows plus the unknown-error alert.
        check(screen, "099888777", 0, 0);
        assertEquals(View.VISIBLE, screen.noContentView.getVisibility());
        check(screen, " ", 0, 0);
        alert(R.string.unknown_error).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // With no active network, the check shows the offline alert instead of loading. The
        // network is restored before the alert's button is pressed, so the retry it triggers can
        // load the three tickets.
        shadowOf(network).setActiveNetworkInfo(null);
        screen.phoneInput.setText(PHONE);
        screen.findViewById(R.id.btn_tracking_check).performClick();
        AlertDialog offline = alert(R.string.error_internet_message);
        shadowOf(network).setActiveNetworkInfo(connected);
        offline.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        RecyclerView list = screen.trackingList;
        waitUntil("tickets after retry", () -> list.getAdapter().getItemCount() == 3);
        idle();
        // Row 1 is the done ticket, which has no remark, so both the remark and its title are
        // hidden.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(View.GONE, screen.noContentView.getVisibility());
        MyActivityTrackingDetail detail = next(MyActivityTrackingDetail.class);
        assertEquals(app.getString(R.string.done), detail.statusView.getText().toString());
        assertTrue(highlighted(detail.doneLayout));
        assertFalse(highlighted(detail.fixingLayout) || highlighted(detail.pickedUpLayout));
        assertEquals(View.GONE, detail.remarkView.getVisibility());
        assertEquals(View.GONE, detail.remarkTitleView.getVisibility());
    }
}
