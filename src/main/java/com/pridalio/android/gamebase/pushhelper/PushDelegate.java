/*
 * Static entry points that each take the current GamebaseToastPush, which may be null. A null
 * instance is answered at once with the not-initialized error (DOMAIN, code 1) instead of a call.
 * Otherwise every call is passed on unchanged, and GamebaseToastPush answers through the same
 * callback.
 */
package com.pridalio.android.gamebase.pushhelper;

import android.app.Activity;
import android.content.Context;

import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo;
import com.pridalio.android.gamebase.toastpush.GamebaseToastPush;

/**
 * PushApi's calls. Before Gamebase set push up there is no GamebaseToastPush and each call fails as
 * not initialized; after, GamebaseToastPush checks the rest (initialized, adapter, logged in).
 */
public final class PushDelegate {
    private static final String DOMAIN = "com.pridalio.android.gamebase.pushhelper.PushDelegate";

    private PushDelegate() {
    }

    /**
     * Registers without notification options by passing null for them to the full overload.
     */
    public static void registerPush(GamebaseToastPush toastPush, Activity activity, PushConfiguration pushConfiguration, GamebaseCallback callback) {
        registerPush(toastPush, activity, pushConfiguration, null, callback);
    }

    public static void registerPush(GamebaseToastPush toastPush, Activity activity, PushConfiguration pushConfiguration,
                                    GamebaseNotificationOptions notificationOptions, GamebaseCallback callback) {
        // A null callback is allowed here: with no GamebaseToastPush the call simply ends without
        // any answer.
        if (toastPush == null) {
            if (callback != null) {
                callback.onCallback(GamebaseError.newError(DOMAIN, 1));
            }
            return;
        }
        toastPush.registerPush(activity, pushConfiguration, notificationOptions, callback);
    }

    public static void getPushToken(GamebaseToastPush toastPush, Activity activity, GamebaseDataCallback<GamebasePushTokenInfo> callback) {
        if (toastPush == null) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, 1));
            return;
        }
        toastPush.queryTokenInfo(activity, callback);
    }

    public static void getPushConfiguration(GamebaseToastPush toastPush, Activity activity, GamebaseDataCallback<PushConfiguration> callback) {
        if (toastPush == null) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, 1));
            return;
        }
        toastPush.queryPush(activity, callback);
    }

    /**
     * This call has no callback, so a missing GamebaseToastPush shows only as a null result.
     */
    public static GamebaseNotificationOptions getNotificationOptions(GamebaseToastPush toastPush, Context context) {
        return toastPush == null ? null : toastPush.getNotificationOptions(context);
    }

    public static void isPushEnabled(GamebaseToastPush toastPush, Context context, GamebaseDataCallback<Boolean> callback) {
        if (toastPush == null) {
            // Answers false together with the error, not null, so a caller reading only the value
            // sees push as disabled.
            callback.onCallback(false, GamebaseError.newError(DOMAIN, 1));
            return;
        }
        toastPush.queryNotificationEnabled(context, callback);
    }
}
