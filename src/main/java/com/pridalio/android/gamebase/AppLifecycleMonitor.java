/*
 * Turns per-activity start and stop callbacks into app-wide foreground and background events by
 * counting started activities. The one shared instance is hooked into an Application by
 * register(Application) and reports to whatever register(AppStateListener) last set. A listener
 * set after the first activity has started misses that foreground event.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.pridalio.android.gamebase.base.lifecycle.AppStateListener;

/**
 * Follows the app's activities: the first one started brings the app to the foreground, the last
 * one stopped sends it to the background. Each change goes to the registered state listener.
 */
final class AppLifecycleMonitor implements Application.ActivityLifecycleCallbacks {
    private static final AppLifecycleMonitor INSTANCE = new AppLifecycleMonitor();

    private Application application;
    private AppStateListener listener;
    /**
     * Only the step from 0 to 1 and the step from 1 to 0 notify. Switching screens stays silent: A
     * starts (1), B starts (2), A stops (1).
     */
    private int startedActivities = 0;

    static AppLifecycleMonitor getInstance() {
        return INSTANCE;
    }

    private AppLifecycleMonitor() {
    }

    /**
     * Unregisters from the previous Application first, even when it is the same one. Without that,
     * a second call would add the callbacks twice and count every start twice.
     */
    void register(Application application) {
        if (this.application != null) {
            this.application.unregisterActivityLifecycleCallbacks(this);
        }
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    void register(AppStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The count before the increment is tested, so only the first start notifies. With no
        // listener set, the count still moves.
        if (startedActivities++ == 0 && listener != null) {
            listener.onEnterForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The count after the decrement is tested, so the stop that leaves no started activity
        // notifies.
        if (--startedActivities == 0 && listener != null) {
            listener.onEnterBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
