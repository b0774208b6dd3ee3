/*
 * Opens the contact screen from GamebaseCore's activity, or from the host's activity when that is
 * null. The URL is not read, and true is always returned.
 */
package com.pridalio.android.gamebase.protocol;

import android.app.Activity;
import android.webkit.WebView;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCore;
import com.pridalio.android.gamebase.base.web.WebProtocol;

/**
 * gamebase://opencontact opens the customer center over the game's activity.
 */
public class OpenContactProtocol implements WebProtocol {
    @Override
    public boolean process(Host host, WebView view, String url) {
        Activity activity = GamebaseCore.getInstance().getActivity();
        Gamebase.Contact.openContact(activity != null ? activity : host.getActivity(), null);
        return true;
    }
}
