/*
 * Pulls out the link query parameter and hands that, rather than the gamebase URL, to the parent's
 * ACTION_VIEW launch.
 */
package com.pridalio.android.gamebase.webprotocol;

import android.net.Uri;
import android.webkit.WebView;

/**
 * gamebase://openbrowser?link=URL opens the link in the external browser.
 */
public class OpenBrowserProtocol extends WebSchemeProtocol {
    @Override
    public boolean process(Host host, WebView view, String url) {
        String link = Uri.parse(url).getQueryParameter("link");
        // With no link parameter nothing opens, yet true is still returned.
        return link == null || super.process(host, view, link);
    }
}
