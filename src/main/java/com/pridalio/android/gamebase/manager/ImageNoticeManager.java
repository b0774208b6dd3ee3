/*
 * Runs one image notice showing in three steps: fetch the notices, open a web view popup, then
 * report the close. The fetch result is handled on the main looper through mainHandler. Two flags
 * carry state between the steps: showing lasts from the call until the answer, and popupOpen lasts
 * while the web view is up. closeImageNotices reads them to cancel at either step.
 */
package com.pridalio.android.gamebase.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseCore;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseWebSocketManager;
import com.pridalio.android.gamebase.GamebaseWebViewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.imagenotice.ImageNoticeClient;
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration;

/**
 * Shows the server's image notices in a popup web view: a click on a notice hands its URL to the
 * app's scheme callback, and the close callback is called once when the popup closes (at once when
 * there is no notice, or on the fetch's error).
 */
public class ImageNoticeManager {
    private final ImageNoticeClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // from showImageNotices until closed; popupOpen once the popup is open
    private boolean showing = false;
    private boolean popupOpen = false;

    public ImageNoticeManager(GamebaseWebSocketManager webSocketManager) {
        this.client = new ImageNoticeClient(webSocketManager);
    }

    public void showImageNotices(final Activity activity, ImageNoticeConfiguration configuration,
                                 final GamebaseCallback callback, final GamebaseDataCallback<String> onSchemeEvent) {
        // A null configuration falls back to the builder's defaults, which supply the timeout and
        // the background color used below.
        final ImageNoticeConfiguration config = configuration != null ? configuration : ImageNoticeConfiguration.newBuilder().build();
        showing = true;
        client.requestImageNotices(config.getTimeout(), (info, error) -> mainHandler.post(() -> {
            // closed before there was anything to show
            if (!showing) {
                answer(callback, null);
                return;
            }
            // An empty notice list is not shown. The caller then gets a null error, the same
            // answer as a normal close.
            if (error != null || info.isEmpty()) {
                showing = false;
                answer(callback, error);
                return;
            }
            GamebaseWebViewConfiguration webViewConfiguration = GamebaseWebViewConfiguration.newBuilder()
                    .setStyle(1)
                    .setBackgroundColor(config.getBackgroundColor())
                    .setNavigationBarVisible(false)
                    .build();
            // Set before opening, so a close request from now on goes through closeWebView.
            popupOpen = true;
            GamebaseCore.WebViewApi.openWebView(activity, info.url, webViewConfiguration, closeError -> {
                showing = false;
                popupOpen = false;
                answer(callback, closeError);
            }, info.getClickSchemes(), onSchemeEvent);
        }));
    }

    public void closeImageNotices(Activity activity) {
        if (!showing) {
            return;
        }
        showing = false;
        // Before the popup opens only the flag is cleared. The pending fetch result then sees that
        // flag and answers the callback.
        if (popupOpen) {
            popupOpen = false;
            GamebaseCore.WebViewApi.closeWebView(activity);
        }
    }

    private static void answer(GamebaseCallback callback, GamebaseException error) {
        if (callback != null) {
            callback.onCallback(error);
        }
    }
}
