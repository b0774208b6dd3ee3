/*
 * Keeps the two choices as public fields that callers may change after construction.
 */
package com.pridalio.android.gamebase.base.push;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The push settings a user chose: whether pushes are wanted, and whether registering may ask for
 * the notification permission (Android 13 and later).
 */
public class PushConfiguration extends ValueObject {
    public boolean pushEnabled;
    public boolean requestNotificationPermission;

    /**
     * Defaults to allowing the permission request, so new PushConfiguration(true) both enables
     * pushes and may ask for the permission.
     */
    public PushConfiguration(boolean pushEnabled) {
        this(pushEnabled, true);
    }

    public PushConfiguration(boolean pushEnabled, boolean requestNotificationPermission) {
        this.pushEnabled = pushEnabled;
        this.requestNotificationPermission = requestNotificationPermission;
    }
}
