/*
 * Ignores what the URL holds: any URL routed here closes the host, and the method returns true.
 */
package com.pridalio.android.gamebase.webprotocol;

import android.webkit.WebView;

import com.pridalio.android.gamebase.base.web.WebProtocol;

/**
 * gamebase://termsclose closes the terms page. The URL (with the page's answer) reaches the
 * opener's scheme callback first, as every URL does.
 */
public class TermsCloseProtocol implements WebProtocol {
    @Override
    public boolean process(Host host, WebView view, String url) {
        host.close();
        return true;
    }
}
