/*
 * Holds an SDK enabled flag, copies each change into GamebaseSystemInfo and pushes it to
 * registered StateListeners. Listeners are kept in a copy-on-write set, and null listeners are
 * ignored.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.state.StateListener;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.observer.LaunchingObserver;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

final class SdkStateNotifier extends LaunchingObserver {

    public static final boolean DEBUG = false;

    private final AtomicBoolean enabled = new AtomicBoolean(false);
    private final Set<StateListener> listeners = new CopyOnWriteArraySet<>();

    public SdkStateNotifier() {
        // Writes false to GamebaseSystemInfo as soon as an instance is built. No listener is
        // notified, since the set is still empty.
        setEnabled(false);
    }

    public void addListener(StateListener listener) {
        if (listener == null) {
            return;
        }

        listeners.add(listener);
    }

    public void removeListener(StateListener listener) {
        if (listener == null) {
            return;
        }

        listeners.remove(listener);
    }

    public boolean isEnabled() {
        return enabled.get();
    }

    public void clearListeners() {
        listeners.clear();
    }

    public void setEnabled(boolean enabled) {
        this.enabled.set(enabled);
        // The system info is updated before listeners are called, so listeners already see the new
        // value there.
        GamebaseSystemInfo.getInstance().setEnabled(enabled);

        // Listeners are called on every call, even when the value does not change.
        notifyListeners(enabled);
    }

    public void notifyListeners(boolean enabled) {
        for (StateListener listener : listeners) {
            listener.onStateChanged(enabled);
        }
    }

    @Override
    public void onLaunchingInfoUpdate(LaunchingInfo launchingInfo) {
    }
}
