/*
 * Holds the engine's current activity in a static weak reference, so the bridge can reach it
 * without keeping a finished activity alive.
 */
package com.pridalio.android.gamebase.plugin.communicator;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * The engine's side of the bridge: the activity the engine runs in, set by the engine's bridge.
 */
public final class GamebaseEngine {
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    private GamebaseEngine() {
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public static Activity getCurrentActivity() {
        // Returns null before any activity is set or after it has been garbage collected.
        return currentActivity.get();
    }
}
