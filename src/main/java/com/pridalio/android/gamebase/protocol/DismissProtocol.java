/*
 * Handles the dismiss URL by closing the host whatever else the URL carries, and always returns
 * true.
 */
package com.pridalio.android.gamebase.protocol;

import android.webkit.WebView;

import com.pridalio.android.gamebase.base.web.WebProtocol;

/**
 * gamebase://dismiss closes the web view.
 */
public class DismissProtocol implements WebProtocol {
    @Override
    public boolean process(Host host, WebView view, String url) {
        host.close();
        return true;
    }
}
