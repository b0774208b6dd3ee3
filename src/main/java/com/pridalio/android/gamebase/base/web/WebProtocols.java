package com.pridalio.android.gamebase.base.web;

import android.os.Parcelable;
import android.webkit.WebView;

/**
 * The protocols a web page screen receives in its intent.
 */
public interface WebProtocols extends Parcelable {
    /**
     * @return true when a protocol took the URL and the page must not load it
     */
    boolean process(WebProtocol.Host host, WebView view, String url);
}
