/*
 * Lets the web screen hand URLs to one protocol object, which reaches the showing screen's
 * activity and can close it through Host.
 */
package com.pridalio.android.gamebase.base.web;

import android.app.Activity;
import android.webkit.WebView;

/**
 * What a page's URL of one scheme (and host) makes the SDK do instead of loading it.
 */
public interface WebProtocol {
    /**
     * The screen that shows the page: the fullscreen activity or the popup.
     */
    interface Host {
        Activity getActivity();

        void close();
    }

    /**
     * @return true when the URL is taken here and the page must not load it
     */
    boolean process(Host host, WebView view, String url);
}
