/*
 * Declares the calls a push adapter answers. initialize gives back a GamebaseException directly,
 * while registration and the two queries answer through callbacks. The channel and
 * notification-option calls need only a context, not an activity.
 */
package com.pridalio.android.gamebase.base.push;

import android.app.Activity;
import android.content.Context;

import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo;

/**
 * The push adapter that PushProvider loads by name.
 */
public interface GamebaseToastPushable {
    GamebaseException initialize(Activity activity, GamebaseToastPushInitSettings initSettings);

    /**
     * Sends the push choice and the display options in one call.
     */
    void registerToken(Activity activity, PushConfiguration pushConfiguration, GamebaseNotificationOptions notificationOptions, GamebaseCallback callback);

    void createNotificationChannel(Context context);

    void queryPush(Activity activity, GamebaseDataCallback<PushConfiguration> callback);

    void queryTokenInfo(Activity activity, GamebaseDataCallback<GamebasePushTokenInfo> callback);

    GamebaseNotificationOptions getNotificationOptions(Context context);
}
