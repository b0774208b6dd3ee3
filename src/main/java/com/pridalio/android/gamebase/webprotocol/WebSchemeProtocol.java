/*
 * Hands the whole URL to Android as an ACTION_VIEW intent started from the host's activity.
 * OpenBrowserProtocol and OneStoreProtocol reuse this launch.
 */
package com.pridalio.android.gamebase.webprotocol;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.web.WebProtocol;

/**
 * A scheme the web view does not load (the ignored schemes): the URL goes to the app that takes
 * it.
 */
public class WebSchemeProtocol implements WebProtocol {
    @Override
    public boolean process(Host host, WebView view, String url) {
        try {
            // No chooser or extra flags are set, so Android picks the handling app as it would for
            // any view intent.
            host.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            // ActivityNotFoundException: no app takes this scheme.
            Logger.w("WebSchemeProtocol", "Can not open " + url + " : " + e.getMessage());
        }
        // This returns true even when the launch failed; the failure shows only in the log.
        return true;
    }
}
