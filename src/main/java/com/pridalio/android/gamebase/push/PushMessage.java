/*
 * Adapts the push listener to a differently named callback: the inherited onPushResult gets a
 * default body, so an implementer writes only onPushInit and receives each registration result
 * there.
 */
package com.pridalio.android.gamebase.push;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;
import com.pridalio.android.gamebase.listener.PushEventListener;

/**
 * Hears the result of each push registration as onPushInit.
 */
public interface PushMessage extends PushEventListener {
    void onPushInit(GamebaseToastPushInitSettings initSettings, PushConfiguration pushConfiguration,
                    GamebaseNotificationOptions notificationOptions, GamebaseException gbException);

    /**
     * All four arguments pass through unchanged and in the same order, so each onPushResult call
     * reaches onPushInit exactly once.
     */
    @Override
    default void onPushResult(GamebaseToastPushInitSettings initSettings, PushConfiguration pushConfiguration,
                              GamebaseNotificationOptions notificationOptions, GamebaseException gbException) {
        onPushInit(initSettings, pushConfiguration, notificationOptions, gbException);
    }
}
