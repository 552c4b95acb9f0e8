/*
 * Builds the five-tab screen: a ViewPager whose FragmentPagerAdapter maps positions 0 to 4 to the
 * home, service, product, news and menu fragments, and a row of tab views whose selected state
 * follows the pager. Swipes reach selectTab through the page listener, while taps go through
 * showTab, which moves the pager and updates the highlight together. Once the tabs are ready, the
 * screen may start UserSessionTask and, when the launching intent carries a push type, open the
 * matching detail screen on top.
 */
package com.melrezo.drphone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.HashMap;

/**
 * Main screen: the home, services, products, news and menu tabs, the top slides the home tab
 * fills, and the toolbar actions for notifications and contact us.
 */
public class MyActivityMain extends MyActivityController {

    public ViewPager topSlidePager;
    private ViewPager tabPager;
    private View[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.app_name);

        topSlidePager = (ViewPager) findViewById(R.id.pager_top_slide);
        tabPager = (ViewPager) findViewById(R.id.pager_main);
        tabs = new View[]{findViewById(R.id.tab_home), findViewById(R.id.tab_services),
                findViewById(R.id.tab_products), findViewById(R.id.tab_news), findViewById(R.id.tab_menu)};

        // A limit of tabs.length - 1 = 4 keeps all five pages alive, so switching tabs never
        // destroys and recreates a fragment.
        tabPager.setOffscreenPageLimit(tabs.length - 1);
        tabPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Called only when the fragment manager has no fragment for this position yet; any
                // position above 3 gets the menu fragment.
                switch (position) {
                    case 0:
                        return HomeFragment.newInstance(position);
                    case 1:
                        return ServiceFragment.newInstance(position);
                    case 2:
                        return ProductFragment.newInstance(position);
                    case 3:
                        return NewsFragment.newInstance(position);
                    default:
                        return MainMenuFragment.newInstance(position);
                }
            }

            @Override
            public int getCount() {
                return tabs.length;
            }
        });
        tabPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        for (int i = 0; i < tabs.length; i++) {
            final int position = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showTab(position);
                }
            });
        }
        // The page listener does not fire for the starting page, so the first tab is highlighted
        // here.
        selectTab(0);

        // Registers the device for push once per sign-in.
        if (!AppUtils.getPreference(this, AppConstants.values[17]).isEmpty()
                && !AppUtils.getPreference(this, AppConstants.values[82]).equals("1")) {
            new UserSessionTask(new UserSession(), this).execute();
        }

        // A push forwarded by the splash screen opens its item, as the notification list does.
        HashMap<String, String> extras = AppUtils.getIntentValues(getIntent());
        if (extras != null && extras.get(AppConstants.values[88]) != null) {
            String type = extras.get(AppConstants.values[88]);
            HashMap<String, String> item = new HashMap<String, String>();
            item.put(AppConstants.values[88], type);
            item.put(AppConstants.values[26], extras.get(AppConstants.values[26]));
            item.put(AppConstants.values[92], "0");
            // Type "0" opens the tracking detail screen; any other type, such as "1", opens the
            // promotion detail screen. Both get values[92] set to "0" among their extras.
            AppUtils.openActivity(this, type.equals("0") ? MyActivityTrackingDetail.class : MyActivityPromotionDetail.class, item);
        }
    }

    public void showTab(int position) {
        // setCurrentItem fires onPageSelected only when the page actually changes, so selectTab is
        // also called directly to handle a tap on the current tab.
        tabPager.setCurrentItem(position);
        selectTab(position);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each of the two actions opens its screen on top of main and returns true to mark the
        // item as handled; any other item goes to the superclass.
        if (item.getItemId() == R.id.action_notification) {
            AppUtils.openActivity(this, MyActivityNotificationType.class, null);
            return true;
        } else if (item.getItemId() == R.id.action_contact_us) {
            AppUtils.openActivity(this, MyActivityContactUs.class, null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
