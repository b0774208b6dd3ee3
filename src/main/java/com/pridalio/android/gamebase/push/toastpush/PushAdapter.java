/*
 * Bridges the GamebaseToastPushable calls to the CynoVioPush SDK. initialize hands over the app
 * key and the push type given to the constructor. registerToken stores the notification options
 * and registers the token. queryPush and queryTokenInfo read the SDK's locally kept token info and
 * answer on the calling thread. Every error built here carries DOMAIN and code 5999.
 */
package com.pridalio.android.gamebase.push.toastpush;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.push.CynoVioPush;
import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings;
import com.pridalio.android.gamebase.base.push.GamebaseToastPushable;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo;

/**
 * The push adapter PushProvider loads by name: it registers the logged-in user's token with the
 * maker's push SDK and reads back what was registered.
 */
public class PushAdapter implements GamebaseToastPushable {
    /**
     * Error domain for both errors this class builds; both use code 5999, so only the message
     * tells a failed registration from a missing token.
     */
    private static final String DOMAIN = "com.pridalio.android.gamebase.push.toastpush.PushAdapter";
    /**
     * Id of the one channel this adapter creates; checking it first means the channel is created
     * only once.
     */
    private static final String CHANNEL_ID = "gamebase_default";
    private final String pushType;

    public PushAdapter(String pushType) {
        this.pushType = pushType;
    }

    @Override
    public GamebaseException initialize(Activity activity, GamebaseToastPushInitSettings initSettings) {
        // Always returns null, so initialization never reports an error through its return value.
        CynoVioPush.initialize(activity.getApplicationContext(), initSettings.getAppKey(), pushType);
        return null;
    }

    @Override
    public void registerToken(Activity activity, PushConfiguration pushConfiguration, GamebaseNotificationOptions notificationOptions, GamebaseCallback callback) {
        Context context = activity.getApplicationContext();
        // With null options the SDK's notification options are left as they are and only the token
        // is registered.
        if (notificationOptions != null) {
            CynoVioPush.setNotificationOptions(context, new CynoVioPush.NotificationOptions(notificationOptions.foregroundEnabled,
                    notificationOptions.badgeEnabled, notificationOptions.soundEnabled));
        }
        // The token is registered under the user id the SDK currently holds. The returned token is
        // dropped and only the error is mapped: null means success, and anything else is wrapped
        // with code 5999.
        CynoVioPush.registerToken(context, CynoVioSdk.getUserId(), pushConfiguration.pushEnabled,
                (token, error) -> callback.onCallback(error == null ? null : GamebaseError.newError(DOMAIN, 5999, error)));
    }

    @Override
    public void createNotificationChannel(Context context) {
        // Notification channels exist only from API 26 (O); on older versions this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
    }

    @Override
    public void queryPush(Activity activity, GamebaseDataCallback<PushConfiguration> callback) {
        // getTokenInfo returns directly, so the callback runs before queryPush returns;
        // queryTokenInfo reads the same info the same way.
        CynoVioPush.TokenInfo info = CynoVioPush.getTokenInfo(activity.getApplicationContext());
        if (info == null) {
            callback.onCallback(null, notRegistered());
            return;
        }
        callback.onCallback(new PushConfiguration(info.isPushEnabled()), null);
    }

    @Override
    public void queryTokenInfo(Activity activity, GamebaseDataCallback<GamebasePushTokenInfo> callback) {
        CynoVioPush.TokenInfo info = CynoVioPush.getTokenInfo(activity.getApplicationContext());
        if (info == null) {
            callback.onCallback(null, notRegistered());
            return;
        }
        GamebasePushTokenInfo tokenInfo = new GamebasePushTokenInfo();
        tokenInfo.pushType = info.getPushType();
        tokenInfo.token = info.getToken();
        tokenInfo.userId = info.getUserId();
        tokenInfo.pushEnabled = info.isPushEnabled();
        tokenInfo.registeredDateTime = info.getRegisteredTime();
        callback.onCallback(tokenInfo, null);
    }

    @Override
    public GamebaseNotificationOptions getNotificationOptions(Context context) {
        CynoVioPush.NotificationOptions options = CynoVioPush.getNotificationOptions(context);
        return options == null ? null
                : new GamebaseNotificationOptions(options.isForegroundEnabled(), options.isBadgeEnabled(), options.isSoundEnabled());
    }

    private static GamebaseException notRegistered() {
        return GamebaseError.newErrorWithAppendMessage(DOMAIN, 5999, "No push token is registered.");
    }
}
