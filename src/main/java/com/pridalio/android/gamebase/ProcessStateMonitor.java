/*
 * Keeps one process-wide component callback that turns the system's UI-hidden trim signal into a
 * background event for AppStateSource's current source; nothing is heard until initialize
 * registers it.
 */
package com.pridalio.android.gamebase;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Follows the process: when the system says the app's whole UI is hidden, the app state source
 * hears that the app went to the background.
 */
final class ProcessStateMonitor implements ComponentCallbacks2 {
    private static final ProcessStateMonitor INSTANCE = new ProcessStateMonitor();

    static ProcessStateMonitor getInstance() {
        return INSTANCE;
    }

    private ProcessStateMonitor() {
    }

    void initialize(Context context) {
        // It is registered on the application context, so the listener lives with the process
        // rather than with one activity.
        context.getApplicationContext().registerComponentCallbacks(this);
    }

    @Override
    public void onTrimMemory(int level) {
        // Only this exact level counts; deeper trim levels such as TRIM_MEMORY_BACKGROUND are
        // ignored here.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            AppStateSource.getInstance().getSource().onEnterBackground();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}
