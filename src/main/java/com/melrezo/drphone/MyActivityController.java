/*
 * Base activity for the app's screens: it supplies a loading indicator, shared back and up
 * navigation, and common window setup. showLoading puts up both a full-window dialog and a
 * centered progress overlay inside the content view, and hideLoading takes both down; subclasses
 * such as the login and contact screens call the pair around their network requests. While the
 * overlay is visible the activity's back and up handlers leave the screen open, so leaving waits
 * until the indicator is hidden. A connectivity receiver is registered on the application context
 * in onResume and removed in onPause.
 */
package com.melrezo.drphone;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class MyActivityController extends AppCompatActivity {

    /**
     * Created on the first showLoading and kept for the life of the activity; hiding sets it to
     * GONE rather than removing it from the view tree.
     */
    private RelativeLayout mLoadingOverlayView;
    /**
     * Created once on the first showLoading and reused by every later call.
     */
    private Dialog mLoadingDialog;

    /**
     * True only when the overlay exists and is currently visible; the back and up handlers use it
     * to decide whether the screen may close.
     */
    private boolean isHasOverlayView() {
        if (mLoadingOverlayView != null && mLoadingOverlayView.getVisibility() == View.VISIBLE) {

            return true;
        }
        return false;
    }

    public final void showLoading() {
        try {
            // Hiding first means a second call while already loading starts again from a hidden
            // state instead of stacking a second show.
            hideLoading();
            if (mLoadingDialog == null) {
                mLoadingDialog = new Dialog(this, android.R.style.Theme_Panel);

                mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // While the dialog is up, the first back press (repeat count 0) hides both
                        // indicators, and returning false leaves the key unconsumed so the
                        // dialog's own handling still runs. Keys that arrive while the dialog is
                        // not showing are consumed.
                        if (mLoadingDialog.isShowing()) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                if (event.getRepeatCount() == 0) {
                                    hideLoading();
                                }
                            }
                            return false;
                        }
                        return true;
                    }
                });
            }

            mLoadingDialog.show();


            if (mLoadingOverlayView == null) {
                ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyle);
                progressBar.setIndeterminate(true);
                progressBar.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                progressBar.setLayoutParams(params);
                mLoadingOverlayView = new RelativeLayout(this);
                mLoadingOverlayView.addView(progressBar);
                ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).addView(mLoadingOverlayView);
            }
            mLoadingOverlayView.setVisibility(View.VISIBLE);
            mLoadingOverlayView.bringToFront();
        } catch (Exception ex) {
        }
    }

    public final void hideLoading() {
        try {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }
            if (mLoadingOverlayView != null) {
                mLoadingOverlayView.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onBackPressed() {
        // While loading is shown the press is ignored here, and super is never called, so the
        // default finish never runs; otherwise AppUtils closes the screen.
        if (!isHasOverlayView()) {
            AppUtils.closeActivity(MyActivityController.this);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // let the window draw the system bar backgrounds
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }


        // The "km" locale is applied on every creation, before subclasses inflate their layouts,
        // because they call setContentView after this super call returns.
        AppUtils.setLocale(this, "km");

        // On a tablet the screen follows the sensor, otherwise it stays portrait.
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        setRequestedOrientation(
                isTablet ?
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR :
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The soft keyboard starts hidden even on screens that open with a focused text field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                if (!isHasOverlayView()) {
                    AppUtils.closeActivity(MyActivityController.this);
                }
                // Up is reported as handled even when it is ignored during loading, so the
                // superclass never acts on it.
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The broadcast carries its state as the string extra "connected", compared
            // case-insensitively with "true".
            String isConnected = intent.getStringExtra("connected");
            if (isConnected.equalsIgnoreCase("true")) {

            } else {

            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // This registration on the application context is paired with the unregister in onPause,
        // which the lifecycle calls before any later onResume.
        getApplication().getApplicationContext().registerReceiver(connectionReceiver,
                new IntentFilter("check_internet"));
    }

    @Override
    public void onPause() {
        super.onPause();
        getApplication().getApplicationContext().unregisterReceiver(connectionReceiver);
    }
}
