/*
 * Opens a web page whose address and toolbar title come from the intent, with JavaScript enabled
 * and a loading indicator shown until the page finishes. Back steps through the WebView's history
 * before leaving the screen.
 */
package com.melrezo.drphone;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

public class MyActivityWebView extends MyActivityController {
    private WebView webView;

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_webview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        HashMap<String, String> values = AppUtils.getIntentValues(getIntent());
        if (values != null) {
            String url = values.get(AppConstants.values[52]);
            String name = values.get(AppConstants.values[27]);
            // An empty name keeps the toolbar's default title.
            if (!name.isEmpty())
                getSupportActionBar().setTitle(name);

            webView = (WebView) findViewById(R.id.activity_main_webview);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(url);
            showLoading();
            // onPageFinished runs for every page that finishes loading, so hideLoading is also
            // called after later in-page navigations, not just the first load.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {

                    hideLoading();
                }
            });
        }
    }
}
