/*
 * Walks the web view's history back one step, or closes the host when no history is left, so
 * repeated goback calls end by dismissing it; always returns true.
 */
package com.pridalio.android.gamebase.protocol;

import android.webkit.WebView;

import com.pridalio.android.gamebase.base.web.WebProtocol;

/**
 * gamebase://goback goes one page back, or closes the web view on its first page.
 */
public class GoBackProtocol implements WebProtocol {
    @Override
    public boolean process(Host host, WebView view, String url) {
        if (view.canGoBack()) {
            view.goBack();
        } else {
            host.close();
        }
        return true;
    }
}
