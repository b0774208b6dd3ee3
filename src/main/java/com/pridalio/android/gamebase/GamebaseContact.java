/*
 * Builds and opens the customer service page. The URL stored here is refreshed through the
 * LaunchingInfoListener callback, so it must arrive before a request can succeed.
 * requestContactUrl joins that URL with the current user id and the given configuration, and
 * openContact passes the result to the web view API.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.contact.ContactConfiguration;
import com.pridalio.android.gamebase.contact.ContactUrlBuilder;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.listener.LaunchingInfoListener;

/**
 * The customer service (contact) page: its URL comes from the launching data and the
 * configuration, and it opens in the web view.
 */
public class GamebaseContact implements LaunchingInfoListener {
    private static final String DOMAIN = "com.pridalio.android.gamebase.GamebaseContact";

    /**
     * Null until the first launching update. Each later update overwrites it, including with null.
     */
    private String customerServiceUrl;

    /**
     * The contact page needs no server call of its own; the web socket manager is not kept.
     */
    public GamebaseContact(GamebaseWebSocketManager webSocketManager) {
    }

    @Override
    public void onLaunchingInfoUpdate(LaunchingInfo launchingInfo) {
        customerServiceUrl = launchingInfo.getCustomerServiceUrl();
    }

    public void requestContactUrl(ContactConfiguration configuration, GamebaseDataCallback<String> callback) {
        // Built from whatever URL the last launching update gave. A null result from the builder
        // is reported as error code 10 in this class's domain, and the data callback then gets no
        // URL.
        String url = ContactUrlBuilder.build(customerServiceUrl, Gamebase.getUserID(), configuration);
        if (url == null) {
            callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 10, "No customer service URL in the launching data."));
            return;
        }
        callback.onCallback(url, null);
    }

    public void openContact(final Activity activity, ContactConfiguration configuration, final GamebaseCallback callback) {
        // The URL callback runs before the web view is opened. On error, the caller's callback
        // gets the error and no page opens. On success, the same caller callback goes to
        // openWebView, which reports the outcome from there.
        requestContactUrl(configuration, (url, error) -> {
            if (error != null) {
                callback.onCallback(error);
                return;
            }
            GamebaseCore.WebViewApi.openWebView(activity, url, null, callback, null, null);
        });
    }
}
