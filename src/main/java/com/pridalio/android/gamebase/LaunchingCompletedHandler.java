/*
 * Holds one shared handler that is told when launching data has been fetched; it does nothing
 * beyond writing a debug log with the launching status code.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;

/**
 * Hears that launching was fetched successfully, before the notice and status popups.
 */
final class LaunchingCompletedHandler {
    private static final LaunchingCompletedHandler INSTANCE = new LaunchingCompletedHandler();

    static LaunchingCompletedHandler getInstance() {
        return INSTANCE;
    }

    private LaunchingCompletedHandler() {
    }

    void onLaunchingCompleted(GamebaseLaunching launching) {
        LaunchingStatus status = launching.getLaunchingStatus();
        // A missing status is logged as "none" instead of failing on null.
        Logger.d("LaunchingCompletedHandler", "Launching completed (status " + (status == null ? "none" : status.getCode()) + ")");
    }
}
