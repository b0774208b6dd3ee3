/*
 * Answers a page's request for the user id by calling back into the page's JavaScript. The
 * callback name comes from the URL's callback query parameter.
 */
package com.pridalio.android.gamebase.protocol;

import android.net.Uri;
import android.webkit.WebView;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.web.WebProtocol;

import org.json.JSONObject;

/**
 * gamebase://getuserid?callback=fn calls the page's function fn with the logged-in user id.
 */
public class GetUserIdProtocol implements WebProtocol {
    @Override
    public boolean process(Host host, WebView view, String url) {
        // Without a callback parameter nothing runs on the page, yet true is still returned.
        String callback = Uri.parse(url).getQueryParameter("callback");
        if (callback != null) {
            // JSONObject.quote makes the id a quoted JSON string, so an id of ab gives the call
            // fn("ab").
            view.evaluateJavascript(callback + "(" + JSONObject.quote(Gamebase.getUserID()) + ")", null);
        }
        return true;
    }
}
