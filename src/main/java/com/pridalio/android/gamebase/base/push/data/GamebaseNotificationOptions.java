/*
 * Holds three display switches as public fields, and the only constructor takes all three. For
 * example, (true, false, true) shows notifications in the foreground with sound but without a
 * badge.
 */
package com.pridalio.android.gamebase.base.push.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * How notifications show: also while the app is in the foreground, with a badge, with a sound.
 */
public class GamebaseNotificationOptions extends ValueObject {
    public boolean foregroundEnabled;
    public boolean badgeEnabled;
    public boolean soundEnabled;

    public GamebaseNotificationOptions(boolean foregroundEnabled, boolean badgeEnabled, boolean soundEnabled) {
        this.foregroundEnabled = foregroundEnabled;
        this.badgeEnabled = badgeEnabled;
        this.soundEnabled = soundEnabled;
    }
}
