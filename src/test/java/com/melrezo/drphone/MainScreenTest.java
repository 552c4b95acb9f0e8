/*
 * Tests the main screen's tab bar, top slides, action-bar items and push registration, and its
 * menu tab. Tabs are switched by tab click, by showTab and by setting the pager directly, and
 * assertTab checks that exactly one tab is selected. Push registration is checked through the
 * send_nid.txt preference and the server's registrations list: once per sign-in, not again on a
 * later start, and again after logout and a new sign-in.
 */
package com.melrezo.drphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;

/** The main screen (tabs, top slides, actions, push registration) and its menu tab. */
public class MainScreenTest extends AppRun {
    /**
     * Pager order: the index is the pager position.
     */
    private static final int[] TABS = {R.id.tab_home, R.id.tab_services, R.id.tab_products, R.id.tab_news, R.id.tab_menu};

    @Test
    public void mainScreenSwitchesTabsOpensActionsAndRegistersForPushOnce() throws Exception {
        MyActivityMain main = startSignedIn();
        ViewPager pager = main.findViewById(R.id.pager_main);
        waitUntil("top slides", () -> main.topSlidePager.getAdapter() != null);
        assertEquals(View.VISIBLE, main.topSlidePager.getVisibility());
        assertEquals(2, main.topSlidePager.getAdapter().getCount());
        assertTab(main, pager, 0);
        main.findViewById(R.id.tab_news).performClick();
        assertTab(main, pager, 3);
        main.showTab(1);
        assertTab(main, pager, 1);
        pager.setCurrentItem(4);
        assertTab(main, pager, 4);

        assertTrue(shadowOf(main).clickMenuItem(R.id.action_notification));
        next(MyActivityNotificationType.class);
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_contact_us));
        next(MyActivityContactUs.class);

        // send_nid.txt becomes "1" after registration, and the server stores user "1" with the
        // token.txt preference as nid.
        waitUntil("push registration", () -> AppUtils.getPreference(app, "send_nid.txt").equals("1"));
        JSONArray registrations = server.data().getJSONArray("registrations");
        assertEquals(1, registrations.length());
        assertEquals("1", registrations.getJSONObject(0).getString("user"));
        assertEquals(AppUtils.getPreference(app, "token.txt"), registrations.getJSONObject(0).getString("nid"));

        // The next start, still signed in and with the flag stored, does not register again.
        synchronized (server.data()) {
            // Cleared so the second start would show any new registration; the stored flag keeps
            // the count at 0.
            registrations.remove(0);
        }
        launch();
        MyActivityMain again = next(MyActivityMain.class);
        waitUntil("second start's home", () -> again.topSlidePager.getAdapter() != null);
        assertEquals(0, server.data().getJSONArray("registrations").length());
    }

    @Test
    public void menuRowsOpenTheirScreensAndLogoutSignsOut() {
        MyActivityMain main = startSignedIn();
        main.findViewById(R.id.tab_menu).performClick();
        RecyclerView menu = main.findViewById(R.id.recycler_main_menu);
        // Six rows: 0 repair tracking, 1 find us, 2 video gallery, 3 my account, 4 about us, 5
        // logout.
        waitUntil("menu", () -> menu.getAdapter() != null && menu.getAdapter().getItemCount() == 6);
        row(menu, 0).performClick();
        next(MyActivityRepairTracking.class);
        // Find us last: it goes on to ask for the location permission.
        Object[][] rows = {{2, R.string.video_gallery, MyActivityVideoGallery.class}, {3, R.string.my_account, MyActivityMyAccount.class},
                {4, R.string.about_us, MyActivityAboutUs.class}, {1, R.string.find_us, MyActivityFindUs.class}};
        for (Object[] item : rows) {
            View row = row(menu, (Integer) item[0]);
            assertEquals(app.getString((Integer) item[1]), ((TextView) row.findViewById(R.id.tv_menu_title)).getText().toString());
            row.performClick();
            next((Class<? extends MyActivityController>) item[2]);
        }
        waitUntil("push registration", () -> AppUtils.getPreference(app, "send_nid.txt").equals("1"));
        // getNextStartedActivity removes each intent it returns, so the empty loop drains the
        // queue.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // Find us's permission request: the only other screen asked for.
        }

        View logout = row(menu, 5);
        logout.performClick();
        // The negative button keeps the user signed in. The positive one opens login, finishes
        // main, and clears user_data.txt and send_nid.txt.
        alert(R.string.message_logout).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse("No keeps the user signed in", opensScreen());
        logout.performClick();
        alert(R.string.message_logout).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MyActivityLogin login = next(MyActivityLogin.class);
        assertTrue(main.isFinishing());
        assertEquals("", AppUtils.getPreference(app, "user_data.txt"));
        assertEquals("", AppUtils.getPreference(app, "send_nid.txt"));

        // The next sign-in registers the device for push again.
        login.phoneInput.setText(PHONE);
        login.passwordInput.setText(PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        next(MyActivityMain.class);
        waitUntil("push registration again", () -> AppUtils.getPreference(app, "send_nid.txt").equals("1"));
    }

    private void assertTab(MyActivityMain main, ViewPager pager, int position) {
        idle();
        assertEquals(position, pager.getCurrentItem());
        for (int i = 0; i < TABS.length; i++) {
            // Only the tab at position may be selected.
            assertEquals("tab " + i + " selected", i == position, main.findViewById(TABS[i]).isSelected());
        }
    }

    /**
     * The row is scrolled to and laid out so that its view holder exists.
     */
    private View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
