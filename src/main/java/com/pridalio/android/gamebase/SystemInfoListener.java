/*
 * Listens for two SDK-wide signals: the session-active switch, which is only logged, and launching
 * updates, which are passed unchanged to the SDK logger held in Gamebase.gamebaseLogger.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.state.StateListener;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.observer.LaunchingObserver;

/**
 * Hears the session-active switch and every launching update for the SDK-wide settings: the
 * launching log policy goes to the SDK's debug-log switch.
 */
final class SystemInfoListener extends LaunchingObserver implements StateListener {
    @Override
    public void onStateChanged(boolean enabled) {
        Logger.d("SystemInfoListener", "Session active: " + enabled);
    }

    @Override
    public void onLaunchingInfoUpdate(LaunchingInfo launchingInfo) {
        Gamebase.gamebaseLogger.onLaunchingInfoUpdate(launchingInfo);
    }
}
