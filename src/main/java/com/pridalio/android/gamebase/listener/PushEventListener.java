/*
 * A PushListener that also receives each registration's init settings, push configuration,
 * notification options and error together in one call, so a single listener sees the whole
 * registration context.
 */
package com.pridalio.android.gamebase.listener;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;

/**
 * Told of the result of each push registration.
 */
public interface PushEventListener extends PushListener {
    void onPushResult(GamebaseToastPushInitSettings initSettings, PushConfiguration pushConfiguration,
                      GamebaseNotificationOptions notificationOptions, GamebaseException gbException);
}
