/*
 * Runs the SDK's web view screen: once the base activity is created it listens for
 * GamebaseWebViewManager's close broadcast, and every user scheme URL the base activity passes
 * down is loaded through GamebaseCore's web view API.
 */
package com.pridalio.android.gamebase;

import android.os.Bundle;
import android.webkit.WebView;

import com.pridalio.android.gamebase.webview.WebViewActivity;

/**
 * The fullscreen web view that GamebaseWebViewManager starts (request code 38290). It closes on
 * the manager's close broadcast and hands every URL to the manager's user scheme check.
 */
public class GamebaseWebViewActivity extends WebViewActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerCloseReceiver(GamebaseWebViewManager.ACTION_CLOSE_WEBVIEW, GamebaseWebViewManager.EXTRA_CLOSE_RESULT_CODE);
    }

    @Override
    protected void processUserScheme(WebView view, String url) {
        GamebaseCore.WebViewApi.loadWebViewUrl(view, url);
    }
}
